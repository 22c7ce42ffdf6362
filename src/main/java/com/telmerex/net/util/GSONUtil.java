/*
 * Lazily creates one shared Gson; the method is synchronized so concurrent first calls still get
 * the same instance.
 */
package com.telmerex.net.util;

import com.google.gson.Gson;

public class GSONUtil {
	private static Gson gson;

	public static synchronized Gson getGsonInstence() {
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}
}
