/*
 * Converts dip to pixels and scales bitmaps to an exact size.
 */
package com.fenberen.mengwen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtil {

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 rounds to nearest: 3 dip at density 1.5 is 4.5, giving 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static Bitmap zoomImg(Bitmap bitmap, int newWidth, int newHeight) {
		Matrix matrix = new Matrix();
		// Width and height scale separately, so the aspect ratio may change.
		matrix.postScale((float) newWidth / bitmap.getWidth(), (float) newHeight / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
