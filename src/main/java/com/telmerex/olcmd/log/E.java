/*
 * Error-level platform logging; the one-argument form uses the tag olcmd.
 */
package com.telmerex.olcmd.log;

import android.util.Log;

public class E {

	public static void log(String msg) {
		log("olcmd", msg);
	}

	public static void log(String tag, String msg) {
		Log.e(tag, msg);
	}
}
