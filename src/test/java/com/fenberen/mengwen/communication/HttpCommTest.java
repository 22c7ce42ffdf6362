/*
 * Tests HttpComm's asynchronous GET and POST against a loopback HttpServer that echoes the method,
 * the decoded query and the decoded form body separated by "|". GET answers 202 and any other
 * method 200, so the status assertion also tells which method arrived. The listener copies each
 * callback's values into fields, and await pumps the main looper until cmd is set, so callbacks
 * posted there can run.
 */
package com.fenberen.mengwen.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpCommTest {
	private HttpServer server;
	private String baseUrl;
	/**
	 * Boxed so that null means no callback has arrived yet; await polls on it.
	 */
	private Integer cmd;
	private Integer status;
	private String content;
	private Exception exception;

	private final OnHttpPostListener listener = new OnHttpPostListener() {
		@Override
		public void onHttpRespondContent(int what, int code, String body) {
			cmd = what;
			status = code;
			content = body;
		}

		@Override
		public void onException(int what, Exception e) {
			cmd = what;
			exception = e;
		}
	};

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the OS choose a free port; baseUrl reads the real port once the server has
		// started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String form = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
				String query = ex.getRequestURI().getRawQuery();
				// Example: a GET with query mobile=1&k=a%20b and an empty body answers
				// "GET|mobile=1&k=a b|".
				byte[] b = (ex.getRequestMethod() + "|" + URLDecoder.decode(query == null ? "" : query, "UTF-8")
						+ "|" + URLDecoder.decode(form, "UTF-8")).getBytes("UTF-8");
				ex.sendResponseHeaders("GET".equals(ex.getRequestMethod()) ? 202 : 200, b.length);
				OutputStream o = ex.getResponseBody();
				o.write(b);
				o.close();
			}
		});
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static List<NameValuePair> pairs() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", "13800000000"));
		params.add(new BasicNameValuePair("keyWord", "草原 之音"));
		return params;
	}

	private void await() throws InterruptedException {
		// Polls every 10 ms for at most 10 s; on timeout it returns quietly and the assertions
		// then see a null cmd.
		long deadline = System.currentTimeMillis() + 10000;
		while (cmd == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void postSendsFormPairsAndDeliversStatusAndBody() throws Exception {
		new HttpComm().postHttp(551, baseUrl, null, pairs(), listener);
		await();
		assertEquals(Integer.valueOf(551), cmd);
		assertEquals(Integer.valueOf(200), status);
		// The query part is empty, and the form pairs arrive decoded in insertion order, non-ASCII
		// text included.
		assertEquals("POST||mobile=13800000000&keyWord=草原 之音", content);
	}

	@Test
	public void getSendsPairsAsQuery() throws Exception {
		new HttpComm().getHttp(293, baseUrl, null, pairs(), listener);
		await();
		assertEquals(Integer.valueOf(202), status);
		assertEquals("GET|mobile=13800000000&keyWord=草原 之音|", content);
	}

	@Test
	public void unreachableHostReachesOnException() throws Exception {
		// Binds a free port and closes it at once, so the request goes to a port with nothing
		// listening and fails to connect.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		new HttpComm().getHttp(257, "http://127.0.0.1:" + port + "/none", null, pairs(), listener);
		await();
		assertEquals(Integer.valueOf(257), cmd);
		assertNotNull(exception);
		// Stays null because only onException was called.
		assertNull(status);
	}
}
