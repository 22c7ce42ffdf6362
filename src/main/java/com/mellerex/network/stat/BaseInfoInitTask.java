/*
 * Started by each enabled NetStat.init on the executor. It loads or creates the stored device and
 * app profile kept in NetStat.baseInfo and closes out the usage record left by the previous
 * session. When the network is up, it uploads all stored page, event and usage records in one
 * batch. On success it deletes the sent data and takes the report interval and flow limit from the
 * JSON reply. It reads NetStat.imsi, sessionStartTime and the starting byte counters, so init sets
 * those before queuing it.
 */
package com.mellerex.network.stat;

import android.content.Context;
import android.os.Build;

import com.mellerex.network.db.ActionStatService;
import com.mellerex.network.model.ActInfo;
import com.mellerex.network.model.AppUseInfo;
import com.mellerex.network.model.BaseInfo;
import com.mellerex.network.model.Event;
import com.mellerex.network.net.NetAccesser;
import com.mellerex.network.util.DateUtils;
import com.mellerex.network.util.JsonTool;
import com.mellerex.network.util.PhoneUtil;
import com.mellerex.network.util.UrlTool;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class BaseInfoInitTask implements Runnable {

    private final Context context;
    private final short appId;
    private final int sendMode;
    private final int reportInterval;

    BaseInfoInitTask(Context context, short appId, int sendMode, int reportInterval) {
        this.context = context;
        this.appId = appId;
        this.sendMode = sendMode;
        this.reportInterval = reportInterval;
    }

    @Override
    public final void run() {
        try {
            // versionName is set first because both the new profile and the change test below read
            // it.
            NetStat.versionName = PhoneUtil.getVersionName(context);
            NetStat.baseInfo = ActionStatService.getInstance(context).getBaseInfo();
            if (NetStat.baseInfo == null) {
                NetStat.baseInfo = new BaseInfo();
                NetStat.baseInfo.appId = this.appId;
                NetStat.baseInfo.imsi = NetStat.imsi;
                NetStat.baseInfo.esn = PhoneUtil.getEsn(context);
                NetStat.baseInfo.model = PhoneUtil.getModel();
                NetStat.baseInfo.osVersion = "android" + Build.VERSION.RELEASE;
                NetStat.baseInfo.appVersion = NetStat.versionName;
                NetStat.baseInfo.resolution = PhoneUtil.getPixel(context);
                // The initial limit is 2 * 1024 * 1024 = 2097152; a positive flowLimit from the
                // server replaces it later in this run.
                NetStat.baseInfo.flowLimit = 1024l * 1024l * 2;

                // Only send mode 1 gives a new profile a report interval: a positive argument is
                // used as is, and zero or a negative value falls back to
                // NetStat.defaultReportInterval.
                if (sendMode == 1) {
                    if (reportInterval > 0) {
                        NetStat.baseInfo.reportInterval = reportInterval;
                    } else {
                        NetStat.baseInfo.reportInterval = NetStat.defaultReportInterval;
                    }
                    NetStat.baseInfo.reportTime = System.currentTimeMillis();
                }
                ActionStatService.getInstance(context).saveBaseInfo(NetStat.baseInfo);
            } else {
                if (!NetStat.imsi.equals(NetStat.baseInfo.imsi) || !NetStat.versionName.equals(NetStat.baseInfo.appVersion)) {
                    // SIM or app version changed: update the stored info and drop old records
                    try {
                        NetStat.baseInfo.imsi = NetStat.imsi;
                        NetStat.baseInfo.appVersion = NetStat.versionName;
                        ActionStatService.getInstance(NetStat.appContext).updateBaseInfo(NetStat.baseInfo);
                    } catch (Exception e) {
                    }

                    // clearData still runs if the update above threw, because that failure is
                    // swallowed by its own catch.
                    ActionStatService.getInstance(context).clearData();
                } else {
                    // An unchanged profile with a positive interval switches NetStat.sendMode to
                    // 1, overriding the mode passed to init.
                    if (NetStat.baseInfo.reportInterval > 0) {
                        NetStat.sendMode = 1;
                    }
                }
            }

            // The last saved usage record is reused to describe the gap between sessions: its old
            // end becomes the start, the new session's start becomes the end, and it is saved with
            // status 2.
            AppUseInfo lastAppUseInfo = ActionStatService.getInstance(NetStat.appContext).getLastAppUseInfo();
            if (lastAppUseInfo != null) {
                lastAppUseInfo.startTime = lastAppUseInfo.endTime;
                lastAppUseInfo.endTime = NetStat.sessionStartTime;
                lastAppUseInfo.netType = PhoneUtil.getNetConectionType(NetStat.appContext);
                lastAppUseInfo.netName = "";
                if ("wifi".equals(lastAppUseInfo.netType)) {
                    lastAppUseInfo.netName = PhoneUtil.getWifiSSID(NetStat.appContext);
                } else if ("2G/3G".equals(lastAppUseInfo.netType)) {
                    lastAppUseInfo.netName = PhoneUtil.getApnType(NetStat.appContext);
                }
                // The amount is the counter's growth since the stored total; for example, txTotal
                // 8000 and txBytesAtStart 10000 give 2000, while a lower start such as 6000 is
                // clamped to 0 below.
                lastAppUseInfo.txBytes = NetStat.txBytesAtStart - lastAppUseInfo.txTotal;
                lastAppUseInfo.rxBytes = NetStat.rxBytesAtStart - lastAppUseInfo.rxTotal;
                lastAppUseInfo.txTotal = NetStat.txBytesAtStart;
                lastAppUseInfo.rxTotal = NetStat.rxBytesAtStart;
                lastAppUseInfo.txBytes = lastAppUseInfo.txBytes > 0 ? lastAppUseInfo.txBytes : 0;
                lastAppUseInfo.rxBytes = lastAppUseInfo.rxBytes > 0 ? lastAppUseInfo.rxBytes : 0;
                lastAppUseInfo.status = 2;
                ActionStatService.getInstance(NetStat.appContext).saveAppUseInfo(lastAppUseInfo);
            }

            // Without a network the stored records stay for a later run.
            if (!PhoneUtil.isNetworkOk(NetStat.appContext)) {
                return;
            }

            ActionStatService actionStatService = ActionStatService.getInstance(NetStat.appContext);
            List<ActInfo> actionInfoList = actionStatService.getActInfoDataFromDB();
            List<Event> eventList = actionStatService.getEventDataFromDB();
            List<AppUseInfo> appUseInfoList = actionStatService.getAppUseInfos();

            if ((actionInfoList != null && actionInfoList.size() > 0)
                    || eventList != null && eventList.size() > 0
                    || appUseInfoList != null && appUseInfoList.size() > 0) {
                // An "extras" event stamped with the current time goes first, ahead of the stored
                // events.
                Event event = new Event();
                event.id = "extras";
                event.time = DateUtils.format(new Date());
                event.label = "";
                event.content = "";
                eventList.add(0, event);
                Map<String, String> params = UrlTool.getReportAllBatchParams(appUseInfoList, null, actionInfoList,
                        eventList);
                String result = NetAccesser.postUrlRequest(
                        NetStat.appContext, NetStat.reportUrl, params);
                if (JsonTool.isSuccess(result)) {
                    // Sent records are deleted only after a successful reply; otherwise they
                    // remain for the next attempt.
                    actionStatService.deleteSendData();
                    long reportPolicy = 0;
                    int flowLimit = 0;
                    // A reply that is not valid JSON leaves both values at 0, so the flow limit is
                    // kept.
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        reportPolicy = jsonObj.optLong("reportPolicy");
                        flowLimit = jsonObj.optInt("flowLimit");
                    } catch (JSONException e) {
                    }
                    if (flowLimit > 0) {
                        // For example, flowLimit 3 gives 3 * 1024 * 1024 = 3145728.
                        NetStat.baseInfo.flowLimit = 1024 * 1024 * flowLimit;
                    }
                    // fall back to the default interval when the server sends none
                    if (reportPolicy == 0 && NetStat.sendMode == 1) {
                        reportPolicy = NetStat.defaultReportInterval;
                    }
                    NetStat.baseInfo.reportInterval = reportPolicy;
                    NetStat.baseInfo.reportTime = System.currentTimeMillis();
                    ActionStatService.getInstance(NetStat.appContext).updateBaseInfo(NetStat.baseInfo);
                }
            }
            actionInfoList.clear();
            eventList.clear();
            appUseInfoList.clear();
        } catch (Exception e) {
        }
    }
}
