/*
 * Shows the recommended colour-ring billboard as a RingListView of Element_RecommandRing rows. The
 * constructor registers mMusicCallBack with MusicPlayManager and starts the billboard load. That
 * callback plays a given URL and stops through the base class. The stop callback can be swapped
 * and is pushed to every row.
 */
package com.fenberen.mengwen.ui.ring;

import android.app.Activity;
import android.view.View;

import com.telmerex.imusic.service.MusicPlayManager;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.ui.groupitem.Element_RecommandRing;

/**
 * 热门推荐彩铃：试听、订购
 */
public class Lib_RecommandColorring extends RingListView {

	/**
	 * Plays by URL, unlike the index-based callback of the ring list.
	 */
	public interface Lib_RecommandColorring_MusicCallBack {
		void playMusic(String url);

		void stopMusic();
	}

	private Lib_RecommandColorring_MusicCallBack mMusicCallBack = new Lib_RecommandColorring_MusicCallBack() {
		@Override
		public void playMusic(String url) {
			playRing(url);
		}

		@Override
		public void stopMusic() {
			stopRing();
		}
	};

	/**
	 * Starts as the very same instance as mMusicCallBack until replaced.
	 */
	private Lib_RecommandColorring_MusicCallBack mStopMusicCallBack = mMusicCallBack;

	public Lib_RecommandColorring(Activity context) {
		super(context);
		MusicPlayManager.getInstance(context).setMusicCallBack(mMusicCallBack);
		loadBillBord(Constants.RECOMMAND_COLORING);
	}

	public Lib_RecommandColorring_MusicCallBack getmStopMusicCallBack() {
		return mStopMusicCallBack;
	}

	public void setmStopMusicCallBack(Lib_RecommandColorring_MusicCallBack mStopMusicCallBack) {
		this.mStopMusicCallBack = mStopMusicCallBack;
		// Existing rows are updated here; rows built later pick it up in createRow.
		for (View row : rows) {
			((Element_RecommandRing) row).setmStopMusicCallBack(mStopMusicCallBack);
		}
	}

	@Override
	View createRow(MySong song, int position) {
		Element_RecommandRing row = new Element_RecommandRing(context);
		row.SetData(song, position);
		row.setmStopMusicCallBack(mStopMusicCallBack);
		return row;
	}

	@Override
	void showPlaying(View row) {
		((Element_RecommandRing) row).setViewPlayingStatus(mMusicCallBack);
	}

	@Override
	void showStopped(View row) {
		((Element_RecommandRing) row).setViewStopStatus(mMusicCallBack);
	}
}
