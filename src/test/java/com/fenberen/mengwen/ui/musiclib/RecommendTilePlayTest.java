/*
 * Builds MusicLib_Main in a bare host Activity and waits for exactly three catalog tiles. It
 * checks that the ad area holds a Ctrl_Myad and that the first tile shows the expected title, then
 * clicks that tile. The started Intent must target MusicLib_Common_List. That screen is built from
 * it, and once three song rows exist the second is tapped and the player is awaited on 600005.
 */
package com.fenberen.mengwen.ui.musiclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.fenberen.mengwen.ui.groupitem.Ctrl_Myad;
import com.fenberen.mengwen.ui.my.testsupport.Screens;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.testsupport.PlayingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Recommend page: banner and tiles from query_recommend; a tile (MusicLib_Common_List) -> tapping a song plays it. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTilePlayTest {

	@Test
	public void songOfARecommendedTilePlays() throws Exception {
		MusicPlayManager player = PlayingQueue.start();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final MusicLib_Main recommend = new MusicLib_Main(host);
		final ViewGroup tiles = (ViewGroup) recommend.findViewById(R.id.layout_catalog);
		PhoneHost.idleUntil("the recommended tiles", new PhoneHost.Check() {
			public boolean done() {
				// Exact count: an answer with more or fewer tiles never satisfies this wait.
				return tiles.getChildCount() == 3;
			}
		});
		// Screens.find searches below the ad layout for a view of that class; null means no banner
		// was built.
		assertTrue(Screens.find(recommend.findViewById(R.id.layout_AD), Ctrl_Myad.class) != null);
		assertTrue(Screens.hasText(tiles.getChildAt(0), "新歌速递"));
		tiles.getChildAt(0).performClick();
		Intent intent = shadowOf(host).getNextStartedActivity();
		// Checked before building, so a wrong target fails here rather than inside the next
		// screen's setup.
		assertEquals(MusicLib_Common_List.class.getName(), intent.getComponent().getClassName());

		MusicLib_Common_List list = Robolectric.buildActivity(MusicLib_Common_List.class, intent).setup().get();
		final ViewGroup songs = (ViewGroup) list.findViewById(R.id.layout_container);
		PhoneHost.idleUntil("the tile's songs", new PhoneHost.Check() {
			public boolean done() {
				return songs.getChildCount() == 3;
			}
		});
		// Index 1 is the second of the three rows.
		songs.getChildAt(1).performClick();
		PlayingQueue.awaitPlaying(player, 600005);
	}
}
