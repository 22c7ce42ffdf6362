/*
 * Runs NetworkManager's command round trip against a local HttpServer on a free port. Each test
 * points HttpProtocol.SERVER_HOST at it, sends a command with a QuietHandler that records which
 * callback fired, and polls until one does. The server stores the decoded request body per command
 * name and answers with fixed JSON: code 0000 is expected to fill the response and reach
 * networkEnd, and 3001 to reach networkError with the reply's code and desc.
 */
package com.telmerex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fenberen.mengwen.communication.HttpProtocol;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetLyric;
import com.telmerex.net.imusic.CmdGetRingbox;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkManagerTest {
	private HttpServer server;
	/**
	 * Written on the server's thread and read only after await has seen a callback.
	 */
	private final Map<String, String> requests = new HashMap<String, String>();
	/**
	 * JUnit makes a new instance per test, so both fields start null, which await uses to tell
	 * that nothing has arrived yet.
	 */
	private Object ended;
	private String[] error;

	private void answer(final String name, final String reply) {
		server.createContext("/cmd/" + name, new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// Decoding turns the form body "request=%7B…" into "request={…}", the form the
				// tests compare against.
				requests.put(name, URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8"));
				byte[] b = reply.getBytes("UTF-8");
				ex.sendResponseHeaders(200, b.length);
				OutputStream o = ex.getResponseBody();
				o.write(b);
				o.close();
			}
		});
	}

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for SERVER_HOST; backlog 0
		// takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		answer("CmdGetLyric", "{\"code\":\"0000\",\"desc\":\"ok\",\"response\":{\"lyric\":\"[00:01.00]草原\",\"resInfo\":\"搜到了\"}}");
		answer("CmdGetRingbox", "{\"code\":\"3001\",\"desc\":\"铃音盒不存在\"}");
		server.start();
		// Host and port only, with no scheme or path.
		HttpProtocol.SERVER_HOST = "127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private QuietHandler handler() {
		return new QuietHandler(RuntimeEnvironment.getApplication()) {
			@Override
			protected void networkEnd(Object cmd) {
				ended = cmd;
			}

			@Override
			protected void networkError(Object cmd, String resCode, String resInfo) {
				error = new String[] { cmd.getClass().getSimpleName(), resCode, resInfo };
			}
		};
	}

	/**
	 * Waits up to 10 s of wall-clock time, idling the main looper every 10 ms so callbacks posted
	 * there can run. A timeout does not fail here; the asserts after it do.
	 */
	private void await() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (ended == null && error == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void successReplyFillsTheResponse() throws Exception {
		CmdGetLyric cmd = new CmdGetLyric();
		cmd.request.song_name = "草原";
		cmd.request.singer_name = "歌手";
		NetworkManager.getInstance().connector(RuntimeEnvironment.getApplication(), cmd, handler());
		await();
		assertSame(cmd, ended);
		assertNull(error);
		assertEquals("[00:01.00]草原", cmd.response.lyric);
		assertEquals("搜到了", cmd.response.resInfo);
		assertEquals("request={\"song_name\":\"草原\",\"singer_name\":\"歌手\"}", requests.get("CmdGetLyric"));
	}

	@Test
	public void errorReplyReachesNetworkError() throws Exception {
		CmdGetRingbox cmd = new CmdGetRingbox();
		cmd.request.resId = 42;
		NetworkManager.getInstance().connector(RuntimeEnvironment.getApplication(), cmd, handler());
		await();
		assertNull(ended);
		assertEquals("CmdGetRingbox", error[0]);
		assertEquals("3001", error[1]);
		assertEquals("铃音盒不存在", error[2]);
		assertEquals("request={\"resId\":42}", requests.get("CmdGetRingbox"));
	}
}
