/*
 * Starts a player through PlayingQueue and builds MusicLib_Classify as a view on a bare Activity.
 * It taps the first category tile and follows the started intent into MusicLib_Classify_Details.
 * It then taps the third song row and waits until the player reaches song 600003.
 */
package com.fenberen.mengwen.ui.musiclib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.testsupport.PlayingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Classify page -> a category (MusicLib_Classify_Details) -> tapping its third song plays it. */
@RunWith(RobolectricTestRunner.class)
public class ClassifyPlayTest {

	@Test
	public void songOfACategoryPlays() throws Exception {
		MusicPlayManager player = PlayingQueue.start();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Created directly on a plain host Activity rather than inside the home screen's pager.
		final MusicLib_Classify classify = new MusicLib_Classify(host);
		final ViewGroup grid = (ViewGroup) classify.findViewById(R.id.layout_classify);
		// Tiles are added later, so the grid is polled until it has any child.
		PhoneHost.idleUntil("the category tiles", new PhoneHost.Check() {
			public boolean done() {
				return grid.getChildCount() > 0;
			}
		});
		((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
		// A tile click starts the details activity rather than changing this view.
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(MusicLib_Classify_Details.class.getName(), intent.getComponent().getClassName());

		MusicLib_Classify_Details category = Robolectric.buildActivity(MusicLib_Classify_Details.class, intent).setup().get();
		final ViewGroup songs = (ViewGroup) category.findViewById(R.id.layout_container);
		// The details screen adds its songs later; three rows means all of them are there.
		PhoneHost.idleUntil("the category's songs", new PhoneHost.Check() {
			public boolean done() {
				return songs.getChildCount() == 3;
			}
		});
		// Index 2 is the third song row.
		songs.getChildAt(2).performClick();
		PlayingQueue.awaitPlaying(player, 600003);
	}
}
