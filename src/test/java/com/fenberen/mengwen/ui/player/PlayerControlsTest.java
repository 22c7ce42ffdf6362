/*
 * Exercises the player screen's next and mode buttons against a queue started by PlayingQueue. One
 * test presses next and waits for the second song. It then presses mode three times, checking
 * after each press that both the manager's mode and the button's drawable move from random to
 * single to list. The other test builds two player screens, destroys the earlier one, and checks
 * that next still works on the later one. The manager is kept in a field so tearDown can stop
 * playback after either test.
 */
package com.fenberen.mengwen.ui.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.testsupport.PlayingQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The player screen as the mini player's cover opens it: next plays the next song; mode cycles. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {
	private MusicPlayManager manager;

	@After
	public void tearDown() {
		manager.stopPlayMusic(true);
	}

	@Test
	public void nextPlaysTheNextSongAndModeCyclesListRandomSingle() throws Exception {
		manager = PlayingQueue.start();
		PlayingQueue.playAll(manager);
		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();

		activity.findViewById(R.id.player_next_btn).performClick();
		PlayingQueue.awaitPlaying(manager, PlayingQueue.SONGS[1]);

		ImageView mode = (ImageView) activity.findViewById(R.id.player_mode_btn);
		// modes[i] and icons[i] form pairs: after press i the manager must report modes[i] and the
		// button must show icons[i]. The third press returns to list mode, so the cycle ends where
		// it started.
		int[] modes = { MusicPlayManager.PLAY_MODE_RANDOM, MusicPlayManager.PLAY_MODE_SINGLE, MusicPlayManager.PLAY_MODE_LIST };
		int[] icons = { R.drawable.player_mode_random_selector, R.drawable.player_mode_single_selector,
				R.drawable.player_mode_list_selector };
		for (int i = 0; i < modes.length; i++) {
			// Each press comes after 600 ms of idling, so work left over from the previous step
			// has run first.
			PhoneHost.idle(600);
			mode.performClick();
			assertEquals(modes[i], manager.getPlayMode());
			assertEquals(icons[i], shadowOf(mode.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void nextStillWorksAfterAnEarlierPlayerScreenIsDestroyed() throws Exception {
		manager = PlayingQueue.start();
		PlayingQueue.playAll(manager);
		ActivityController<PlayerActivity> earlier = Robolectric.buildActivity(PlayerActivity.class).setup();
		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		// The earlier screen is destroyed only after the later one is set up, so whatever it tears
		// down on destroy must not break the later screen's next button.
		earlier.pause().stop().destroy();

		activity.findViewById(R.id.player_next_btn).performClick();
		PlayingQueue.awaitPlaying(manager, PlayingQueue.SONGS[1]);
	}
}
