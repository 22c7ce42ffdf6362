package com.mellerex.network.stat;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports an uncaught exception as a "crashReport" event, then passes it on to the handler that
 * was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    Context context;
    String url = NetStat.reportUrl;
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    public CrashHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        new CrashReportTask(this, writer.toString()).run();
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
