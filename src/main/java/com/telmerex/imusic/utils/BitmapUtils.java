/*
 * Image effects for covers: a blur built from repeated box blurs over a pixel array, and a
 * circular crop.
 */
package com.telmerex.imusic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class BitmapUtils {

	/**
	 * A blurred copy of the bitmap: three box blurs of the given radius each way, close to a
	 * Gaussian blur.
	 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		// Works on a mutable ARGB_8888 copy, leaving the input bitmap unchanged; a radius below 1
		// returns that copy unblurred.
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		// Each pass blurs rows from pix into tmp and columns from tmp back into pix, so the result
		// always ends in pix.
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pix, tmp, w, h, radius, true);
			boxBlur(tmp, pix, w, h, radius, false);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Computes a sliding-window mean for each line. The window sum of each channel is kept and
	 * updated by one pixel out and one pixel in, with edge pixels repeated. For example, with r=1
	 * and a row of 0, 30, 60, the sums 30, 90 and 150 give 10, 30 and 50.
	 */
	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int step = horizontal ? 1 : w;
		int div = 2 * r + 1;
		for (int line = 0; line < lines; line++) {
			int base = horizontal ? line * w : line;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			for (int k = -r; k <= r; k++) {
				int p = in[base + Math.max(0, Math.min(len - 1, k)) * step];
				sa += p >>> 24;
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				// Integer division truncates each channel mean.
				out[base + i * step] = (sa / div) << 24 | (sr / div) << 16 | (sg / div) << 8 | (sb / div);
				int pOut = in[base + Math.max(0, i - r) * step];
				int pIn = in[base + Math.min(len - 1, i + r + 1) * step];
				sa += (pIn >>> 24) - (pOut >>> 24);
				sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				sb += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	/**
	 * The bitmap scaled to width x height (its own size when either is 0) inside a circle.
	 */
	public static Bitmap getCircleBitmap(Bitmap bitmap, int width, int height) {
		// A negative size falls back in the same way as 0.
		if (width <= 0 || height <= 0) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
		// SRC_IN keeps the bitmap, stretched to width x height, only where the circle was drawn;
		// the circle's radius is half the shorter side.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
		return output;
	}
}
