/*
 * Static queries for network and device details, each taking a Context to reach system services.
 * The network methods share getActiveNetwork, so they all look at the currently active connection,
 * and a missing one yields false or an empty string. The lookups that go through PackageManager or
 * TelephonyManager swallow exceptions and return an empty string, or null for getImsi.
 */
package com.mellerex.network.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class PhoneUtil {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active; every caller checks for that.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkOk(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "2G/3G" for a mobile network, "" for none or any other kind.
     */
    public static String getNetConectionType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any mobile network, whatever its generation, reports "2G/3G"; other types, such as
        // ethernet, give "".
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "2G/3G" : "";
    }

    public static String getWifiSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Returned as WifiManager gives it, without stripping quotes or checking that wifi is
        // connected.
        return wifiManager.getConnectionInfo().getSSID();
    }

    public static String getApnType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // The active network's extra info in lower case; "" when there is no network or it carries
        // no extra info.
        return info == null || info.getExtraInfo() == null ? "" : info.getExtraInfo().toLowerCase();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getEsn(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPixel(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width then height in pixels, e.g. 1080*1920.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
