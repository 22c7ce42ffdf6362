/*
 * Resolves a picture by URL from a shared memory map of soft references, then a file in the image
 * cache folder, then HTTP. loadImage checks memory on the calling thread and sends misses to a
 * worker pool, where loadBitmap fills the disk tier and the result is stored in memory before the
 * callback is posted to the main looper.
 */
package com.telmerex.imusic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.telmerex.globalLibrary.util.MD5Util;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures off the main thread, keeping them in memory and in the image cache folder;
 * the callback runs on the main thread, with null when the picture can't be had.
 */
public class QLAsyncImage {

	public interface ImageCallback {
		void imageLoaded(Bitmap imageBitmap, String imageUrl);
	}

	/**
	 * Static, so every instance shares one cache; soft references let the system reclaim bitmaps,
	 * after which the URL is simply loaded again.
	 */
	private static final Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public QLAsyncImage(Context context) {
		this.context = context.getApplicationContext();
	}

	public void loadImage(final String imageUrl, ImageView imageView, final ImageCallback callback) {
		// An empty or null URL answers at once with a null bitmap, on the calling thread.
		if (TextUtils.isEmpty(imageUrl)) {
			callback.imageLoaded(null, imageUrl);
			return;
		}
		Bitmap cached = null;
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(imageUrl);
			if (ref != null) {
				cached = ref.get();
			}
		}
		// A memory hit also calls back at once on the calling thread, not through the handler.
		if (cached != null) {
			callback.imageLoaded(cached, imageUrl);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(imageUrl);
				if (bitmap != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(bitmap, imageUrl);
					}
				});
			}
		});
	}

	private Bitmap loadBitmap(String imageUrl) {
		if (!URLUtil.isNetworkUrl(imageUrl)) {
			return BitmapFactory.decodeFile(imageUrl);
		}
		File file = new File(FileUtils.getImageCachePath(context), MD5Util.getMD5String(imageUrl));
		Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (bitmap == null) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				InputStream input = conn.getInputStream();
				// Writing to a name suffixed with the thread id keeps two workers fetching the
				// same URL from sharing one file; the rename then exposes the cache file only once
				// it is complete.
				File saved = FileUtils.writeFromInput(file.getParent() + "/", file.getName() + "." + Thread.currentThread().getId(), input);
				input.close();
				conn.disconnect();
				if (saved != null && saved.renameTo(file)) {
					bitmap = BitmapFactory.decodeFile(file.getPath());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
}
