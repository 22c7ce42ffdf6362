/*
 * Reads typed values from an org.json object with a default. isNull is checked first, so a missing
 * key and an explicit JSON null both yield the default. The opt getters also return it for a value
 * they cannot convert, e.g. "abc" as an int.
 */
package com.telmerex.net.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil {

	public static String getString(JSONObject json, String key, String defValue) {
		return json.isNull(key) ? defValue : json.optString(key, defValue);
	}

	public static int getInt(JSONObject json, String key, int defValue) {
		return json.isNull(key) ? defValue : json.optInt(key, defValue);
	}

	public static long getLong(JSONObject json, String key, long defValue) {
		return json.isNull(key) ? defValue : json.optLong(key, defValue);
	}

	public static boolean getBoolean(JSONObject json, String key, boolean defValue) {
		return json.isNull(key) ? defValue : json.optBoolean(key, defValue);
	}

	public static JSONArray getJSONArray(JSONObject json, String key) {
		return json.optJSONArray(key);
	}
}
