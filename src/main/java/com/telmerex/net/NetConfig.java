/*
 * Serves network settings by key from an in-memory map, falling back to the preferences file
 * opened by init, so persisted values come back after a restart once init has run. init stores
 * screen size, device model and app version in memory only. The typed getters parse the stored
 * string and use the default when it is absent or unparsable.
 */
package com.telmerex.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the network layer. Values live in memory; those set with persist are also kept in
 * preferences and read back from there after a restart.
 */
public class NetConfig {
	private static final String PREFERENCES_NAME = "net_config";
	private static final Map<String, Object> configs = new HashMap<String, Object>();
	private static SharedPreferences preferences;

	public static void init(Context context) {
		// Until this runs, preferences is null, so persist is ignored and only in-memory values
		// can be read.
		preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		setConfig("screenWidth", dm.widthPixels, false);
		setConfig("screenHeight", dm.heightPixels, false);
		setConfig("ua", Build.MODEL, false);
		try {
			setConfig("clientVer", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, false);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static synchronized void setConfig(String key, Object value, boolean persist) {
		configs.put(key, value);
		if (persist && preferences != null) {
			// Values are saved as their string form, which the typed getters parse back.
			preferences.edit().putString(key, value == null ? null : String.valueOf(value)).commit();
		}
	}

	private static synchronized String getConfig(String key) {
		// containsKey is used rather than a null check, so a key set to null in memory hides any
		// persisted value and reads as the default.
		if (configs.containsKey(key)) {
			Object value = configs.get(key);
			return value == null ? null : String.valueOf(value);
		}
		return preferences == null ? null : preferences.getString(key, null);
	}

	public static String getStringConfig(String key, String defValue) {
		String value = getConfig(key);
		return value == null ? defValue : value;
	}

	public static int getIntConfig(String key, int defValue) {
		String value = getConfig(key);
		try {
			// For example, " 42 " gives 42 after trim, while "4.2" or "abc" gives defValue.
			return value == null ? defValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public static boolean getBooleanConfig(String key, boolean defValue) {
		String value = getConfig(key);
		return value == null ? defValue : Boolean.parseBoolean(value.trim());
	}

	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		}
	}
}
