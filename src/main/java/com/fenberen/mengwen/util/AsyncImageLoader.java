/*
 * Loads drawables from URLs on background threads and keeps them in a cache keyed by URL. The
 * cache holds only soft references, so cached images can be reclaimed. Results go back to the
 * caller's thread through a Handler.
 */
package com.fenberen.mengwen.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {

	public interface ImageCallBack {
		void imageLoaded(Drawable imageDrawable);
	}

	/**
	 * Wrapped as synchronized because download threads write while callers read; soft references
	 * let the garbage collector drop images under memory pressure.
	 */
	private final Map<String, SoftReference<Drawable>> imageCache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	/**
	 * Returns the drawable at once when it is cached; otherwise null, and the callback gets it
	 * (or null) on the calling thread once it is fetched.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallBack callBack) {
		SoftReference<Drawable> ref = imageCache.get(imageUrl);
		// A reference that was cleared counts as a miss and leads to a new download.
		if (ref != null && ref.get() != null) {
			return ref.get();
		}
		// Binds to the calling thread's looper, so that thread needs a Looper, as the main thread
		// has.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				callBack.imageLoaded((Drawable) msg.obj);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = null;
				try {
					InputStream input = new URL(imageUrl).openStream();
					drawable = Drawable.createFromStream(input, imageUrl);
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Failed loads are not cached, so the next call retries.
				if (drawable != null) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				// Sent even when null, so the callback runs once for each uncached request.
				handler.obtainMessage(0, drawable).sendToTarget();
			}
		}.start();
		return null;
	}
}
