/*
 * Shows the ring billboard as a RingListView of ColorRingItemView rows. The constructor registers
 * mMusicCallBack with MusicPlayManager and then starts the billboard load. That callback plays a
 * song by index and stops through the base class. A separate stop callback, at first the same
 * object, can be replaced and is pushed to every row.
 */
package com.fenberen.mengwen.ui.ring;

import android.app.Activity;
import android.view.View;

import com.telmerex.imusic.service.MusicPlayManager;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.model.TrackModel;
import com.fenberen.mengwen.ui.groupitem.ColorRingItemView;

import java.util.List;

/**
 * 彩铃管理：铃声金曲，展开一行可试听、订购彩铃或设为来电/短信/闹钟铃声
 */
public class Lib_ColorringManage extends RingListView {

	/**
	 * Adds no methods; it gives this list its own subtype of MusicCallBack.
	 */
	public interface Lib_ColorringManage_MusicCallBack extends MyColorRingActivity.MusicCallBack {
	}

	private Lib_ColorringManage_MusicCallBack mMusicCallBack = new Lib_ColorringManage_MusicCallBack() {
		@Override
		public void playMusic(int index) {
			// index points into songs; m_buzlist must be non-empty, and its last entry's sourceUrl
			// is the one played.
			List<TrackModel> buzList = songs.get(index).m_buzlist;
			playRing(buzList.get(buzList.size() - 1).sourceUrl);
		}

		@Override
		public void stopMusic() {
			stopRing();
		}
	};

	/**
	 * Starts as the very same instance as mMusicCallBack until setmStopMusicCallBack replaces it.
	 */
	private Lib_ColorringManage_MusicCallBack mStopMusicCallBack = mMusicCallBack;

	public Lib_ColorringManage(Activity context) {
		super(context);
		MusicPlayManager.getInstance(context).setMusicCallBack(mMusicCallBack);
		loadBillBord(Constants.RINGKING_BILLBORD_ID);
	}

	public Lib_ColorringManage_MusicCallBack getmStopMusicCallBack() {
		return mStopMusicCallBack;
	}

	public void setmStopMusicCallBack(Lib_ColorringManage_MusicCallBack mStopMusicCallBack) {
		this.mStopMusicCallBack = mStopMusicCallBack;
		// Existing rows are updated here, and rows built later get the same value in createRow.
		for (View row : rows) {
			((ColorRingItemView) row).setmStopMusicCallBack(mStopMusicCallBack);
		}
	}

	@Override
	View createRow(MySong song, int position) {
		ColorRingItemView row = new ColorRingItemView(context);
		row.SetData(song, position);
		row.setmStopMusicCallBack(mStopMusicCallBack);
		return row;
	}

	@Override
	void showPlaying(View row) {
		((ColorRingItemView) row).setViewPlayingStatus(mMusicCallBack);
	}

	@Override
	void showStopped(View row) {
		((ColorRingItemView) row).setViewStopStatus(mMusicCallBack);
	}
}
