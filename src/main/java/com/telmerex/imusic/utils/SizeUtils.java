/*
 * Converts sp and dp to whole pixels from display metrics taken once, from the first context
 * passed to getInstance.
 */
package com.telmerex.imusic.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class SizeUtils {

	private static SizeUtils instance;
	private final DisplayMetrics metrics;

	private SizeUtils(Context context) {
		metrics = context.getApplicationContext().getResources().getDisplayMetrics();
	}

	public static synchronized SizeUtils getInstance(Context context) {
		if (instance == null) {
			instance = new SizeUtils(context);
		}
		return instance;
	}

	public int getSp2Int(int sp) {
		// Adding 0.5 before truncating rounds, e.g. 15 sp at scaled density 1.5 gives 22.5 + 0.5 =
		// 23.
		return (int) (sp * metrics.scaledDensity + 0.5f);
	}

	public int getDip2Int(int dip) {
		return (int) (dip * metrics.density + 0.5f);
	}
}
