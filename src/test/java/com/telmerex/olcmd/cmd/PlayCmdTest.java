package com.telmerex.olcmd.cmd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.testsupport.PlayingQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portalstub.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class PlayCmdTest {

	@Test
	public void tapOnThePlayNotificationPlaysTheSong() throws Exception {
		MusicPlayManager player = PlayingQueue.start();
		Application app = RuntimeEnvironment.getApplication();
		JSONObject song = new JSONObject().put("id", 9).put("title", "Listen").put("alertMessage", "Tap to play")
				.put("resId", 700001).put("song", "草原").put("singer", "巴特尔")
				.put("url", PortalServer.shared().root() + "/files/song/600001_128.mp3");
		new PlayCmd().startWork(app, new JSONObject().put("resCode", 0).put("result", new JSONArray().put(song)));

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		shadowOf(manager).getNotification(9).contentIntent.send();
		PlayingQueue.awaitPlaying(player, 600001);
	}
}
