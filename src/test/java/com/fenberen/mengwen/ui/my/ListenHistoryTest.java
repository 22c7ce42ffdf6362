/*
 * Checks, under Robolectric, that a song played through the shared player shows up on the listen
 * history screen. The test builds a one-song queue, hands it to the player and idles until the
 * player reports it has started. Only then does it build the history activity and poll its row
 * container for a label with the song's name. Stopping the player at the end leaves it idle for
 * later tests.
 */
package com.fenberen.mengwen.ui.my;

import static com.fenberen.mengwen.ui.my.testsupport.Screens.hasText;

import android.app.Application;
import android.view.View;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.music.Status;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A song played from a list shows on the listen history screen the Mine tab opens. */
@RunWith(RobolectricTestRunner.class)
public class ListenHistoryTest {

	@Test
	public void playedSongShowsInTheHistory() throws Exception {
		Application app = PhoneHost.start();
		final MusicPlayManager player = MusicPlayManager.getInstance(app);
		PlayModel song = new PlayModel();
		song.contentId = "600002";
		song.resID = 700002;
		song.musicName = "骏马";
		song.songerName = "巴特尔";
		song.isPlaying = true;
		List<PlayModel> list = new ArrayList<PlayModel>();
		list.add(song);
		player.playAll(list, true);
		// The wait ensures the history is read only after playback has really begun, not just been
		// requested.
		PhoneHost.idleUntil("playing", new PhoneHost.Check() {
			@Override
			public boolean done() {
				return player.getPlayStatus() == Status.started;
			}
		});

		ListenHistoryActivity history = Robolectric.buildActivity(ListenHistoryActivity.class).setup().get();
		final View rows = history.findViewById(R.id.ll_listen_history_container);
		PhoneHost.idleUntil("the song in the history", new PhoneHost.Check() {
			@Override
			public boolean done() {
				// hasText removes line breaks before comparing, so a vertical label that puts one
				// character per line still matches 骏马.
				return hasText(rows, "骏马");
			}
		});
		player.stopPlayMusic(true);
	}
}
