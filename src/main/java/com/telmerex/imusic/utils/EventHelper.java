package com.telmerex.imusic.utils;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class EventHelper {

	private static final Map<String, Long> lastEventTimes = new HashMap<String, Long>();

	/**
	 * True when an event under the same key was let through less than ms ago; the caller then
	 * drops this one. Otherwise the event is let through and its time kept.
	 */
	public static synchronized boolean isRubbish(Context context, String key, long ms) {
		long now = SystemClock.elapsedRealtime();
		Long last = lastEventTimes.get(key);
		if (last != null && now - last < ms) {
			return true;
		}
		lastEventTimes.put(key, now);
		return false;
	}
}
