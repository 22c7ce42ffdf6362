/*
 * Shows a playlist row's song and singer names from a MySong and keeps the song and its list index
 * in public fields. The constructor inflates the layout into this view, looks up the views and
 * registers the item as click listener for its four icons. download turns a PlayModel into a
 * DownloadInfo and passes it to the download manager.
 */
package com.fenberen.mengwen.ui.groupitem;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.QLAsyncImage;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;

public class PlayList_Item extends RelativeLayout implements View.OnClickListener {

	VerticalHorTextView textview_song_name;
	VerticalHorTextView textview_singer_name;
	/**
	 * Last song passed to SetData; may be null.
	 */
	public MySong song;

	ImageView imageview_more;
	ImageView imageview_fav;
	ImageView imageview_down;
	ImageView imageview_share;

	/**
	 * List index from the last SetData call; 0 before any call.
	 */
	public int m_currentindex = 0;

	private boolean isLoad = false;
	
	Activity mContext;
	/**
	 * Async image loader, created once per row with the Activity.
	 */
	QLAsyncImage mQLAsyncImage;

	public PlayList_Item(Activity context) {
		super(context);
		mContext = context;
		mQLAsyncImage = new QLAsyncImage(mContext);
		LayoutInflater.from(context).inflate(R.layout.playlist_normal_item,
				this, true);
		initView();
		initEvent();

	}

	private void initView() {

		textview_song_name = (VerticalHorTextView) findViewById(R.id.textview_song_name);
		textview_singer_name = (VerticalHorTextView) findViewById(R.id.textview_singer_name);
		imageview_more = (ImageView) findViewById(R.id.imageview_more);
		imageview_fav = (ImageView) findViewById(R.id.imageview_fav);
		imageview_down = (ImageView) findViewById(R.id.imageview_down);
		imageview_share = (ImageView) findViewById(R.id.imageview_share);

	}

	private void initEvent() {
		imageview_more.setOnClickListener(this);
		imageview_fav.setOnClickListener(this);
		imageview_down.setOnClickListener(this);
		imageview_share.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}

	}
	
	/**
	 * A null model shows a toast and stops. Only musicType 0 is downloaded, with its name,
	 * resource id, URL and parent id copied, and the artist copied only when the singer name is
	 * non-empty. Other types get a toast instead.
	 */
	private void download(PlayModel playModel) {
		if (playModel == null) {
			AppUtils.showToast(getContext(), "暂无歌曲，去在线音乐找找");
			return;
		}
		if (playModel.musicType == 0) { // 是否是在线音乐
			DownloadInfo info = new DownloadInfo();
			info.musicName = playModel.musicName;
			if (!TextUtils.isEmpty(playModel.songerName)) {
				info.artist = playModel.songerName;
			}
			info.resID = playModel.resID;
			info.downloadUrl = playModel.downloadUrl;
			info.parentId = playModel.parentId;
			// getContext is cast to Activity, which holds because the constructor passes an
			// Activity to super.
			DownloadManager.getInstance().download((Activity) getContext(), info, playModel);
		} else {
			AppUtils.showToast(getContext(), "本地歌曲无需下载");
		}
	}

	/**
	 * Stores the song and index; the names are written only when the song is non-null.
	 */
	public void SetData(MySong m_song, int index, long playingRes) {
		song = m_song;
		m_currentindex = index;
		if (song != null) {
			textview_song_name.setText(song.song_name);
			textview_singer_name.setText(song.singer_name);
		}
		long resId = m_song.resId;


	}

	public void fresh(MySong m_song, long playingRes) {
		long resId = m_song.resId;

	}
}
