/*
 * Device facts for the app: one lazily created instance holds the application context for getIMSI,
 * which delegates to the global library's PhoneUtil, while static helpers read build fields, the
 * telephony and Wi-Fi services, and DeviceUtil's memory and CPU data.
 */
package com.fenberen.mengwen.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.telmerex.imusic.utils.DeviceUtil;

public class PhoneUtil {

	private static PhoneUtil instance;
	private final Context context;

	private PhoneUtil(Context context) {
		// Keeping only the application context lets the static instance outlive any Activity
		// passed in.
		this.context = context.getApplicationContext();
	}

	public static synchronized PhoneUtil getInstance(Context context) {
		if (instance == null) {
			instance = new PhoneUtil(context);
		}
		return instance;
	}

	public String getIMSI() {
		return com.telmerex.globalLibrary.util.PhoneUtil.getInstance(context).getIMSI();
	}

	public static boolean isDoubleTelephone(Context context) {
		// getPhoneCount exists from API 23, so older devices are reported as single-SIM.
		if (Build.VERSION.SDK_INT < 23) {
			return false;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getPhoneCount() > 1;
	}

	public static String getMODELInfo(Context context) {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}

	public static String getMacAddress(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo().getMacAddress();
	}

	/**
	 * Total memory in kB.
	 */
	public static String getTotalMemory() {
		return String.valueOf(DeviceUtil.getMemoryInfo(null).get("MemTotal"));
	}

	public static String getCPUInfo() {
		return DeviceUtil.getCPU();
	}
}
