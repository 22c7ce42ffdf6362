/*
 * Reads SIM details through a lazily created singleton that holds the TelephonyManager, and offers
 * static checks for mounted external storage and its usable space.
 */
package com.telmerex.globalLibrary.util;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class PhoneUtil {

	private static PhoneUtil instance;
	private final TelephonyManager telephonyManager;

	private PhoneUtil(Context context) {
		// The application context is used so that the singleton does not keep the first caller's
		// Activity alive.
		telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static synchronized PhoneUtil getInstance(Context context) {
		if (instance == null) {
			instance = new PhoneUtil(context);
		}
		return instance;
	}

	/**
	 * "00000000000000" when the SIM's subscriber id can't be read.
	 */
	public String getIMSI() {
		String imsi = null;
		// Without the phone-state permission getSubscriberId throws SecurityException; that case
		// and an empty id both fall back to the placeholder.
		try {
			imsi = telephonyManager.getSubscriberId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return TextUtils.isEmpty(imsi) ? "00000000000000" : imsi;
	}

	/**
	 * "无卡" without a SIM, otherwise the operator name ("" when it has none).
	 */
	public String readSIMCard() {
		if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
			return "无卡";
		}
		String name = telephonyManager.getSimOperatorName();
		return name == null ? "" : name;
	}

	public static boolean isHaveSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static long getAvailableExternalMemorySize(Context context) {
		// Unmounted storage reports 0 bytes without querying the directory.
		if (!isHaveSDCard()) {
			return 0;
		}
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}
}
