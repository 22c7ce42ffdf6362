/*
 * Static wrapper over one private SharedPreferences file, with string and boolean getters that
 * fall back to the given default and setters that write each value at once.
 */
package com.fenberen.mengwen.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenberen.mengwen.common.Constants;

/**
 * The app-wide preference store (Constants.STORE_NAME). ImusicApplication.onCreate calls init
 * before anything reads or writes it.
 */
public class SharedPreferencesUtil {
	/**
	 * Stays null until init runs; any get or save before then throws NullPointerException.
	 */
	private static SharedPreferences preferences;

	public static void init(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(Constants.STORE_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public static void saveString(String key, String value) {
		// commit writes to disk synchronously on the calling thread.
		preferences.edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public static void saveBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
