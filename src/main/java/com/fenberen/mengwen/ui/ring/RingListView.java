/*
 * Base for scrollable ring lists, with one row per song kept in a vertical LinearLayout.
 * Subclasses build the rows and draw the playing and stopped states. This class loads the
 * billboard, appends rows and tracks playingIndex, so at most one row shows as playing. A click
 * marks a new row or stops the current one. playRing pauses the app's main playback and plays
 * through ColorRingPlayerManager, and stopRing stops it and redraws the row.
 */
package com.fenberen.mengwen.ui.ring;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.communication.request.QueryBillBordDetailsRequest;
import com.fenberen.mengwen.communication.response.QueryBillBordDetailsResponse;
import com.fenberen.mengwen.manager.ColorRingPlayerManager;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 铃音列表：每首一行，点击一行试听（再点停止），同一时间只试听一首
 */
abstract class RingListView extends ScrollView {
	protected Activity context;
	protected List<MySong> songs = new ArrayList<MySong>();
	protected List<View> rows = new ArrayList<View>();
	private LinearLayout container;
	/**
	 * -1 means nothing is playing; otherwise it indexes both rows and songs.
	 */
	private int playingIndex = -1;

	RingListView(Activity context) {
		super(context);
		this.context = context;
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		// A ScrollView takes a single direct child, so rows go into container instead.
		addView(container);
	}

	abstract View createRow(MySong song, int position);

	abstract void showPlaying(View row);

	abstract void showStopped(View row);

	protected void loadBillBord(String billBordId) {
		QueryBillBordDetailsRequest request = new QueryBillBordDetailsRequest();
		request.cacheKey = billBordId;
		request.portal = Constants.PORTAL;
		request.radioId = billBordId;
		// Only the first page of up to 50 songs is requested.
		request.pageIndex = "1";
		request.pageSize = "50";
		ImusicApplication.getInstance().getController().QueryBillBordDetails(request, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				QueryBillBordDetailsResponse rsp = new QueryBillBordDetailsResponse();
				// A parse result of 0 means success; a non-200 code or any other result adds no
				// rows.
				if (code == 200 && JsonParser.parse(content, rsp) == 0) {
					setSongs(rsp.playList);
				}
			}

			@Override
			public void onException(int what, Exception e) {
				AppUtils.showToast(context, "网络请求异常!");
			}
		});
	}

	protected void setSongs(List<MySong> list) {
		for (int i = 0; i < list.size(); i++) {
			// The index counts all songs so far, so a second batch of 3 after 50 gets indexes 50
			// to 52.
			final int index = songs.size();
			songs.add(list.get(i));
			View row = createRow(list.get(i), index);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Read before stopRing clears playingIndex; tapping the playing row just stops
					// it, while tapping another row stops the old one and marks the new one.
					boolean isPlayingRow = index == playingIndex;
					stopRing();
					if (!isPlayingRow) {
						playingIndex = index;
						showPlaying(rows.get(index));
					}
				}
			});
			rows.add(row);
			container.addView(row);
		}
	}

	protected void playRing(String url) {
		MusicPlayManager musicPlayManager = MusicPlayManager.getInstance(context);
		// Pauses the main player so the preview does not play over it.
		if (musicPlayManager.isPlaying()) {
			musicPlayManager.pauseForLocal();
		}
		PlayModel model = new PlayModel();
		model.musicUrl = url;
		ColorRingPlayerManager.getInstance().play(context, model, new ColorRingPlayerManager.ColorRingPlayerListenrer() {
			@Override
			public void operationHandler(PlayModel playModel) {
				// Any event this listener reports stops and redraws the current row.
				stopRing();
			}
		});
	}

	protected void stopRing() {
		int index = playingIndex;
		// Cleared before stopping, so a second call, e.g. from the player listener, finds nothing
		// to stop.
		playingIndex = -1;
		// With nothing playing, the player is not told to stop.
		if (index >= 0) {
			ColorRingPlayerManager.getInstance().stop();
			showStopped(rows.get(index));
		}
	}
}
