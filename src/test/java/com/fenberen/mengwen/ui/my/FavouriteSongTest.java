/*
 * Signed-in favourites scenarios. Each test registers and logs in an account, then calls
 * FavoriteUtil with the shared listener, which counts successes in answers[0] and fails the test
 * on any refusal. awaitAnswer waits for that running total, so the expected number rises by one
 * per call within a test. Results are checked in three places: the portal's per-user favourites
 * list, the FavouriteActivity rows after a pause and resume, and the play queue after a tap. A
 * last test deletes through MusicEditFragment.
 */
package com.fenberen.mengwen.ui.my;

import static com.fenberen.mengwen.ui.my.testsupport.Screens.hasText;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.login.testsupport.Account;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.fenberen.mengwen.util.FavoriteUtil;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A signed-in user favourites a song, sees it on the favourites screen, and unfavourites it. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteSongTest {
	private static final String PHONE = "13900001201";
	/**
	 * A one-element array so the anonymous listener can increment it; JUnit makes a new instance
	 * per test, so each test starts at zero.
	 */
	private final int[] answers = new int[1];

	@Test
	public void favouriteThenUnfavouriteOnTheServer() throws Exception {
		PhoneHost.start();
		Account.register(PHONE, "fav1201");
		Account.login(PHONE, "fav1201");
		// Kept and read after each call; the assertions rely on it showing later changes.
		final List<Map<String, String>> onServer = Account.portal().users.get(PHONE).favourites;
		ActivityController<FavouriteActivity> controller = Robolectric.buildActivity(FavouriteActivity.class).setup();
		FavouriteActivity page = controller.get();
		// Lets the screen's first load finish before any favourite changes.
		PhoneHost.settle();
		PlayModel song = new PlayModel();
		song.contentId = "600003";
		song.resID = 700003;
		song.musicName = "母亲";
		song.songerName = "乌兰";

		// The first success makes the total 1, and the server must then hold the song under its
		// resID as mdmcMusicId.
		FavoriteUtil.favoriteSong(page, song, listener);
		awaitAnswer(1);
		assertEquals(1, onServer.size());
		assertEquals("700003", onServer.get(0).get("mdmcMusicId"));
		// Pause and resume bring the screen back so the new favourite can appear among its rows.
		controller.pause().resume();
		final View rows = page.findViewById(R.id.ll_listen_history_container);
		PhoneHost.idleUntil("the song on the favourites screen", new PhoneHost.Check() {
			@Override
			public boolean done() {
				return hasText(rows, "母亲");
			}
		});

		// The second success in this test, after which the server list must be empty.
		FavoriteUtil.deleteFavoriteSong(page, song, listener);
		awaitAnswer(2);
		assertEquals(0, onServer.size());
	}

	@Test
	public void aTapAfterTheListGrowsShorterPlaysTheTappedSong() throws Exception {
		Application app = PhoneHost.start();
		Account.register("13900001203", "fav1203");
		Account.login("13900001203", "fav1203");
		ActivityController<FavouriteActivity> controller = Robolectric.buildActivity(FavouriteActivity.class).setup();
		FavouriteActivity page = controller.get();
		PhoneHost.settle();
		List<PlayModel> songs = Arrays.asList(song("600001", 700001, "草原"), song("600002", 700002, "骏马"), song("600003", 700003, "母亲"));
		for (int i = 0; i < songs.size(); i++) {
			FavoriteUtil.favoriteSong(page, songs.get(i), listener);
			awaitAnswer(i + 1);
		}
		controller.pause().resume();
		final ViewGroup rows = (ViewGroup) page.findViewById(R.id.ll_listen_history_container);
		awaitRows(rows, 3);
		// Taps the third row while three exist, before the list shrinks.
		rows.getChildAt(2).performClick();

		// Removes the first two songs in one call; that is the fourth success, after three adds.
		FavoriteUtil.batchDeleteFavoriteSong(page, songs.subList(0, 2), listener);
		awaitAnswer(4);
		controller.pause().resume();
		awaitRows(rows, 1);
		// With one row left, the tap must queue that row's song, 600003, alone.
		rows.getChildAt(0).performClick();
		MusicPlayManager player = MusicPlayManager.getInstance(app);
		assertEquals(1, player.getPlayList().size());
		assertEquals("600003", player.getPlayList().get(0).contentId);
		player.stopPlayMusic(true);
	}

	@Test
	public void clearOnTheFavouritesEditScreenRemovesTheSelectedSongs() throws Exception {
		PhoneHost.start();
		Account.register("13900001204", "fav1204");
		Account.login("13900001204", "fav1204");
		List<Map<String, String>> onServer = Account.portal().users.get("13900001204").favourites;
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<PlayModel> songs = new ArrayList<PlayModel>(Arrays.asList(song("600001", 700001, "草原"), song("600002", 700002, "骏马")));
		for (int i = 0; i < songs.size(); i++) {
			FavoriteUtil.favoriteSong(host, songs.get(i), listener);
			awaitAnswer(i + 1);
		}
		Bundle bundle = new Bundle();
		// The edit screen takes its songs and mode from the Bundle extra, and both favourited
		// songs are passed.
		bundle.putSerializable("Playlist", songs);
		bundle.putInt("Type", 2);
		MusicEditFragment edit = Robolectric.buildActivity(MusicEditFragment.class, new Intent().putExtra("Bundle", bundle)).setup().get();

		edit.findViewById(R.id.music_edit_all_icon).performClick();
		// Select all, then delete; the screen finishing ends the wait, after which the server list
		// must be empty.
		edit.findViewById(R.id.bottom_del).performClick();
		PhoneHost.idleUntil("the edit screen closed", new PhoneHost.Check() {
			@Override
			public boolean done() {
				return edit.isFinishing();
			}
		});
		assertEquals(0, onServer.size());
	}

	/**
	 * Builds a song with no singer name, which is enough for favouriting and row display here.
	 */
	private static PlayModel song(String contentId, long resId, String name) {
		PlayModel song = new PlayModel();
		song.contentId = contentId;
		song.resID = resId;
		song.musicName = name;
		return song;
	}

	/**
	 * Exact count, so the wait stays unmet until the rows match after a reload.
	 */
	private static void awaitRows(final ViewGroup rows, final int count) throws Exception {
		PhoneHost.idleUntil(count + " favourite rows", new PhoneHost.Check() {
			@Override
			public boolean done() {
				return rows.getChildCount() == count;
			}
		});
	}

	/**
	 * Shared by every call in a test; onFail turns a server refusal into an AssertionError.
	 */
	private final FavoriteUtil.ResultListener listener = new FavoriteUtil.ResultListener() {
		@Override
		public void onSuccess() {
			answers[0]++;
		}

		@Override
		public void onFail(String msg) {
			throw new AssertionError("refused: " + msg);
		}
	};

	/**
	 * Waits for the exact running total, so a missing success leaves the wait unmet.
	 */
	private void awaitAnswer(final int count) throws Exception {
		PhoneHost.idleUntil("the portal's answer", new PhoneHost.Check() {
			@Override
			public boolean done() {
				return answers[0] == count;
			}
		});
	}
}
