// Stand-in for the Tencent QQ open SDK (Tencent): sign-in completes on the main thread with a QQ
// account of its own making (an openid made once per process, a new access token each time);
// QQ and QZone shares are kept in memory and reported as done. Nothing goes to the network.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Tencent {
	/** The Bundles given to shareToQQ, in order. */
	public static final List<Bundle> QQ_SHARES = Collections.synchronizedList(new ArrayList<Bundle>());
	/** The Bundles given to shareToQzone, in order. */
	public static final List<Bundle> QZONE_SHARES = Collections.synchronizedList(new ArrayList<Bundle>());

	private static final long EXPIRES_IN = 7776000;
	private static final String OPEN_ID = newId();
	private static Tencent instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private QQToken qqToken;
	private String accessToken;
	private long expiresAt;

	public static synchronized Tencent createInstance(String appId, Context context) {
		if (instance == null) {
			instance = new Tencent();
		}
		return instance;
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresAt;
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		mainHandler.post(new Runnable() {
			public void run() {
				accessToken = newId();
				expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000;
				qqToken = new QQToken(OPEN_ID);
				JSONObject json = new JSONObject();
				try {
					json.put("ret", 0);
					json.put("openid", OPEN_ID);
					json.put("access_token", accessToken);
					json.put("expires_in", EXPIRES_IN);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onComplete(json);
			}
		});
	}

	public void logout(Context context) {
		accessToken = null;
		qqToken = null;
	}

	public QQToken getQQToken() {
		return qqToken;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		QQ_SHARES.add(params);
		reportShared(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		QZONE_SHARES.add(params);
		reportShared(listener);
	}

	private void reportShared(final IUiListener listener) {
		mainHandler.post(new Runnable() {
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("ret", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onComplete(json);
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
