/*
 * Turns a crash stack trace into one "crashReport" event. In send mode 2, with a profile loaded
 * and the network up, it posts the event at once to the handler's URL. In every other case, or
 * when that post fails or throws, the event is saved locally for a later batch. Context and URL
 * come from the CrashHandler passed in, not from NetStat.
 */
package com.mellerex.network.stat;

import com.mellerex.network.db.ActionStatService;
import com.mellerex.network.model.Event;
import com.mellerex.network.net.NetAccesser;
import com.mellerex.network.util.DateUtils;
import com.mellerex.network.util.JsonTool;
import com.mellerex.network.util.PhoneUtil;
import com.mellerex.network.util.UrlTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class CrashReportTask implements Runnable {
    private CrashHandler handler;
    private final String stackTrace;

    CrashReportTask(CrashHandler handler, String stackTrace) {
        this.handler = handler;
        this.stackTrace = stackTrace;
    }

    @Override
    public final void run() {
        try {
            // isSending means the event still needs saving: it starts true, is cleared only when a
            // direct post is attempted, and is set back if that post fails.
            boolean isSending = true;

            List<Event> eventList = new ArrayList<Event>();
            Event event = new Event();
            event.time = DateUtils.format(new Date());
            event.id = "crashReport";
            event.label = "error log";
            event.content = stackTrace;
            eventList.add(event);

            // in send mode 2 the report is uploaded at once and only stored if that fails
            if (NetStat.sendMode == 2) {
                if (NetStat.baseInfo != null && PhoneUtil.isNetworkOk(handler.context)) {
                    isSending = false;
                    try {
                        Map<String, String> params = UrlTool.getReportAllBatchParams(null, null, null, eventList);
                        String result = NetAccesser.postUrlRequest(handler.context, handler.url, params);
                        if (!JsonTool.isSuccess(result)) {
                            isSending = true;
                        }
                    } catch (Exception e) {
                        isSending = true;
                    }
                }
            }

            if (isSending) {
                ActionStatService.getInstance(handler.context).saveEventData(event);
            }
        } catch (Exception e) {
        }
    }
}
