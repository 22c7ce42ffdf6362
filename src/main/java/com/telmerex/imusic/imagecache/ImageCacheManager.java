/*
 * Loads pictures into NetworkImageViews through one Volley ImageLoader backed by an in-memory LRU
 * cache sized to an eighth of the maximum heap. init must run before setImageUrl, because the
 * loader is created there.
 */
package com.telmerex.imusic.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.telmerex.net.RequestManager;

/**
 * Shows pictures by URL through Volley, with a memory cache of an eighth of the heap.
 */
public class ImageCacheManager {

	private static ImageCacheManager instance;
	private ImageLoader mImageLoader;

	public static synchronized ImageCacheManager getInstance() {
		if (instance == null) {
			instance = new ImageCacheManager();
		}
		return instance;
	}

	public void init(Context context) {
		// maxMemory is in bytes, so a 256 MB heap gives a 32 MB cache; sizeOf also counts bytes so
		// that the two units match.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mImageLoader = new ImageLoader(RequestManager.getRequestQueue(), new BitmapLruCache(cacheSize));
	}

	public void setImageUrl(NetworkImageView view, String url) {
		view.setImageUrl(url, mImageLoader);
	}

	public void setImageUrl(Context context, NetworkImageView view, String url) {
		setImageUrl(view, url);
	}

	private static class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

		BitmapLruCache(int maxSize) {
			super(maxSize);
		}

		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Approximates a bitmap's size in bytes as bytes per row times the number of rows.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
