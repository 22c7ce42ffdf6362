/*
 * Checks the desktop lyric with a queue playing and the desktop lyric setting on. Stopping the
 * home screen while the process is reported as cached starts DeskLrcService, whose current line
 * appears as a notification's text. Bringing the screen back with foreground importance makes the
 * service stop itself, and destroying it removes the line. importance() sets the process list the
 * shadow ActivityManager reports, and shownLine returns the text of the first notification that
 * has one.
 */
package com.telmerex.imusic.service;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenberen.mengwen.testsupport.PhoneHost;
import com.fenberen.mengwen.ui.HomeMainAcitivity;
import com.telmerex.imusic.service.testsupport.PlayingQueue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The desktop lyric: shown while the app is in the background with the setting on, gone when it comes back. */
@RunWith(RobolectricTestRunner.class)
public class DesktopLyricTest {
	private MusicPlayManager manager;

	@After
	public void tearDown() {
		manager.stopPlayMusic(true);
	}

	@Test
	public void lyricLineShowsInTheBackgroundOnly() throws Exception {
		manager = PlayingQueue.start();
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<HomeMainAcitivity> home = Robolectric.buildActivity(HomeMainAcitivity.class).setup();
		PlayingQueue.playAll(manager);
		SettingManager.getInstance().setDesktopLrcOpenCheck(app, true);

		// Set before the screen stops, so anything the app reads while stopping already reports it
		// as cached.
		importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
		home.pause().stop();
		// Other services may have been started earlier, so intents are skipped until
		// DeskLrcService's.
		Intent started = shadowOf(app).getNextStartedService();
		while (!DeskLrcService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app).getNextStartedService();
		}
		// Robolectric only records started services, so the service is built from the captured
		// intent and created by hand.
		ServiceController<DeskLrcService> service = Robolectric.buildService(DeskLrcService.class, started).create();
		// 辽阔的草原 is the line due 2 s into the playing song.
		PhoneHost.idleUntil("the lyric line at 2 s", new PhoneHost.Check() {
			public boolean done() {
				return "辽阔的草原".equals(shownLine());
			}
		});

		importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		home.restart().resume();
		// Lets 1100 ms pass after the screen is back before checking that the service stopped
		// itself.
		PhoneHost.idle(1100);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		// Once the service is destroyed, no notification carries a text.
		assertNull(shownLine());
	}

	private void importance(int importance) {
		Application app = RuntimeEnvironment.getApplication();
		// Only the app's package name and the importance set below are filled in.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = importance;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
	}

	private String shownLine() {
		Context app = RuntimeEnvironment.getApplication();
		for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
			if (text != null) {
				return text.toString();
			}
		}
		return null;
	}
}
