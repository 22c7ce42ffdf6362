/*
 * Follows a search from typed keyword to playback. The search panel, hosted by a bare activity,
 * must start an activity whose intent carries the keyword extra. That intent is reused to build
 * the results screen. Once exactly one song row has loaded, tapping it must start content 600002
 * in the PlayingQueue player.
 */
package com.fenberen.mengwen.ui.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.fenberen.mengwen.ui.controls.VerticalEditText;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.testsupport.PlayingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search tab: a keyword typed and searched opens the results, whose song plays when tapped. */
@RunWith(RobolectricTestRunner.class)
public class SearchSongPlayTest {

	@Test
	public void keywordFindsItsSongAndPlaysIt() throws Exception {
		MusicPlayManager player = PlayingQueue.start();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		SearchMain search = new SearchMain(host);
		VerticalEditText box = (VerticalEditText) search.findViewById(R.id.editText);
		box.setText("骏马");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// getNextStartedActivity takes the intent out of the shadow's queue, and the same intent
		// then builds the results screen.
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals("骏马", intent.getStringExtra("keyword"));

		Search_Details details = Robolectric.buildActivity(Search_Details.class, intent).setup().get();
		final ViewGroup songs = (ViewGroup) details.findViewById(R.id.layout_container);
		PhoneHost.idleUntil("the song found", new PhoneHost.Check() {
			public boolean done() {
				return songs.getChildCount() == 1;
			}
		});
		songs.getChildAt(0).performClick();
		PlayingQueue.awaitPlaying(player, 600002);
	}
}
