/*
 * Holds one process-wide instance over the private preferences file olcmd_info and exposes string
 * and long reads and writes on it. getInstance creates it lazily from the application context, so
 * the caller's own context is not held by the singleton. Missing keys read as an empty string or
 * 0, and each write commits synchronously before returning.
 */
package com.telmerex.olcmd.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The command framework's own preferences: request times and periods per command name.
 */
public class GamAppInfo {
	private static GamAppInfo instance;
	private final SharedPreferences prefs;

	private GamAppInfo(Context context) {
		prefs = context.getSharedPreferences("olcmd_info", Context.MODE_PRIVATE);
	}

	public static synchronized GamAppInfo getInstance(Context context) {
		if (instance == null) {
			instance = new GamAppInfo(context.getApplicationContext());
		}
		return instance;
	}

	public String getString(String key) {
		return prefs.getString(key, "");
	}

	public void setString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public long getLong(String key) {
		return prefs.getLong(key, 0);
	}

	public void setLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}
}
