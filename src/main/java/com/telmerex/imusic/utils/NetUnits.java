package com.telmerex.imusic.utils;

import android.content.Context;

import com.telmerex.globalLibrary.util.NetworkUtil;

public class NetUnits {

	/**
	 * Whether the network is up; when it isn't, the user is told so.
	 */
	public static boolean checkNetworkState(Context context, int mode) {
		if (NetworkUtil.isNetworkConnectivity(context)) {
			return true;
		}
		AppUtils.showToastWarn(context, "网络连接错误，请检查网络设置");
		return false;
	}
}
