// Stand-in for the Sina Weibo SDK's Oauth2AccessToken: a Weibo token (uid, access_token, expires_in
// in seconds, as SsoHandler hands them over in a Bundle).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String uid;
	private String token;
	private long expiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		if (bundle != null) {
			accessToken.uid = bundle.getString("uid");
			accessToken.token = bundle.getString("access_token");
			String expiresIn = bundle.getString("expires_in");
			if (!TextUtils.isEmpty(expiresIn)) {
				accessToken.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
			}
		}
		return accessToken;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
