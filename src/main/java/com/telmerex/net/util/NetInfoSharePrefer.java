/*
 * Stores strings in a private preferences file opened afresh from the given context on each call;
 * put writes with commit, so the value is on disk when it returns.
 */
package com.telmerex.net.util;

import android.content.Context;
import android.content.SharedPreferences;

public class NetInfoSharePrefer {
	private static final String NAME = "net_info";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void put(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}
}
