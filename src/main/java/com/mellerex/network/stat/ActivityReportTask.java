/*
 * Records one finished page visit off the caller's thread. In send mode 2 it first tries to upload
 * the one-record list right away. It saves the single record to the local store whenever that
 * upload is skipped or does not succeed. Any exception ends the task silently, so a failure in the
 * store loses the record.
 */
package com.mellerex.network.stat;

import com.mellerex.network.db.ActionStatService;
import com.mellerex.network.model.ActInfo;
import com.mellerex.network.net.NetAccesser;
import com.mellerex.network.util.JsonTool;
import com.mellerex.network.util.PhoneUtil;
import com.mellerex.network.util.UrlTool;

import java.util.List;
import java.util.Map;

final class ActivityReportTask implements Runnable {
    private final List<ActInfo> actInfos;
    private final ActInfo actInfo;

    ActivityReportTask(List<ActInfo> actInfos, ActInfo actInfo) {
        this.actInfos = actInfos;
        this.actInfo = actInfo;
    }

    @Override
    public final void run() {
        try {
            // in send mode 2 the record is uploaded at once and only stored if that fails
            if (NetStat.sendMode == 2) {
                if (NetStat.baseInfo != null && PhoneUtil.isNetworkOk(NetStat.appContext)) {
                    // Only the page list is filled here; the other three batch slots are passed as
                    // null.
                    Map<String, String> params = UrlTool.getReportAllBatchParams(null, null, actInfos, null);
                    String result = NetAccesser.postUrlRequest(
                            NetStat.appContext, NetStat.reportUrl, params);
                    if (JsonTool.isSuccess(result)) {
                        return;
                    }
                }
            }

            ActionStatService.getInstance(NetStat.appContext).saveActivityData(actInfo);
        } catch (Exception e) {
        }
    }
}
