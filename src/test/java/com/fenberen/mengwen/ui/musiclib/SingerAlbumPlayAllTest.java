/*
 * Walks four screens in turn: MusicLib_Singer, MusicLib_Singer_List, MusicLib_Singer_Details and
 * MusicLib_Album_Details. After the first, each is built with Robolectric from the Intent the
 * previous screen started. Each list is awaited through awaitChildren before it is clicked. The
 * play-all button then fills the MusicPlayManager queue, which is checked by the first playing id,
 * a size of two and the second id. Finally, a PlayerActivity built afterwards must show the first
 * song's title.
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
import com.fenberen.mengwen.ui.adapter.AlbumListHorizontalLayout;
import com.fenberen.mengwen.ui.my.testsupport.Screens;
import com.fenberen.mengwen.ui.player.PlayerActivity;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.testsupport.PlayingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Singer tab -> singer list -> singer -> album page -> album -> "play all" queues the album; the player shows it. */
@RunWith(RobolectricTestRunner.class)
public class SingerAlbumPlayAllTest {

	@Test
	public void albumOfASingerPlaysAll() throws Exception {
		MusicPlayManager player = PlayingQueue.start();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The catalog is a grid of rows; the first cell of the first row opens a singer list.
		final ViewGroup catalog = (ViewGroup) new MusicLib_Singer(host).findViewById(R.id.layout_singer);
		awaitChildren("the singer categories", catalog);
		((ViewGroup) catalog.getChildAt(0)).getChildAt(0).performClick();

		MusicLib_Singer_List singers = Robolectric.buildActivity(MusicLib_Singer_List.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		ViewGroup rows = (ViewGroup) singers.findViewById(R.id.layout_container);
		awaitChildren("the singers", rows);
		// Each singer row holds its own clickable area; layout_singerA is the one tapped in the
		// first row.
		rows.getChildAt(0).findViewById(R.id.layout_singerA).performClick();

		MusicLib_Singer_Details singer = Robolectric.buildActivity(MusicLib_Singer_Details.class,
				shadowOf(singers).getNextStartedActivity()).setup().get();
		// Switches the singer page to its album tab before the album list is looked up inside
		// verViewPager.
		singer.findViewById(R.id.layout_album).performClick();
		// Screens.find returns the first AlbumListHorizontalLayout below the pager, and its
		// children are album cells.
		ViewGroup albums = (ViewGroup) Screens.find(singer.findViewById(R.id.verViewPager), AlbumListHorizontalLayout.class);
		awaitChildren("the singer's albums", albums);
		albums.getChildAt(0).performClick();

		// The album cell starts the next screen from the singer activity, so that shadow holds the
		// Intent.
		Intent open = shadowOf(singer).getNextStartedActivity();
		MusicLib_Album_Details album = Robolectric.buildActivity(MusicLib_Album_Details.class, open).setup().get();
		awaitChildren("the album's songs", (ViewGroup) album.findViewById(R.id.layout_container));
		album.findViewById(R.id.imageview_playall).performClick();
		PlayingQueue.awaitPlaying(player, 600001);
		// This album has two songs, so a queue of two with 600002 second shows the whole album was
		// queued, not just one song.
		assertEquals(2, player.getPlayList().size());
		assertEquals("600002", player.getPlayList().get(1).contentId);
		// Built with no Intent after playback has started; the check requires the title somewhere
		// in its window.
		PlayerActivity screen = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		assertTrue(Screens.hasText(screen.getWindow().getDecorView(), "草原"));
	}

	/**
	 * Waits until the group has at least one child; what labels the wait in PhoneHost.idleUntil.
	 */
	private static void awaitChildren(String what, final ViewGroup group) throws Exception {
		PhoneHost.idleUntil(what, new PhoneHost.Check() {
			public boolean done() {
				return group.getChildCount() > 0;
			}
		});
	}
}
