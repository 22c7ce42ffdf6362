/*
 * Registers and logs in a user on the stub portal, opens a recommended song list on
 * HomeMainAcitivity, and follows its choose button into BatchChooseSongsActivity. There it checks
 * the first and third songs and adds them, through the menu's last item, to a new playlist named
 * in a dialog. It then polls the portal's record of the user until one playlist with both songs
 * exists.
 */
package com.fenberen.mengwen.ui.musiclib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.login.testsupport.Account;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.fenberen.mengwen.ui.BatchChooseSongsActivity;
import com.fenberen.mengwen.ui.HomeMainAcitivity;
import com.fenberen.mengwen.ui.groupitem.BatchSongList_Ctrl;
import com.fenberen.mengwen.ui.my.testsupport.Screens;
import com.fenberen.mengwen.util.CommonData;
import com.telmerex.net.imusic.element.SongForm;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import portalstub.PortalServer;

/** A song list's batch choose: two songs checked and added to a new online playlist. */
@RunWith(RobolectricTestRunner.class)
public class BatchAddToPlaylistTest {
	private static final String PHONE = "13900001601";

	@Test
	public void twoCheckedSongsGoToAPlaylist() throws Exception {
		PhoneHost.start();
		// The same phone and password are used for both calls, so the login uses the account just
		// created.
		Account.register(PHONE, "batch1601");
		Account.login(PHONE, "batch1601");
		// The portal's list for this user is read again inside the checks below, so a playlist the
		// app creates later is seen through it.
		final List<PortalServer.Playlist> onServer = Account.portal().users.get(PHONE).playlists;
		final HomeMainAcitivity home = Robolectric.buildActivity(HomeMainAcitivity.class).setup().get();
		SongForm list = new SongForm();
		// Only resid and songlistname are set; this is the list that RunToPlayListForRecommand
		// opens at index 0.
		list.resid = 1005;
		list.songlistname = "草原精选";
		CommonData.RunToPlayListForRecommand(home, 0, Arrays.asList(list));
		// The song rows are added later; three rows means the list's songs are in.
		PhoneHost.idleUntil("the list's songs", new PhoneHost.Check() {
			public boolean done() {
				ViewGroup rows = (ViewGroup) home.findViewById(R.id.play_list_ll);
				return rows != null && rows.getChildCount() == 3;
			}
		});
		home.findViewById(R.id.linchoose).performClick();

		// Built from the intent the choose button started on home.
		final BatchChooseSongsActivity batch = Robolectric.buildActivity(BatchChooseSongsActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ViewGroup rows = (ViewGroup) batch.findViewById(R.id.lincontainer);
		((BatchSongList_Ctrl) rows.getChildAt(0)).rbtncheck.performClick();
		((BatchSongList_Ctrl) rows.getChildAt(2)).rbtncheck.performClick();
		// Rows 0 and 2 are checked just above, so two songs go to the add menu.
		batch.findViewById(R.id.btnaddto).performClick();
		PhoneHost.idleUntil("the playlist menu", new PhoneHost.Check() {
			public boolean done() {
				return batch.isMenuOpen();
			}
		});
		ViewGroup items = (ViewGroup) batch.findViewById(R.id.cr_menu_item);
		// The last menu entry opens the naming dialog that is read next.
		Screens.tap(items.getChildAt(items.getChildCount() - 1));
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.playlist_input_txt)).setText("精选");
		name.findViewById(R.id.dialog_manager_ok).performClick();
		PhoneHost.idleUntil("the songs in the new playlist", new PhoneHost.Check() {
			public boolean done() {
				return onServer.size() == 1 && onServer.get(0).songs.size() == 2;
			}
		});
		// The ids of the first and third songs, in row order.
		assertEquals(Arrays.asList("600001", "600006"), onServer.get(0).songs);
	}
}
