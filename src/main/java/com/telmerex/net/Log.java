/*
 * Sends debug messages to the Android log under one fixed tag.
 */
package com.telmerex.net;

public class Log {
	private static final String TAG = "TelmerexNet";

	public static void debug(String msg) {
		android.util.Log.d(TAG, msg);
	}
}
