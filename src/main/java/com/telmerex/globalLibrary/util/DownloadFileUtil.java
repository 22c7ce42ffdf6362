package com.telmerex.globalLibrary.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads a URL to a file on its own thread. Each download gets a flag; its Handler receives
 * what 0 (progress: arg1 bytes saved, arg2 total bytes), 1 (finished), 2 (error) and
 * 3 (cancelled), each carrying the Bundle keys "flag", "savepath" and "url".
 */
public class DownloadFileUtil {

	private static final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
	private static int taskCount = 0;

	public static String download(Context context, String url, String savePath, Handler handler) {
		return download(context, url, savePath, 0, 0, false, handler);
	}

	public static String download(Context context, String url, String savePath, long downloadSize, int fileSize, Handler handler) {
		return download(context, url, savePath, downloadSize, fileSize, true, handler);
	}

	/**
	 * With resume, a download that has saved part of the file (downloadSize > 0) asks the server
	 * for the rest (HTTP Range) and appends it; otherwise the file is written from the start.
	 * fileSize is the total reported while the server doesn't tell the length.
	 */
	public static String download(Context context, String url, String savePath, long downloadSize, int fileSize,
			boolean resume, Handler handler) {
		DownloadTask task;
		synchronized (tasks) {
			String flag = System.currentTimeMillis() + "_" + (++taskCount);
			task = new DownloadTask(flag, url, savePath, resume && downloadSize > 0, fileSize, handler);
			tasks.put(flag, task);
		}
		task.start();
		return task.flag;
	}

	public static void cancelDownload(String flag) {
		synchronized (tasks) {
			DownloadTask task = tasks.get(flag);
			if (task != null) {
				task.cancelled = true;
			}
		}
	}

	/**
	 * Cancels every running download of the URL the flagged download fetches.
	 */
	public static void cancelDownloadTaskByUrl(String flag) {
		synchronized (tasks) {
			DownloadTask flagged = tasks.get(flag);
			if (flagged != null) {
				for (DownloadTask task : new ArrayList<DownloadTask>(tasks.values())) {
					if (task.url.equals(flagged.url)) {
						task.cancelled = true;
					}
				}
			}
		}
	}

	private static class DownloadTask extends Thread {
		final String flag;
		final String url;
		final String savePath;
		final boolean resume;
		final int fileSize;
		final Handler handler;
		volatile boolean cancelled = false;

		DownloadTask(String flag, String url, String savePath, boolean resume, int fileSize, Handler handler) {
			this.flag = flag;
			this.url = url;
			this.savePath = savePath;
			this.resume = resume;
			this.fileSize = fileSize;
			this.handler = handler;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream input = null;
			FileOutputStream output = null;
			int result = 2;
			long done = 0;
			long total = fileSize;
			try {
				File file = new File(savePath);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				long start = resume && file.exists() ? file.length() : 0;
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				if (start > 0) {
					conn.setRequestProperty("Range", "bytes=" + start + "-");
				}
				int code = conn.getResponseCode();
				if (code == 416 && start > 0) {
					// Nothing is left past what the file already holds.
					done = total = start;
					result = 1;
				} else if (code < 400) {
					if (code != HttpURLConnection.HTTP_PARTIAL) {
						start = 0;
					}
					long length = conn.getContentLength();
					if (length >= 0) {
						total = start + length;
					}
					done = start;
					input = conn.getInputStream();
					output = new FileOutputStream(file, start > 0);
					byte[] buffer = new byte[8192];
					long lastProgressTime = 0;
					int read;
					while (!cancelled && (read = input.read(buffer)) != -1) {
						output.write(buffer, 0, read);
						done += read;
						long now = System.currentTimeMillis();
						if (now - lastProgressTime >= 200) {
							lastProgressTime = now;
							send(0, done, total);
						}
					}
					result = cancelled ? 3 : 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				synchronized (tasks) {
					tasks.remove(flag);
				}
				try {
					if (output != null) {
						output.close();
					}
					if (input != null) {
						input.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			if (result == 1) {
				send(0, done, total);
			}
			send(result, done, total);
		}

		private void send(int what, long done, long total) {
			if (handler == null) {
				return;
			}
			Message msg = handler.obtainMessage(what, (int) done, (int) total);
			Bundle data = new Bundle();
			data.putString("flag", flag);
			data.putString("savepath", savePath);
			data.putString("url", url);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
