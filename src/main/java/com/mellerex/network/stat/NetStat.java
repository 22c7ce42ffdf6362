/*
 * Acts as the static entry point for the statistics library. init records the IMSI, app id and
 * send mode, captures the app's starting byte counters and session start time, and queues profile
 * setup. Page, event, crash and exit calls then hand records to a two-thread executor as Runnable
 * tasks. The static fields are the state those tasks share.
 */
package com.mellerex.network.stat;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.mellerex.network.model.ActInfo;
import com.mellerex.network.model.BaseInfo;
import com.mellerex.network.model.Event;
import com.mellerex.network.util.DateUtils;
import com.mellerex.network.util.MyTrafficStats;
import com.mellerex.network.util.PhoneUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetStat {
    public static short appId = 0;
    public static String imsi = null;
    static int sendMode = 0;
    public static int initMode = 0;
    private static String pageStartTime;
    public static Context appContext = null;
    static int defaultReportInterval = 86400;
    public static String versionName;
    public static BaseInfo baseInfo;
    public static String sessionStartTime = "";
    private static String sessionExitTime = "";
    public static String reportUrl = "https://upload.example/statisGether/androidGzipGether.html";

    // valid send modes range from SENDMODE_NOLIMIT to SENDMODE_RUNTIME
    private static final int SENDMODE_NOLIMIT = 0;
    private static final int SENDMODE_RUNTIME = 2;

    static long txBytesAtStart;
    static long rxBytesAtStart;
    static int uid;

    /**
     * With two threads, tasks can overlap; for example, an event save may run before
     * BaseInfoInitTask has loaded the profile.
     */
    static ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Returns "" for null or empty input and otherwise keeps at most 30 characters, so a
     * 45-character label is cut to 30.
     */
    private static String truncate(String src) {
        if (TextUtils.isEmpty(src)) {
            return "";
        }
        return src.length() > 30 ? src.substring(0, 30) : src;
    }

    /**
     * Blocks the caller for 1000 ms after queuing AppExitTask and then clears the session times. A
     * second exit before the next init returns at once because sessionStartTime is empty.
     */
    public static void exit() {
        if (isDisabled() || TextUtils.isEmpty(sessionStartTime)) {
            return;
        }
        sessionExitTime = DateUtils.format(new Date());
        executor.execute(new AppExitTask(sessionStartTime, sessionExitTime));
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {

        }
        sessionExitTime = "";
        sessionStartTime = "";
    }

    private static boolean isDisabled() {
        // Disabled when appId is 0, there is no context, sendMode is outside 0 to 2, or no IMSI
        // was read; for example, sendMode 3 turns off every guarded call.
        return appId == 0 || appContext == null || sendMode < SENDMODE_NOLIMIT || sendMode > SENDMODE_RUNTIME
                || TextUtils.isEmpty(imsi);
    }


    public static void init(Context context, short appId, int initMode) {
        init(context, appId, initMode, SENDMODE_NOLIMIT, 0);
    }

    public static void init(Context context, short appId, int initMode, int sendMode) {
        init(context, appId, initMode, sendMode, 0);
    }

    public static void init(Context context, short appId, int initMode, int sendMode, int reportInterval) {

        // With a null context imsi keeps its old value, but appContext becomes null, so isDisabled
        // still returns true.
        if (context != null) {
            imsi = PhoneUtil.getImsi(context);
        }

        NetStat.appId = appId;
        NetStat.initMode = initMode;
        NetStat.sendMode = sendMode;
        appContext = context;

        if (isDisabled()) {
            return;
        }

        // The uid and starting counters must be stored before the task is queued, because
        // AppExitTask and BaseInfoInitTask compute byte amounts from them.
        int uid = Process.myUid();
        NetStat.uid = uid;
        txBytesAtStart = MyTrafficStats.getUidTxBytes(uid);
        rxBytesAtStart = MyTrafficStats.getUidRxBytes(uid);

        sessionStartTime = DateUtils.format(new Date());
        executor.execute(new BaseInfoInitTask(context, appId, sendMode, reportInterval));
    }


    public static void onError(Context context) {
        if (isDisabled()) {
            return;
        }

        CrashHandler crashHandler = new CrashHandler(context);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    /**
     * Unlike the page and exit calls, this has no isDisabled check and queues the save in any
     * state.
     */
    public static void onEvent(String eventId, String extra, String flag) {
        List<Event> eventList = new ArrayList<Event>();
        Event event = new Event();
        event.time = DateUtils.format(new Date());
        event.id = eventId;
        event.label = truncate(extra);
        event.content = truncate(flag);
        eventList.add(event);
        executor.execute(new EventSaveTask(event));
    }


    /**
     * A pause without a preceding onResumePage, or a second pause, is ignored because
     * pageStartTime is null; clearing it pairs each resume with one pause.
     */
    public static void onPausePage(String pageKey) {
        if (isDisabled() || pageStartTime == null) {
            return;
        }

        List<ActInfo> actList = new ArrayList<ActInfo>();
        ActInfo actInfo = new ActInfo();
        actInfo.pageName = pageKey;
        actInfo.startTime = pageStartTime;
        actInfo.endTime = DateUtils.format(new Date());
        actList.add(actInfo);
        pageStartTime = null;
        executor.execute(new ActivityReportTask(actList, actInfo));
    }

    public static void onResumePage() {
        if (isDisabled()) {
            return;
        }

        pageStartTime = DateUtils.format(new Date());
    }

    public static void prepare(Context context) {
        appContext = context;
    }

}
