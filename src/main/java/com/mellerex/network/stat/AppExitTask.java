/*
 * Builds a usage record for the session that is ending and saves it locally. The record holds the
 * session's start and exit times, the current network type and name, and the app's sent and
 * received byte totals together with the amounts since init captured the starting counters.
 */
package com.mellerex.network.stat;

import com.mellerex.network.db.ActionStatService;
import com.mellerex.network.model.AppUseInfo;
import com.mellerex.network.util.MyTrafficStats;
import com.mellerex.network.util.PhoneUtil;

final class AppExitTask implements Runnable {
    private final String startTime;
    private final String exitTime;

    AppExitTask(String startTime, String exitTime) {
        this.startTime = startTime;
        this.exitTime = exitTime;
    }

    @Override
    public final void run() {
        try {
            AppUseInfo useInfo = new AppUseInfo();
            useInfo.startTime = startTime;
            useInfo.endTime = exitTime;
            useInfo.netType = PhoneUtil.getNetConectionType(NetStat.appContext);
            useInfo.netName = "";
            // The network name is the Wi-Fi SSID for "wifi" and the APN type for "2G/3G"; for any
            // other type it stays empty.
            if ("wifi".equals(useInfo.netType)) {
                useInfo.netName = PhoneUtil.getWifiSSID(NetStat.appContext);
            } else if ("2G/3G".equals(useInfo.netType)) {
                useInfo.netName = PhoneUtil.getApnType(NetStat.appContext);
            }
            useInfo.txTotal = MyTrafficStats.getUidTxBytes(NetStat.uid);
            useInfo.rxTotal = MyTrafficStats.getUidRxBytes(NetStat.uid);
            useInfo.txBytes = useInfo.txTotal - NetStat.txBytesAtStart;
            useInfo.rxBytes = useInfo.rxTotal - NetStat.rxBytesAtStart;
            // A negative difference is clamped to 0; for example, a start of 5000 and a current
            // 4000 stores 0.
            useInfo.txBytes = useInfo.txBytes > 0 ? useInfo.txBytes : 0;
            useInfo.rxBytes = useInfo.rxBytes > 0 ? useInfo.rxBytes : 0;
            ActionStatService.getInstance(NetStat.appContext).saveAppUseInfo(useInfo);
        } catch (Exception e) {
        }
    }
}
