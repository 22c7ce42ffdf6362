// Stand-in for the Tencent QQ open SDK's IUiListener: the answer of a sign-in, profile or share call.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
