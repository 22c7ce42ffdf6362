/*
 * Two Robolectric scenarios for chart screens. The first builds MusicLib_Ranking in a bare host
 * and clicks the first cell of the first tile row. It then builds MusicLib_Ranking_Details from
 * the Intent that click started, taps the second song row once rows load, and waits for the player
 * to reach 600003. The second makes the portal unreachable, builds MusicLib_Ranking_Details from
 * an empty Intent, waits for the failure toast, and checks that the loading layout ends up GONE.
 */
package com.fenberen.mengwen.ui.musiclib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.testsupport.PlayingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Ranking tab -> a chart (MusicLib_Ranking_Details) -> tapping its second song plays it; a chart that cannot load says so. */
@RunWith(RobolectricTestRunner.class)
public class RankingListPlayTest {

	@Test
	public void secondSongOfAChartPlays() throws Exception {
		// PlayingQueue.start returns the MusicPlayManager that awaitPlaying later polls, so the
		// same instance is passed on.
		MusicPlayManager player = PlayingQueue.start();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final MusicLib_Ranking ranking = new MusicLib_Ranking(host);
		final ViewGroup grid = (ViewGroup) ranking.findViewById(R.id.layout_ranking);
		PhoneHost.idleUntil("the chart tiles", new PhoneHost.Check() {
			public boolean done() {
				return grid.getChildCount() > 0;
			}
		});
		((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
		// The click on the first tile's first cell is recorded on the host, and this reads it
		// back.
		Intent intent = shadowOf(host).getNextStartedActivity();

		MusicLib_Ranking_Details chart = Robolectric.buildActivity(MusicLib_Ranking_Details.class, intent).setup().get();
		final ViewGroup songs = (ViewGroup) chart.findViewById(R.id.layout_container);
		PhoneHost.idleUntil("the chart's songs", new PhoneHost.Check() {
			public boolean done() {
				// More than one child is needed because index 1 is tapped.
				return songs.getChildCount() > 1;
			}
		});
		songs.getChildAt(1).performClick();
		PlayingQueue.awaitPlaying(player, 600003);
	}

	@Test
	public void aChartThatCannotLoadShowsTheFailure() throws Exception {
		PhoneHost.start();
		// Set before the screen is built, so its first load already fails.
		PhoneHost.portalUnreachable();
		final MusicLib_Ranking_Details chart = Robolectric.buildActivity(MusicLib_Ranking_Details.class, new Intent()).setup().get();
		PhoneHost.idleUntil("the failure shown", new PhoneHost.Check() {
			public boolean done() {
				// The toast text is compared exactly, so any change to the app's message string
				// keeps this wait from finishing.
				return "请求数据失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// After the failure the loading layout must be gone, not just covered.
		assertEquals(View.GONE, chart.findViewById(R.id.loading_layout).getVisibility());
	}
}
