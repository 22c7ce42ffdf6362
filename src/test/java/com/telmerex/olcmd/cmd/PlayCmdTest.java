/*
 * Drives a pushed play task end to end. The portal stub's push queue holds one song for
 * task.get_play, a broadcast asks the app to run that request, and the phone idles until
 * notification 9, the task's id, appears. The test then checks the next alarm, fires the
 * notification's intent and waits for content 600001. PlayingQueue.start runs first so the phone
 * and the 60 s media lengths are ready.
 */
package com.telmerex.olcmd.cmd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenberen.mengwen.testsupport.PhoneHost;
import com.google.gson.Gson;

import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.testsupport.PlayingQueue;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portalstub.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class PlayCmdTest {

	@Test
	public void pushedPlayCommandsNotificationPlaysTheSong() throws Exception {
		MusicPlayManager player = PlayingQueue.start();
		Application app = RuntimeEnvironment.getApplication();
		JSONObject song = new JSONObject().put("id", 9).put("title", "Listen").put("alertMessage", "Tap to play")
				.put("resId", 700001).put("song", "草原").put("singer", "巴特尔")
				.put("url", PortalServer.shared().root() + "/files/song/600001_128.mp3");
		// Gson reads JSON numbers into a Map as Double, so id 9 arrives as 9.0.
		Map<String, Object> pushed = new Gson().fromJson(song.toString(), Map.class);
		PortalServer.shared().pushQueue.put("task.get_play", Collections.singletonList(pushed));
		app.sendBroadcast(new Intent("com.fenberen.mengwen.olcmd.ExecuteReqReceiver").putExtra("reqName", "task.get_play"));

		final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		PhoneHost.idleUntil("the play command's notification", new PhoneHost.Check() {
			@Override
			public boolean done() {
				return shadowOf(manager).getNotification(9) != null;
			}
		});
		// the request was periodic: the next one is set one period after it
		long next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime;
		long period = PortalServer.shared().pushPeriodMinutes * 60 * 1000L;
		// Allows 60 s of slack around now plus one period; with a 30-minute period the alarm must
		// fall within a minute of now + 1,800,000 ms.
		assertTrue(Math.abs(next - System.currentTimeMillis() - period) < 60 * 1000L);
		shadowOf(manager).getNotification(9).contentIntent.send();
		// 600001 is the id in the pushed URL's file name, which awaitPlaying matches by URL
		// prefix.
		PlayingQueue.awaitPlaying(player, 600001);
	}
}
