// Stand-in for the Sina Weibo SDK's WeiboAuth: the app's key, redirect URL and scope for sign-in.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
