// Stand-in for the WeChat open SDK's IWXAPI: the app's handle on WeChat (see WXAPIFactory).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
	boolean isWXAppInstalled();

	boolean registerApp(String appId);

	void unregisterApp();

	boolean sendReq(SendMessageToWX.Req req);
}
