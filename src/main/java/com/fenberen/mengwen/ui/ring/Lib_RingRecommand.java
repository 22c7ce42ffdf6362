package com.fenberen.mengwen.ui.ring;

import android.app.Activity;
import android.view.View;

import com.telmerex.imusic.service.MusicPlayManager;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.ui.groupitem.Element_RecommandRings;

/**
 * 振铃推荐：试听，按钮把铃声设为 ringType（"call" 来电、"msg" 短信、"alarm" 闹钟）
 */
public class Lib_RingRecommand extends RingListView {

	public interface Lib_RingRecommand_MusicCallBack {
		void playMusic(String url);

		void stopMusic();
	}

	private Lib_RingRecommand_MusicCallBack mMusicCallBack = new Lib_RingRecommand_MusicCallBack() {
		@Override
		public void playMusic(String url) {
			playRing(url);
		}

		@Override
		public void stopMusic() {
			stopRing();
		}
	};

	private String ringType;

	public Lib_RingRecommand(Activity context, String ringType) {
		super(context);
		this.ringType = ringType;
		MusicPlayManager.getInstance(context).setMusicCallBack(mMusicCallBack);
		loadBillBord(Constants.RECOMMAND_BUZZRING);
	}

	@Override
	View createRow(MySong song, int position) {
		Element_RecommandRings row = new Element_RecommandRings(context);
		row.SetData(song, position);
		row.setmStopMusicCallBack(mMusicCallBack);
		row.setIsRingTone(true);
		row.setRingType(ringType);
		return row;
	}

	@Override
	void showPlaying(View row) {
		((Element_RecommandRings) row).setViewPlayingStatus(mMusicCallBack);
	}

	@Override
	void showStopped(View row) {
		((Element_RecommandRings) row).setViewStopStatus(mMusicCallBack);
	}
}
