/*
 * Checks that DownloadCmd, given a reply with one item whose downloadUrl points at the portal
 * stub, saves that file in the music download folder under the URL's file name with the bytes the
 * stub serves. The expected bytes are fetched first, and the test then waits up to 100 × 50 ms
 * because the copy may finish after the looper is idled.
 */
package com.telmerex.olcmd.cmd;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import com.telmerex.imusic.utils.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import portalstub.PortalServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadCmdTest {

	@Test
	public void downloadCommandDownloadsTheFile() throws Exception {
		String url = PortalServer.shared().root() + "/files/song/600001_128.mp3";
		InputStream in = new URL(url).openStream();
		byte[] expected = in.readAllBytes();
		in.close();
		Application app = RuntimeEnvironment.getApplication();
		JSONObject item = new JSONObject().put("id", 5).put("downloadUrl", url).put("desc", "song");
		new DownloadCmd().startWork(app, new JSONObject().put("resCode", 0).put("result", new JSONArray().put(item)));
		ShadowLooper.idleMainLooper();

		File file = new File(FileUtils.getMusicDownloadPath(app), "600001_128.mp3");
		// The loop compares contents, not just existence, so a partly written file keeps it
		// waiting; after the last try the assert reports the mismatch.
		for (int i = 0; i < 100 && !(file.exists() && Arrays.equals(expected, Files.readAllBytes(file.toPath()))); i++) {
			Thread.sleep(50);
		}
		assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
	}
}
