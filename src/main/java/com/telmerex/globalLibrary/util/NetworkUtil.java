/*
 * Answers connection questions from the ConnectivityManager's active network: whether it is
 * connected at all, whether it is Wi-Fi, LTE mobile or the ctwap access point, and a coarse type
 * label. A missing service or no active network counts as not connected in every check.
 */
package com.telmerex.globalLibrary.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null service yields null, which every caller treats as having no connection.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnectivity(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnectivity(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean is4GConnectivity(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE
				&& info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE;
	}

	/**
	 * China Telecom's WAP access point.
	 */
	public static boolean isCTWapConnectivity(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE
				&& "ctwap".equalsIgnoreCase(info.getExtraInfo());
	}

	/**
	 * "wifi", "2g", "3g", "4g", or "" without a connection.
	 */
	public static String getNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// LTE maps to "4g" and the five listed subtypes to "2g"; every other subtype, including
		// unknown ones and non-Wi-Fi types such as Ethernet, falls through to "3g".
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2g";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4g";
		default:
			return "3g";
		}
	}
}
