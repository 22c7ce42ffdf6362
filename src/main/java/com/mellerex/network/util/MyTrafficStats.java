/*
 * Thin wrappers over android.net.TrafficStats giving the bytes one app uid has sent and received.
 */
package com.mellerex.network.util;

import android.net.TrafficStats;

public class MyTrafficStats {

    public static long getUidTxBytes(int uid) {
        return TrafficStats.getUidTxBytes(uid);
    }

    public static long getUidRxBytes(int uid) {
        return TrafficStats.getUidRxBytes(uid);
    }
}
