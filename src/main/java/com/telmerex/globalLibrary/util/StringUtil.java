/*
 * Measures the drawn width of a string with a Paint, treating null as zero width.
 */
package com.telmerex.globalLibrary.util;

import android.graphics.Paint;

public class StringUtil {

	public static float getStringWidth(Paint paint, String str) {
		return str == null ? 0 : paint.measureText(str);
	}
}
