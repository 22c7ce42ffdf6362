package com.telmerex.globalLibrary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	public static int dp2px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Decodes data subsampled by a power of two so the result keeps at least minSideLength on its
	 * shorter side and at most maxNumOfPixels pixels; -1 leaves either bound off.
	 */
	public static Bitmap comppressBitmap(byte[] data, int minSideLength, int maxNumOfPixels) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int w = options.outWidth;
		int h = options.outHeight;
		int sampleSize = 1;
		while (maxNumOfPixels > 0 && (long) (w / (sampleSize * 2)) * (h / (sampleSize * 2)) >= 1
				&& (long) (w / sampleSize) * (h / sampleSize) > maxNumOfPixels
				&& (minSideLength <= 0 || Math.min(w, h) / (sampleSize * 2) >= minSideLength)) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
