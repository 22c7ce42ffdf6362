/*
 * Reads and writes single values in a private preference file chosen per call by tag; each write
 * opens its own editor and commits it.
 */
package com.telmerex.imusic.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in the preference file named by tag.
 */
public class SharedPreferencesUtil {

	/**
	 * Stores a Boolean, Integer, Long, Float or String under key; other values as their text. A
	 * null value removes the key.
	 */
	public static void setConfig(Context context, String tag, String key, Object value) {
		// The type is picked by instanceof in this order, so a value that fits none of them is
		// saved as text, e.g. a Double 2.5 becomes the string "2.5" and must be read back with
		// getStringConfig.
		SharedPreferences.Editor editor = context.getSharedPreferences(tag, Context.MODE_PRIVATE).edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, value.toString());
		}
		// commit writes to disk before returning, so calling this on the main thread blocks it for
		// the write.
		editor.commit();
	}

	public static void removeConfig(Context context, String tag, String key) {
		context.getSharedPreferences(tag, Context.MODE_PRIVATE).edit().remove(key).commit();
	}

	public static boolean getBooleanConfig(Context context, String tag, String key, boolean defValue) {
		return context.getSharedPreferences(tag, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

	public static int getIntConfig(Context context, String tag, String key, int defValue) {
		return context.getSharedPreferences(tag, Context.MODE_PRIVATE).getInt(key, defValue);
	}

	public static String getStringConfig(Context context, String tag, String key, String defValue) {
		return context.getSharedPreferences(tag, Context.MODE_PRIVATE).getString(key, defValue);
	}
}
