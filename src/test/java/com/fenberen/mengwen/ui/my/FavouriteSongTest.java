package com.fenberen.mengwen.ui.my;

import static com.fenberen.mengwen.ui.my.testsupport.Screens.hasText;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.login.testsupport.Account;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.fenberen.mengwen.util.FavoriteUtil;
import com.telmerex.imusic.model.PlayModel;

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
	private final int[] answers = new int[1];

	@Test
	public void favouriteThenUnfavouriteOnTheServer() throws Exception {
		PhoneHost.start();
		Account.register(PHONE, "fav1201");
		Account.login(PHONE, "fav1201");
		final List<Map<String, String>> onServer = Account.portal().users.get(PHONE).favourites;
		ActivityController<FavouriteActivity> controller = Robolectric.buildActivity(FavouriteActivity.class).setup();
		FavouriteActivity page = controller.get();
		PhoneHost.settle();
		PlayModel song = new PlayModel();
		song.contentId = "600003";
		song.resID = 700003;
		song.musicName = "母亲";
		song.songerName = "乌兰";

		FavoriteUtil.favoriteSong(page, song, listener);
		awaitAnswer(1);
		assertEquals(1, onServer.size());
		assertEquals("700003", onServer.get(0).get("mdmcMusicId"));
		controller.pause().resume();
		final View rows = page.findViewById(R.id.ll_listen_history_container);
		PhoneHost.idleUntil("the song on the favourites screen", new PhoneHost.Check() {
			@Override
			public boolean done() {
				return hasText(rows, "母亲");
			}
		});

		FavoriteUtil.deleteFavoriteSong(page, song, listener);
		awaitAnswer(2);
		assertEquals(0, onServer.size());
	}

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

	private void awaitAnswer(final int count) throws Exception {
		PhoneHost.idleUntil("the portal's answer", new PhoneHost.Check() {
			@Override
			public boolean done() {
				return answers[0] == count;
			}
		});
	}
}
