// Stand-in for the Sina Weibo SDK's FriendshipsAPI: a follow is answered, on the main thread, with the
// followed user. Nothing goes to the network.
package com.sina.weibo.sdk.openapi.legacy;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendshipsAPI {
	public FriendshipsAPI(Oauth2AccessToken accessToken) {
	}

	public void create(final long uid, final String screenName, final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				JSONObject user = new JSONObject();
				try {
					user.put("id", uid);
					user.put("screen_name", screenName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onComplete(user.toString());
			}
		});
	}
}
