/*
 * Exercises the home screen's song-list pager through CommonData.RunToPlayListForRecommand, which
 * takes the home activity, a starting index and a list of SongForm entries. The tests check five
 * things: that play all queues the loaded rows in order, that moving to a second list clears
 * play_list_ll, and that a page change after a failed load still loads the new page. They also
 * check that a one-entry MusicLib_SongList opens its list on a tap, and that a row shows the
 * listen count the server reports.
 */
package com.fenberen.mengwen.ui.musiclib;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.fenberen.mengwen.ui.HomeMainAcitivity;
import com.fenberen.mengwen.util.CommonData;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.testsupport.PlayingQueue;
import com.telmerex.net.imusic.element.SongForm;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import portalstub.PortalServer;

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
		// Index 0 is the page shown first, and this pager holds only list 1005.
		CommonData.RunToPlayListForRecommand(home, 0, Arrays.asList(list));
		PhoneHost.idleUntil("the list's songs", new PhoneHost.Check() {
			public boolean done() {
				ViewGroup rows = (ViewGroup) home.findViewById(R.id.play_list_ll);
				// play_list_ll can be absent until the page inflates, so null counts as not ready;
				// three rows is this list's full size.
				return rows != null && rows.getChildCount() == 3;
			}
		});
		// imgplay is the play-all button on the open list.
		home.findViewById(R.id.imgplay).performClick();
		PlayingQueue.awaitPlaying(player, 600001);
		// The queue holds all three rows in order, so index 2 is the last song, 600006.
		assertEquals(3, player.getPlayList().size());
		assertEquals("600006", player.getPlayList().get(2).contentId);
	}

	@Test
	public void anEmptyListClearsThePreviousListsRows() throws Exception {
		PlayingQueue.start();
		final HomeMainAcitivity home = Robolectric.buildActivity(HomeMainAcitivity.class).setup().get();
		SongForm list = new SongForm();
		list.resid = 1005;
		list.songlistname = "草原精选";
		SongForm empty = new SongForm();
		empty.resid = 3644;
		empty.songlistname = "MV";
		// The second entry is the list the test expects to have no songs.
		CommonData.RunToPlayListForRecommand(home, 0, Arrays.asList(list, empty));
		PhoneHost.idleUntil("the list's songs", new PhoneHost.Check() {
			public boolean done() {
				ViewGroup rows = (ViewGroup) home.findViewById(R.id.play_list_ll);
				return rows != null && rows.getChildCount() == 3;
			}
		});
		((ViewPager) home.findViewById(R.id.playlist_viewpager)).setCurrentItem(1);
		// Zero rows proves the three rows of list 1005 were removed rather than left on screen.
		PhoneHost.idleUntil("the empty list's rows", new PhoneHost.Check() {
			public boolean done() {
				return ((ViewGroup) home.findViewById(R.id.play_list_ll)).getChildCount() == 0;
			}
		});
	}

	@Test
	public void aPageChangeAfterAFailedLoadLoadsTheNewPage() throws Exception {
		PlayingQueue.start();
		final HomeMainAcitivity home = Robolectric.buildActivity(HomeMainAcitivity.class).setup().get();
		SongForm first = new SongForm();
		first.resid = 1005;
		first.songlistname = "草原精选";
		SongForm gone = new SongForm();
		gone.resid = 999;
		gone.songlistname = "已下架";
		SongForm next = new SongForm();
		next.resid = 1001;
		next.songlistname = "新歌速递";
		// Starts at index 1, the entry with resid 999, whose load is expected to end on
		// loading_faile_ll.
		CommonData.RunToPlayListForRecommand(home, 1, Arrays.asList(first, gone, next));
		PhoneHost.idleUntil("the failure view", new PhoneHost.Check() {
			public boolean done() {
				View failed = home.findViewById(R.id.loading_faile_ll);
				return failed != null && failed.getVisibility() == View.VISIBLE;
			}
		});
		((ViewPager) home.findViewById(R.id.playlist_viewpager)).setCurrentItem(2);
		PhoneHost.idleUntil("the next list's songs", new PhoneHost.Check() {
			public boolean done() {
				// Four rows belong to list 1001; reaching them shows the earlier failure did not
				// block the next load.
				return ((ViewGroup) home.findViewById(R.id.play_list_ll)).getChildCount() == 4;
			}
		});
	}

	@Test
	public void aSongListPageOfOneEntryOpensIt() throws Exception {
		PlayingQueue.start();
		final HomeMainAcitivity home = Robolectric.buildActivity(HomeMainAcitivity.class).setup().get();
		SongForm list = new SongForm();
		list.resid = 1005;
		list.songlistname = "草原精选";
		MusicLib_SongList page = new MusicLib_SongList(home);
		// sfList is set directly, so the adapter has this single entry without a fetch.
		page.sfList = Collections.singletonList(list);
		ListView rows = (ListView) page.findViewById(R.id.listview_ranking);
		// Entries sit one position down in the ListView, as getView(at + 1) below also assumes, so
		// position 1 is the only entry.
		rows.performItemClick(null, 1, 1);
		PhoneHost.idleUntil("the list's songs", new PhoneHost.Check() {
			public boolean done() {
				ViewGroup songs = (ViewGroup) home.findViewById(R.id.play_list_ll);
				return songs != null && songs.getChildCount() == 3;
			}
		});
	}

	@Test
	public void aSongListRowShowsItsListenCount() throws Exception {
		PlayingQueue.start();
		// The server will report 7 listens for list 1005, and the row must show that number.
		PortalServer.shared().listenCounts.put("1005", 7);
		HomeMainAcitivity home = Robolectric.buildActivity(HomeMainAcitivity.class).setup().get();
		final MusicLib_SongList page = new MusicLib_SongList(home);
		// freshView starts the load of sfList; the wait then polls the field until it is
		// non-empty.
		page.getCallBackFresh().freshView();
		PhoneHost.idleUntil("the song lists", new PhoneHost.Check() {
			public boolean done() {
				return page.sfList != null && !page.sfList.isEmpty();
			}
		});
		int at = 0;
		// Finds the index of list 1005; if the entry is not there, the loop runs past the end and
		// get throws.
		while (page.sfList.get(at).resid != 1005) {
			at++;
		}
		ListView rows = (ListView) page.findViewById(R.id.listview_ranking);
		// getView is called directly with no recycled view, using the same offset of one as the
		// item click in the previous test.
		View row = rows.getAdapter().getView(at + 1, null, rows);
		assertEquals("草原精选", ((TextView) row.findViewById(R.id.content_title)).getText().toString());
		assertEquals("7", ((TextView) row.findViewById(R.id.txtlistencount)).getText().toString());
	}
}
