/*
 * Runs the player page with the queue from PlayingQueue playing and waits until the lyric view
 * holds the first song's lyric. It then fills the lyric search dialog with a song and singer name,
 * confirms it, and checks that the same view's parser now holds a line of the found lyric.
 * tearDown stops playback so the shared manager is idle for the next test.
 */
package com.telmerex.imusic.controller.playerpage;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.fenberen.mengwen.ui.player.PlayerActivity;
import com.fenberen.mengwen.view.lrc.ScrollLyricView;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.testsupport.PlayingQueue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The lyric page's search: the lyric the portal finds is shown on the page at once. */
@RunWith(RobolectricTestRunner.class)
public class LyricSearchTest {
	private MusicPlayManager manager;

	@After
	public void tearDown() {
		manager.stopPlayMusic(true);
	}

	@Test
	public void searchedLyricFillsTheLyricPage() throws Exception {
		manager = PlayingQueue.start();
		PlayingQueue.playAll(manager);
		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		ScrollLyricView lyricView = (ScrollLyricView) activity.findViewById(R.id.player_page_right_lyricView);
		// Lets 2000 ms pass so the playing song's lyric loads first; the search must then replace
		// it.
		PhoneHost.idle(2000);
		assertTrue(lyricView.getLyricParser().getAllLyric().contains("辽阔的草原"));

		activity.findViewById(R.id.player_lyricSearch_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtMusicName)).setText("月亮");
		((EditText) dialog.findViewById(R.id.edtSingerName)).setText("乌兰");
		// Confirming the dialog starts the search with the two names typed above.
		dialog.findViewById(R.id.dialog_manager_ok).performClick();

		// Again lets 2000 ms pass for the search answer before the view's lines are read.
		PhoneHost.idle(2000);
		List<String> lines = lyricView.getLyricParser().getAllLyric();
		assertTrue(lines.toString(), lines.contains("月亮升起来"));
	}
}
