// Stand-in for the Sina Weibo SDK's AsyncWeiboRunner: answers users/show, on the main thread, for
// the uid asked (a screen name and a picture URL made from it); any other API gets an error reply.
// Nothing goes to the network.
package com.sina.weibo.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.fenberen.mengwen.communication.HttpProtocol;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncWeiboRunner {
	public static void requestAsync(final String url, final WeiboParameters params, String httpMethod,
			final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					if (url.endsWith("/users/show.json")) {
						String uid = params.get("uid");
						JSONObject user = new JSONObject();
						user.put("id", Long.parseLong(uid));
						user.put("screen_name", "weibo_" + uid);
						user.put("profile_image_url", "http://" + HttpProtocol.SERVER_HOST.split("/")[0] + "/files/pic/weibo" + uid + ".png");
						listener.onComplete(user.toString());
					} else {
						JSONObject error = new JSONObject();
						error.put("error", "unsupported api");
						error.put("request", url);
						listener.onWeiboException(new WeiboException(error.toString()));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
