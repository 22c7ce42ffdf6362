/*
 * Drives the MV path end to end under Robolectric. MusicLib_Main is built inside a bare host
 * Activity, and the tile whose tag has radioId 3644 is clicked. The Intent that click starts is
 * used to build MusicLib_MV. Before touching the views, each step polls a condition through
 * PhoneHost.idleUntil. The test then checks that loading a second page leaves the adapter count
 * unchanged, and that tapping a row starts VideoPlayerActivity with its VideoView in the START
 * state.
 */
package com.fenberen.mengwen.ui.musiclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.VideoView;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.communication.response.QueryBillBordDetailsResponse;
import com.fenberen.mengwen.mv.VideoPlayerActivity;
import com.fenberen.mengwen.testsupport.PhoneHost;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import portalstub.PortalServer;

/**
 * Recommend page -> the MV tile (3644) -> MusicLib_MV -> loading more keeps the list -> tapping an MV plays it in
 * VideoPlayerActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MvPlayTest {

	@Test
	public void tappedMvStartsPlaying() throws Exception {
		// Called before any screen is built.
		PhoneHost.start();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final ViewGroup tiles = (ViewGroup) new MusicLib_Main(host).findViewById(R.id.layout_catalog);
		PhoneHost.idleUntil("the catalog tiles", new PhoneHost.Check() {
			public boolean done() {
				return tiles.getChildCount() > 0;
			}
		});
		for (int i = 0; i < tiles.getChildCount(); i++) {
			// Every tile's tag is cast to QueryBillBordDetailsResponse. Clicking the 3644 tile
			// records a started Intent on the host, which getNextStartedActivity reads below.
			if ("3644".equals(((QueryBillBordDetailsResponse) tiles.getChildAt(i).getTag()).radioId)) {
				tiles.getChildAt(i).performClick();
			}
		}

		final MusicLib_MV mvs = Robolectric.buildActivity(MusicLib_MV.class, shadowOf(host).getNextStartedActivity()).setup().get();
		PhoneHost.idleUntil("the MV rows", new PhoneHost.Check() {
			public boolean done() {
				return mvs.findViewById(R.id.listview).findViewById(R.id.layout_mv) != null;
			}
		});
		final ListView list = (ListView) mvs.findViewById(R.id.listview);
		// The count is taken before loading more, because the assertion after the second page
		// compares against it.
		final int shown = list.getAdapter().getCount();
		mvs.onLoadMore();
		// Waits for the request itself: the server's recorded request maps are scanned for pageNo
		// 2 with billboardId 2595.
		PhoneHost.idleUntil("the second page", new PhoneHost.Check() {
			public boolean done() throws Exception {
				// Iterates under the list's own lock, so appends made elsewhere cannot break the
				// loop.
				synchronized (PortalServer.shared().requests) {
					for (Map<String, String> request : PortalServer.shared().requests) {
						if ("2".equals(request.get("pageNo")) && "2595".equals(request.get("billboardId"))) {
							return true;
						}
					}
				}
				return false;
			}
		});
		// The extra 500 ms lets the page-2 answer reach the adapter before the counts are
		// compared.
		PhoneHost.idle(500);
		assertEquals(shown, list.getAdapter().getCount());

		// findViewById returns the first layout_mv in the list, so the first MV row is tapped.
		mvs.findViewById(R.id.listview).findViewById(R.id.layout_mv).performClick();

		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
				shadowOf(mvs).getNextStartedActivity()).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
		// START means start() was reached on the VideoView. If the second assertion fails, its
		// message is the actual URI.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertTrue(video.getVideoURIString(), video.getVideoURIString().contains("/files/mv/900001"));
	}
}
