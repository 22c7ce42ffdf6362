/*
 * Finds the LockService intent the application started, creates the service from it, starts a play
 * queue, broadcasts ACTION_SCREEN_OFF and requires the next started activity to be LockActivity,
 * then checks the song name and singer that activity shows.
 */
package com.fenberen.mengwen.lockScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenberen.mengwen.R;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.testsupport.PlayingQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lock screen: the service the application starts opens it when the screen goes off during play. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	private MusicPlayManager manager;

	@After
	public void tearDown() {
		manager.stopPlayMusic(true);
	}

	@Test
	public void screenOffWhilePlayingOpensTheLockScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent service = shadowOf(app).getNextStartedService();
		// getNextStartedService removes one intent per call, so other services the application
		// started are skipped; null means the queue ran out.
		while (service != null && !LockService.class.getName().equals(service.getComponent().getClassName())) {
			service = shadowOf(app).getNextStartedService();
		}
		assertNotNull("the application starts no LockService", service);
		manager = PlayingQueue.start();
		// Only onCreate runs here; it happens after the manager exists and before playback, and
		// the broadcast below relies on what it set up.
		Robolectric.buildService(LockService.class, service).create();
		PlayingQueue.playAll(manager);

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Broadcast receivers run on the main looper, so it must be idled before looking for the
		// started activity.
		shadowOf(Looper.getMainLooper()).idle();

		Intent lock = shadowOf(app).getNextStartedActivity();
		assertNotNull("no lock screen opened", lock);
		assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
		LockActivity activity = Robolectric.buildActivity(LockActivity.class, lock).setup().get();
		assertEquals("草原", ((TextView) activity.findViewById(R.id.lock_song_name)).getText().toString());
		assertEquals("巴特尔", ((TextView) activity.findViewById(R.id.lock_songer)).getText().toString());
	}
}
