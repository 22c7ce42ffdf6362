package com.telmerex.imusic.service;

import android.app.Activity;

import com.fenberen.mengwen.login.LoginUtils;

/**
 * Refreshes what the app keeps of the user's information after it changed on the server.
 */
public class InformationService {

	/** The default colour ring was set. */
	public static final int KIND_DEFAULT_CRBT = 1;

	public static void start(Activity activity, int kind) {
		if (kind == KIND_DEFAULT_CRBT) {
			LoginUtils.queryDefaultRing(null);
		}
	}
}
