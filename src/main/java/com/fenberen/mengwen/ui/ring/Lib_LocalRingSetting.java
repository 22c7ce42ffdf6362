package com.fenberen.mengwen.ui.ring;

import android.app.Activity;
import android.view.View;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.imusic.model.Ring;
import com.telmerex.imusic.service.MusicPlayManager;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.model.TrackModel;
import com.fenberen.mengwen.ui.groupitem.Element_RecommandRings;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地铃声设置：已下载的铃声（Ring 表），试听，按钮把铃声设为 ringType（"call"、"msg"、"alarm"）
 */
public class Lib_LocalRingSetting extends RingListView {

	public interface Lib_LocalRing_MusicCallBack extends Lib_RingRecommand.Lib_RingRecommand_MusicCallBack {
	}

	private Lib_LocalRing_MusicCallBack mMusicCallBack = new Lib_LocalRing_MusicCallBack() {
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

	public Lib_LocalRingSetting(Activity context, String ringType) {
		super(context);
		this.ringType = ringType;
		MusicPlayManager.getInstance(context).setMusicCallBack(mMusicCallBack);
		List<MySong> localRings = new ArrayList<MySong>();
		for (Ring ring : new DefaultDAO(context).queryToModel(Ring.class, true, null, null, null)) {
			MySong song = new MySong();
			song.resId = ring.resID;
			song.song_name = ring.musicName;
			song.singer_name = ring.songerName;
			TrackModel track = new TrackModel();
			track.sourceUrl = ring.path;
			song.m_buzlist.add(track);
			localRings.add(song);
		}
		setSongs(localRings);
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
