/*
 * Renders one song in a list with name, singer, HQ badge and a playing highlight, and offers
 * either a more menu or a delete button. SetData binds a MySong and colors it when its resId
 * equals the playing id. fresh recolors it for either case. The more button builds a PlayModel
 * from the song, opens the online menu and logs an analytics event. After setIsPlayList, the
 * delete button instead reports the song's resId to the supplied callback.
 */
package com.fenberen.mengwen.ui.groupitem;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.model.PlayModel;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.ui.PlayingInListFragment;
import com.fenberen.mengwen.util.PlayListMenuUtil;
import com.fenberen.mengwen.view.GifView;
import com.umeng.analytics.MobclickAgent;

public class PlayList_Musics extends RelativeLayout {

	private TextView txtsong;
	private TextView txtfavcount;
	private TextView txtsinger;
	private RelativeLayout relcon;
	public ImageView imgmore;

	private Activity m_context;
	public MySong song;
	private ImageView imglogo;
	private ImageView imgdelete;
	public boolean favstatus = false;
	public int m_currentindex = 0;
	private GifView music_playingicon;

	/**
	 * Color resource ids, resolved through getResources().getColor when used; the unselected song
	 * and singer lines differ.
	 */
	int selectColor = R.color.ring_select_red;

	int unselectColor = R.color.v6_deep_color;
	int unselectColorName = R.color.v6_gray_color;
    
	private PlayingInListFragment.CallBackFreshPlayList mCallBackFreshPlayList;
	/**
	 * Does nothing until setIsPlayList supplies a callback, and song must already have been set by
	 * SetData.
	 */
	OnClickListener delClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mCallBackFreshPlayList != null) {
				mCallBackFreshPlayList.callBack(song.resId);
			}
		}
	};
	
	OnClickListener moreClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Copies the song's ids, names and first quality URL into a new model marked online
			// (type 0) and not playing; an empty quality list gives an empty URL.
			if (null != song) {
				PlayModel playModel = new PlayModel();
				// 资源id
				playModel.resID = song.resId;
				playModel.parentId = song.parentId;
				playModel.type = song.resType;
				// 音乐id
				playModel.contentId = song.contentId;
				// 音乐名
				playModel.musicName = song.song_name;
				// 歌手名
				playModel.songerName = song.singer_name;
				// 播放url
				playModel.musicUrl = song.m_qqlist.size()>0?song.m_qqlist.get(0).url:"";
				playModel.musicType = 0;
				// 是否正在播放
				playModel.isPlaying = false;
				
				// The full song is also kept as JSON in jsonRes.
				playModel.jsonRes = song.toJSON(null).toString();
				
				PlayListMenuUtil.showOnlineListMenu(m_context, playModel, song, PlayListMenuUtil.getOnlineListMenuData(playModel));
				
				// Logs the tap under the column name from Constants.
				MobclickAgent.onEvent(m_context, "activity_source_more",Constants.um_column_name);
				Log.d("MobclickAgent.onEvent", "activity_source_more onClick="+Constants.um_column_name);			

		                 
			}	
		}
	};
	
	/**
	 * Inflates the layout into this view and wires the delete and more clicks; both buttons keep
	 * their layout visibility until setIsPlayList changes it.
	 */
	public PlayList_Musics(Activity context) {
		super(context);
		m_context = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.musicitem_ll, this, true);

		imglogo = (ImageView) findViewById(R.id.imglogo);
		imgdelete = (ImageView) findViewById(R.id.imgdelete);
		imgmore = (ImageView) findViewById(R.id.imgmore);

		txtsong = (TextView) findViewById(R.id.txtsong);
		txtsinger = (TextView) findViewById(R.id.txtsinger);
		relcon = (RelativeLayout) findViewById(R.id.relcon);

		imgdelete.setOnClickListener(delClick);
		music_playingicon = (GifView) findViewById(R.id.music_playingicon);
		imgmore.setOnClickListener(moreClick);
	}

	/**
	 * 隐藏更多按钮，显示删除按钮
	 * 
	 * @param delListener
	 */
	public void setIsPlayList(PlayingInListFragment.CallBackFreshPlayList delListener) {
		imgmore.setVisibility(View.GONE);
		imgdelete.setVisibility(View.VISIBLE);
		mCallBackFreshPlayList = delListener;
	}

	/**
	 * Example: with playingsong 42 and a song resId of 42, both lines get selectColor; any other
	 * value leaves the current colors as they are. A hasHQ of "1" shows the HQ badge.
	 */
	public void SetData(MySong m_song, int index, long playingsong) {
		song = m_song;
		m_currentindex = index;

		if (song != null) {
			if (song.song_name != null) {
				txtsong.setText(song.song_name);
			}
			if (song.singer_name != null) {
				txtsinger.setText(song.singer_name);
			}
		}

		if (playingsong == m_song.resId) {
			music_playingicon.setVisibility(View.GONE);

			music_playingicon.setMovieResource(R.drawable.playing_red_gif);

			txtsong.setTextColor(getResources().getColor(selectColor));
			txtsinger.setTextColor(getResources().getColor(selectColor));

		}
		if (m_song.hasHQ.equals("1")) {
			findViewById(R.id.is_hq_img).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Recolors for the current playing id: an equal resId gets selectColor on both lines,
	 * otherwise song and singer get their separate unselected colors.
	 */
	public void fresh(MySong m_song, long playingsong) {
		if (playingsong == m_song.resId) {
			txtsong.setTextColor(getResources().getColor(selectColor));
			txtsinger.setTextColor(getResources().getColor(selectColor));

		} else {
			txtsong.setTextColor(getResources().getColor(unselectColor));
			txtsinger.setTextColor(getResources().getColor(unselectColorName));

		}
	}
}
