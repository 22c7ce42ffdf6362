package com.telmerex.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.telmerex.imusic.utils.FileUtils;

import java.io.File;

/**
 * The app's one Volley request queue; its disk cache lives in the image cache folder.
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;

	public static void init(Context context) {
		File cacheDir = new File(FileUtils.getImageCachePath(context), "volley");
		mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
		mRequestQueue.start();
	}

	public static RequestQueue getRequestQueue() {
		return mRequestQueue;
	}
}
