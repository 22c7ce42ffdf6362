/*
 * Loads a three-song queue through PlayingQueue, shows PlayingInListFragment in a bare
 * FragmentActivity, and taps delete icons on its rows. It checks that the player's queue and the
 * fragment's playing_list rows shrink together. openPlayingList sets manager, and tearDown stops
 * that manager after each test.
 */
package com.fenberen.mengwen.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberen.mengwen.R;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.testsupport.PlayingQueue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The now-playing list, added to its host with no arguments as the home screen does: a row's
 * delete takes the song out of the queue.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayingListDeleteTest {
	private MusicPlayManager manager;

	@After
	public void tearDown() {
		manager.stopPlayMusic(true);
	}

	@Test
	public void deleteRemovesTheSongFromListAndQueue() throws Exception {
		LinearLayout rows = openPlayingList();
		assertEquals(3, rows.getChildCount());
		// Deletes the middle of three rows, so the song that was third moves up to index 1 in both
		// the queue and the list.
		rows.getChildAt(1).findViewById(R.id.imgdelete).performClick();
		// Runs what the click posted to the main looper before the queue and rows are read.
		shadowOf(Looper.getMainLooper()).idle();

		List<PlayModel> queue = manager.getPlayList();
		assertEquals(2, queue.size());
		assertEquals("母亲", queue.get(1).musicName);
		assertEquals(2, rows.getChildCount());
		assertEquals("母亲", ((TextView) rows.getChildAt(1).findViewById(R.id.txtsong)).getText().toString());
	}

	@Test
	public void deletingTheLastSongLeavesNoRow() throws Exception {
		LinearLayout rows = openPlayingList();
		// Always taps row 0, since the rows shift up after each delete; three rounds empty the
		// list.
		for (int left = 3; left > 0; left--) {
			rows.getChildAt(0).findViewById(R.id.imgdelete).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(0, manager.getPlayList().size());
		assertEquals(0, rows.getChildCount());
	}

	private LinearLayout openPlayingList() throws Exception {
		manager = PlayingQueue.start();
		PlayingQueue.playAll(manager);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		PlayingInListFragment fragment = new PlayingInListFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// commit only schedules the transaction; idling the main looper runs it, so getView is no
		// longer null.
		shadowOf(Looper.getMainLooper()).idle();
		return (LinearLayout) fragment.getView().findViewById(R.id.playing_list);
	}
}
