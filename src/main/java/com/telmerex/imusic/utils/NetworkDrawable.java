package com.telmerex.imusic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkDrawable {

	/**
	 * Fetches the picture on a worker thread; the handler gets what 0 with a BitmapDrawable in
	 * obj, or what 1 when it can't be had.
	 */
	public static void getNetworkDrawable(final Context context, final String url, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(20000);
					conn.setReadTimeout(20000);
					InputStream input = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(input);
					input.close();
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bitmap != null) {
					handler.obtainMessage(0, new BitmapDrawable(context.getResources(), bitmap)).sendToTarget();
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}
}
