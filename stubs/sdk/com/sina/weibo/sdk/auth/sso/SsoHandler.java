// Stand-in for the Sina Weibo SDK's SsoHandler: sign-in completes on the main thread with a Weibo
// account of its own making (a uid made once per process, a new access token each time).
// Nothing goes to the network.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.Random;
import java.util.UUID;

public class SsoHandler {
	private static final long UID = 1000000000L + (long) (new Random().nextDouble() * 8999999999L);
	private static final String EXPIRES_IN = "2592000";

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	public void authorize(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Bundle values = new Bundle();
				values.putString("uid", String.valueOf(UID));
				values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
				values.putString("expires_in", EXPIRES_IN);
				listener.onComplete(values);
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
