/*
 * Tests local music as the app reads it: rows in the database come back in pinyin order through
 * MusicInfoManager.getAllMusicInfo. The More tab's clear-cache item with its confirm dialog
 * removes the row whose file does not exist. A second test checks that LocalMusicAdapter hides the
 * HQ badge when it reuses an HQ song's row for a song without HQ. localMusic collects the names
 * from the list the manager hands to a main-looper Handler and waits until they arrive.
 */
package com.telmerex.imusic.model;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.fenberen.mengwen.ui.HomeMainAcitivity;
import com.fenberen.mengwen.ui.more.MoreMain;
import com.fenberen.mengwen.ui.my.LocalMusicAdapter;
import com.fenberen.mengwen.ui.my.testsupport.Screens;
import com.telmerex.globalLibrary.database.DefaultDAO;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Local music as the app reaches it: the local-music list holds the rows downloads write, in
 * pinyin order, and the More tab's "clear cache" drops the songs whose files are gone.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {
	private final List<String> names = new ArrayList<String>();

	@Test
	public void clearingTheCacheDropsLocalSongsWhoseFilesAreGone() throws Exception {
		Application app = PhoneHost.start();
		// Drops MusicInfoManager's static musicList so the list is read again from this test's
		// database.
		Screens.drop(MusicInfoManager.class, "musicList");
		// Only 草原 gets a real 1 KiB file; 骏马's path names a file that is never written.
		File kept = new File(app.getFilesDir(), "草原-巴特尔.mp3");
		FileOutputStream out = new FileOutputStream(kept);
		out.write(new byte[1024]);
		out.close();
		new DefaultDAO(app).insertList(Arrays.asList(row("骏马", "junma", new File(app.getFilesDir(), "骏马-巴特尔.mp3")), row("草原", "caoyuan", kept)));

		HomeMainAcitivity home = Robolectric.buildActivity(HomeMainAcitivity.class).setup().get();
		// Pinyin caoyuan sorts before junma, so 草原 comes first although it was inserted second.
		assertEquals(Arrays.asList("草原", "骏马"), localMusic(app));

		home.findViewById(R.id.more_btn).performClick();
		PhoneHost.idle(500);
		ViewGroup rows = (ViewGroup) Screens.find(home.findViewById(R.id.main_viewpager), MoreMain.class).findViewById(R.id.layout_more_item);
		((ViewGroup) rows.getChildAt(2)).getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_confirm).performClick();
		// After confirming, only the song whose file exists is left.
		assertEquals(Arrays.asList("草原"), localMusic(app));
	}

	@Test
	public void aReusedRowOfAnHqSongShowsNoHqBadgeForASongWithout() throws Exception {
		PhoneHost.start();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		PlayModel hq = new PlayModel();
		hq.musicName = "草原";
		hq.hasHQ = "1";
		PlayModel plain = new PlayModel();
		plain.musicName = "骏马";
		LocalMusicAdapter adapter = new LocalMusicAdapter(screen, 2);
		adapter.setData(Arrays.asList(hq, plain));
		ListView list = new ListView(screen);

		View row = adapter.getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.is_hq_img).getVisibility());
		// Passing the first row back as convertView makes the adapter reuse it, so the badge must
		// be set back to GONE for the plain song.
		row = adapter.getView(1, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.is_hq_img).getVisibility());
	}

	private MusicInfo row(String name, String pinyin, File file) {
		MusicInfo info = new MusicInfo();
		info.musicName = name;
		info.artist = "巴特尔";
		info.pinyin = pinyin;
		info.path = file.getPath();
		return info;
	}

	private List<String> localMusic(Application app) throws Exception {
		// Cleared so the wait below ends only on this call's result; an empty list from the
		// manager would never end it.
		names.clear();
		MusicInfoManager.getAllMusicInfo(app, false, new Handler(Looper.getMainLooper()) {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				for (MusicInfo info : (List<MusicInfo>) msg.obj) {
					names.add(info.musicName);
				}
			}
		});
		PhoneHost.idleUntil("the local music list", new PhoneHost.Check() {
			public boolean done() {
				return !names.isEmpty();
			}
		});
		return names;
	}
}
