/*
 * Wraps one HttpURLConnection opened by connect with 20-second connect and read timeouts; the
 * getters read that connection, so connect must be called first.
 */
package com.telmerex.net.client;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A GET connection to one URL: its status, body stream and length.
 */
public class HttpClient {
	private static final int TIMEOUT = 20000;
	private HttpURLConnection connection;

	public void connect(String url) throws IOException {
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.connect();
	}

	public int getStatusCode() throws IOException {
		return connection.getResponseCode();
	}

	public InputStream getDataInputStream() throws IOException {
		return connection.getInputStream();
	}

	public long getContentLength() {
		// getContentLength gives -1 when the length is unknown, widened here to long.
		return connection.getContentLength();
	}

	public void disconnect() {
		// The guard makes disconnect harmless before connect has run.
		if (connection != null) {
			connection.disconnect();
		}
	}
}
