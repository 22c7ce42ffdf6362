/*
 * Drives the add-to-playlist flow against the portal stub. A registered, logged-in user opens the
 * playlist menu through PlaylistUtil.getPlaylist on the listen history screen, taps its last item,
 * names the new playlist and confirms. The stub's list of the user's playlists is polled until it
 * holds one playlist with one song and a new toast has appeared. The test then checks the
 * playlist's name and the song's content id.
 */
package com.fenberen.mengwen.ui.my;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.login.testsupport.Account;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.fenberen.mengwen.ui.my.testsupport.Screens;
import com.fenberen.mengwen.util.PlaylistUtil;
import com.telmerex.imusic.model.PlayModel;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portalstub.PortalServer;

/** "Add to playlist" on a song: a new online playlist is created and the song is added to it. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistCreateTest {
	private static final String PHONE = "13900001202";

	@Test
	public void createsAPlaylistAndAddsTheSong() throws Exception {
		PhoneHost.start();
		Account.register(PHONE, "list1202");
		Account.login(PHONE, "list1202");
		// This list is read once, before the flow starts; the wait below keeps polling this same
		// list object.
		final List<PortalServer.Playlist> onServer = Account.portal().users.get(PHONE).playlists;
		final ListenHistoryActivity screen = Robolectric.buildActivity(ListenHistoryActivity.class).setup().get();
		PlayModel song = new PlayModel();
		song.contentId = "600001";
		song.resID = 700001;
		song.musicName = "草原";
		song.songerName = "巴特尔";

		PlaylistUtil.getPlaylist(screen, Arrays.asList(song));
		PhoneHost.idleUntil("the playlist menu", new PhoneHost.Check() {
			@Override
			public boolean done() {
				return screen.isMenuOpen();
			}
		});
		ViewGroup items = (ViewGroup) screen.findViewById(R.id.cr_menu_item);
		// Screens.tap sends a touch-down and a touch-up rather than a click. The last menu entry
		// is the one this test expects to open the naming dialog.
		Screens.tap(items.getChildAt(items.getChildCount() - 1));
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.playlist_input_txt)).setText("旅途");
		// Counting toasts before confirming lets the wait tell a new toast from any shown earlier.
		final int toasts = ShadowToast.shownToastCount();
		name.findViewById(R.id.dialog_manager_ok).performClick();
		PhoneHost.idleUntil("the song in the new playlist and its toast", new PhoneHost.Check() {
			@Override
			public boolean done() {
				// All three must hold at once: exactly one playlist, exactly one song in it, and
				// more toasts than were counted before confirming.
				return onServer.size() == 1 && onServer.get(0).songs.size() == 1 && ShadowToast.shownToastCount() > toasts;
			}
		});
		assertEquals("旅途", onServer.get(0).name);
		assertEquals("600001", onServer.get(0).songs.get(0));
	}
}
