// Stand-in for the Sina Weibo SDK's StatusesAPI: status updates (shares) are kept in memory (UPDATES)
// and answered, on the main thread, with the new status ("created_at" first). Nothing goes to the network.
package com.sina.weibo.sdk.openapi;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StatusesAPI {
	/** One posted status: the poster's uid, its text, and the picture (a Bitmap or a URL) if any. */
	public static class Update {
		public final String uid;
		public final String text;
		public final Bitmap pic;
		public final String picUrl;

		Update(String uid, String text, Bitmap pic, String picUrl) {
			this.uid = uid;
			this.text = text;
			this.pic = pic;
			this.picUrl = picUrl;
		}
	}

	/** Every status posted through update, upload and uploadUrlText, in order. */
	public static final List<Update> UPDATES = Collections.synchronizedList(new ArrayList<Update>());

	private final Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		post(new Update(accessToken.getUid(), content, null, null), listener);
	}

	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		post(new Update(accessToken.getUid(), content, bitmap, null), listener);
	}

	public void uploadUrlText(String content, String url, String picIds, String lat, String lon, RequestListener listener) {
		post(new Update(accessToken.getUid(), content, null, url), listener);
	}

	private void post(final Update update, final RequestListener listener) {
		UPDATES.add(update);
		final long id = UPDATES.size();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				JSONObject status = new JSONObject();
				try {
					status.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()));
					status.put("id", id);
					status.put("text", update.text);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onComplete(status.toString());
			}
		});
	}
}
