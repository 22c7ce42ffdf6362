/*
 * Keeps player settings as strings in one static map shared across the process; setConfig and
 * getString read and write it, and every access is synchronized on the class.
 */
package com.telmerex.music.imp;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Player settings: onlinemusic (online|download), bufferSize, setFixedMaxBuffer, ua.
 */
public class MusicPlayerConfig {

	private static final Map<String, String> config = new HashMap<String, String>();

	public static synchronized void initConfig(Context context) {
		// Defaults are filled only for missing keys, so a value set earlier through setConfig is
		// kept.
		if (!config.containsKey("ua")) {
			config.put("ua", Build.MODEL);
		}
		if (!config.containsKey("onlinemusic")) {
			config.put("onlinemusic", "online");
		}
	}

	public static synchronized void setConfig(String key, String value) {
		config.put(key, value);
	}

	public static synchronized String getString(String key) {
		return config.get(key);
	}

	private MusicPlayerConfig() {
	}
}
