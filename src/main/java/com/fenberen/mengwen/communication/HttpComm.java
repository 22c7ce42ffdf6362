/*
 * getHttp and postHttp both go through request, which starts a fresh thread for each call, encodes
 * the pairs as a UTF-8 query and posts the listener callback back to the main looper. The
 * connection opened most recently is kept in a field shared by all calls on this instance, so
 * stopConnect reaches only that one. request returns cmd at once, before any reply. The listener
 * must not be null because both outcomes call it.
 */
package com.fenberen.mengwen.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Sends one request on a worker thread (the pairs as a GET query or a POST form body) and hands
 * the status and body, or the exception, to the listener on the main thread.
 */
public class HttpComm {
	/**
	 * In milliseconds (20 seconds), applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 20000;
	private HttpURLConnection connection;

	public int getHttp(int cmd, String url, Map<String, String> headers, List<NameValuePair> params, OnHttpPostListener l) {
		return request(cmd, "GET", url, headers, params, l);
	}

	public int postHttp(int cmd, String url, Map<String, String> headers, List<NameValuePair> params, OnHttpPostListener l) {
		return request(cmd, "POST", url, headers, params, l);
	}

	/**
	 * The field is copied into a local first, so it is read once even if a worker thread replaces
	 * it meanwhile.
	 */
	public void stopConnect() {
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private int request(final int cmd, final String method, final String url, final Map<String, String> headers,
			final List<NameValuePair> params, final OnHttpPostListener l) {
		// The Handler is bound to the main looper, so callbacks run on the UI thread whichever
		// thread called getHttp or postHttp.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					String query = params == null ? "" : URLEncodedUtils.format(params, "UTF-8");
					String target = url;
					if ("GET".equals(method) && query.length() > 0) {
						// For example, url "list?page=1" with the pair id=7 becomes
						// "list?page=1&id=7", and url "list" becomes "list?id=7".
						target += (url.indexOf('?') < 0 ? "?" : "&") + query;
					}
					conn = (HttpURLConnection) new URL(target).openConnection();
					connection = conn;
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestMethod(method);
					if (headers != null) {
						for (Map.Entry<String, String> header : headers.entrySet()) {
							conn.setRequestProperty(header.getKey(), header.getValue());
						}
					}
					if ("POST".equals(method)) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						// With null params the query is "", so the POST body is empty.
						out.write(query.getBytes("UTF-8"));
						out.close();
					}
					final int status = conn.getResponseCode();
					// From status 400 up the body is read from the error stream, so error pages
					// still reach the listener as content.
					InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					// getErrorStream can return null, and then content is the empty string.
					if (in != null) {
						byte[] buffer = new byte[4096];
						int len;
						while ((len = in.read(buffer)) > 0) {
							bytes.write(buffer, 0, len);
						}
						in.close();
					}
					final String content = bytes.toString("UTF-8");
					handler.post(new Runnable() {
						@Override
						public void run() {
							l.onHttpRespondContent(cmd, status, content);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							l.onException(cmd, e);
						}
					});
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
		return cmd;
	}
}
