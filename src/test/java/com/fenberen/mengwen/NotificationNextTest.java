/*
 * Starts a queue through PlayingQueue, waits for the playback notification, inflates its
 * RemoteViews into real views and clicks the ib_next view, then waits for the second song in
 * PlayingQueue.SONGS to be playing.
 */
package com.fenberen.mengwen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.fenberen.mengwen.testsupport.PhoneHost;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.testsupport.PlayingQueue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The playback notification's next button: its broadcast reaches the application and playback moves on. */
@RunWith(RobolectricTestRunner.class)
public class NotificationNextTest {
	private MusicPlayManager manager;

	@After
	public void tearDown() {
		// Runs even when the test fails, so playback started here does not carry over into later
		// tests.
		manager.stopPlayMusic(true);
	}

	@Test
	public void nextButtonPlaysTheNextSong() throws Exception {
		manager = PlayingQueue.start();
		PlayingQueue.playAll(manager);
		PhoneHost.idle(300);

		Application app = RuntimeEnvironment.getApplication();
		NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
		// Exactly one notification is expected, so get(0) is the playback notification.
		assertEquals(1, notifications.size());
		// apply builds real views from the notification's RemoteViews inside the test application,
		// so performClick fires whatever pending intent the layout set on ib_next.
		notifications.get(0).contentView.apply(app, null).findViewById(R.id.ib_next).performClick();
		PlayingQueue.awaitPlaying(manager, PlayingQueue.SONGS[1]);
	}
}
