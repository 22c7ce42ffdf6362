/*
 * Writes one tab-separated record on a thread of its own, so the caller is not blocked on file I/O
 * as long as it calls start() rather than run().
 */
package com.telmerex.olcmd.util;

import android.content.Context;

import com.telmerex.olcmd.log.E;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends one line "time flag command" to the command log file olcmd_log.txt.
 */
public class LogrecordThread extends Thread {
	private final Context context;
	private final String json;
	private final String flag;

	public LogrecordThread(Context context, String json, String flag) {
		this.context = context;
		this.json = json;
		this.flag = flag;
	}

	@Override
	public void run() {
		try {
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			// MODE_APPEND creates the app-private file on first use and adds to its end
			// afterwards.
			FileOutputStream out = context.openFileOutput("olcmd_log.txt", Context.MODE_APPEND);
			try {
				out.write((time + "\t" + flag + "\t" + json + "\n").getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// A failed write is only logged at error level; the record is lost and nothing is
			// rethrown.
			E.log("LogrecordThread", "log record failed:" + e);
		}
	}
}
