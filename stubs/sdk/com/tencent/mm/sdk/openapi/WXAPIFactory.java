// Stand-in for the WeChat open SDK's WXAPIFactory: the API it makes plays an installed WeChat that
// takes every request it is sent and keeps it in memory (SENT). Nothing goes to the network.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {
	/** Every request given to sendReq, in order. */
	public static final List<SendMessageToWX.Req> SENT = Collections.synchronizedList(new ArrayList<SendMessageToWX.Req>());

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean isWXAppInstalled() {
				return true;
			}

			public boolean registerApp(String appId) {
				return true;
			}

			public void unregisterApp() {
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				SENT.add(req);
				return true;
			}
		};
	}
}
