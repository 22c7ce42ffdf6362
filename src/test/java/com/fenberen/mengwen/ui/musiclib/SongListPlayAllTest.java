package com.fenberen.mengwen.ui.musiclib;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.fenberen.mengwen.ui.HomeMainAcitivity;
import com.fenberen.mengwen.util.CommonData;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.testsupport.PlayingQueue;
import com.telmerex.net.imusic.element.SongForm;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A song list opened on home (PlayListActivity): "play all" puts its songs in the play queue. */
@RunWith(RobolectricTestRunner.class)
public class SongListPlayAllTest {

	@Test
	public void playAllFillsTheQueue() throws Exception {
		MusicPlayManager player = PlayingQueue.start();
		final HomeMainAcitivity home = Robolectric.buildActivity(HomeMainAcitivity.class).setup().get();
		SongForm list = new SongForm();
		list.resid = 1005;
		list.songlistname = "草原精选";
		CommonData.RunToPlayListForRecommand(home, 0, Arrays.asList(list));
		PhoneHost.idleUntil("the list's songs", new PhoneHost.Check() {
			public boolean done() {
				ViewGroup rows = (ViewGroup) home.findViewById(R.id.play_list_ll);
				return rows != null && rows.getChildCount() == 3;
			}
		});
		home.findViewById(R.id.imgplay).performClick();
		PlayingQueue.awaitPlaying(player, 600001);
		assertEquals(3, player.getPlayList().size());
		assertEquals("600006", player.getPlayList().get(2).contentId);
	}
}
