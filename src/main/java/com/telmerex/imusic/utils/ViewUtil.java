/*
 * Converts dp to pixels with the context's display density, rounding to nearest.
 */
package com.telmerex.imusic.utils;

import android.content.Context;

public class ViewUtil {

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
