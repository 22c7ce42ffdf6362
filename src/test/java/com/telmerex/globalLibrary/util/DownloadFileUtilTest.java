/*
 * Tests DownloadFileUtil.download against a local HttpServer serving a 300 KiB byte pattern at
 * /song.mp3. The server answers a Range start with 206 and Content-Range, and with any query
 * string it sleeps 30 ms between 8 KiB chunks. Results reach a main-looper Handler that keeps a
 * copy of each Message; waitForEnd idles the looper until the last message has a nonzero what. The
 * tests cover a full download with progress (what 0) and completion (what 1), resuming a partial
 * file, and cancelling (what 3) with the partial bytes kept.
 */
package com.telmerex.globalLibrary.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadFileUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Static, and refilled with the same pattern before each test.
	 */
	private static final byte[] SONG = new byte[300 * 1024];
	private HttpServer server;
	private String base;
	private volatile String rangeAsked;
	private final List<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A copy is kept because the looper recycles the original message once handleMessage
			// returns.
			messages.add(Message.obtain(msg));
		}
	};

	@Before
	public void startServer() throws Exception {
		for (int i = 0; i < SONG.length; i++) {
			// Adding i/1000 keeps the pattern from repeating every 256 bytes, which i*31 alone
			// would do, so a chunk written at the wrong offset changes the file.
			SONG[i] = (byte) (i * 31 + i / 1000);
		}
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/song.mp3", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				rangeAsked = ex.getRequestHeaders().getFirst("Range");
				// Only the digits of the Range header are kept, so "bytes=100000-" gives a start
				// of 100000.
				int start = rangeAsked == null ? 0 : Integer.parseInt(rangeAsked.replaceAll("\\D", ""));
				if (start > 0) {
					ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (SONG.length - 1) + "/" + SONG.length);
				}
				// The length sent is what remains: for a start of 100000 that is 307200 - 100000 =
				// 207200 bytes.
				ex.sendResponseHeaders(start > 0 ? 206 : 200, SONG.length - start);
				OutputStream out = ex.getResponseBody();
				// Any query string, such as "?slow" in the cancel test, turns on the 30 ms pause
				// per chunk.
				boolean slow = ex.getRequestURI().getQuery() != null;
				try {
					for (int i = start; i < SONG.length; i += 8192) {
						out.write(SONG, i, Math.min(8192, SONG.length - i));
						out.flush();
						if (slow) {
							Thread.sleep(30);
						}
					}
					out.close();
				} catch (Exception e) {
					ex.close();
				}
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/song.mp3";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private Message waitForEnd() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			// what 0 is progress; any other value ends the wait and is returned.
			if (!messages.isEmpty() && messages.get(messages.size() - 1).what != 0) {
				return messages.get(messages.size() - 1);
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no end message");
	}

	@Test
	public void downloadsWithProgressAndTheBundleDownloadManagerReads() throws Exception {
		String path = new File(folder.getRoot(), "a/song.dat").getPath();
		// Offset 0 and total 0 start a fresh download into a missing folder; the first progress
		// message must then carry the server's length in arg2.
		String flag = DownloadFileUtil.download(RuntimeEnvironment.getApplication(), base, path, 0, 0, true, handler);

		Message end = waitForEnd();
		assertEquals(1, end.what);
		// The end message's arg1 is the number of bytes now in the file.
		assertEquals(SONG.length, end.arg1);
		Message progress = messages.get(0);
		assertEquals(0, progress.what);
		assertEquals(SONG.length, progress.arg2);
		assertEquals(flag, progress.getData().getString("flag"));
		assertEquals(path, progress.getData().getString("savepath"));
		assertEquals(base, progress.getData().getString("url"));
		assertArrayEquals(SONG, Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void resumesFromThePartialFile() throws Exception {
		File file = folder.newFile("song.dat");
		FileOutputStream out = new FileOutputStream(file);
		out.write(SONG, 0, 100000);
		out.close();

		// Starting at 100000 with the total known must send a Range header, and the first progress
		// must already be past the existing bytes.
		DownloadFileUtil.download(RuntimeEnvironment.getApplication(), base, file.getPath(), 100000, SONG.length, true, handler);

		Message end = waitForEnd();
		assertEquals(1, end.what);
		assertEquals("bytes=100000-", rangeAsked);
		assertTrue(messages.get(0).arg1 > 100000);
		assertEquals(SONG.length, end.arg2);
		assertArrayEquals(SONG, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void cancelStopsTheDownloadAndKeepsThePartForLater() throws Exception {
		File file = new File(folder.getRoot(), "song.dat");
		// The query makes the server slow, so the cancel lands while bytes are still arriving.
		String flag = DownloadFileUtil.download(RuntimeEnvironment.getApplication(), base + "?slow", file.getPath(), handler);
		// Waits for the first progress so the transfer has begun before it is cancelled.
		while (messages.isEmpty()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		DownloadFileUtil.cancelDownload(flag);

		Message end = waitForEnd();
		assertEquals(3, end.what);
		// The kept part must be a proper prefix of SONG, and the cancel message reports its length
		// in arg1.
		assertTrue(file.length() > 0 && file.length() < SONG.length);
		assertEquals(file.length(), end.arg1);
		assertArrayEquals(Arrays.copyOf(SONG, (int) file.length()), Files.readAllBytes(file.toPath()));
		// No completion message may come after a cancel.
		for (Message m : messages) {
			assertFalse(m.what == 1);
		}
	}
}
