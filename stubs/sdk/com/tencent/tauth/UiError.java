// Stand-in for the Tencent QQ open SDK's UiError: the error handed to IUiListener.onError.
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;
}
