/*
 * Renders one row of a song list: cover thumbnail, song and singer names, an HQ badge, and a more
 * button that opens the online list menu. The owner creates the row once, then calls SetData to
 * bind a MySong. SetData marks the row as playing when its resId matches playingRes. Later calls
 * to fresh recolour the text as playback moves, without reloading anything. The current song, held
 * in the public song field, is what the more button reads when building its menu model.
 */
package com.fenberen.mengwen.ui.groupitem;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.QLAsyncImage;
import com.telmerex.imusic.view.CircleImageView;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.ui.PlayingInListFragment;
import com.fenberen.mengwen.util.BitmapUtil;
import com.fenberen.mengwen.util.PlayListMenuUtil;
import com.fenberen.mengwen.view.GifView;
import com.umeng.analytics.MobclickAgent;

public class Recommand_NewMusics extends RelativeLayout {

	CircleImageView imglogo;
	public ImageView imgmore;
	public MySong song;
	TextView txtsong;
	TextView txtsinger;
	TextView txtfavcount;
	RelativeLayout relcon;
	private GifView music_playingicon;
	public boolean favstatus = false;
	public int m_currentindex = 0;
	Activity m_context;
	int selectColor = R.color.ring_select_red;
	int unselectColor = R.color.v6_deep_color;
	int unselectColorName = R.color.v6_gray_color;
	private PlayingInListFragment.CallBackFreshPlayList mCallBackFreshPlayList;

	/**
	 * Copies the bound song into a fresh PlayModel for the online list menu, then logs an
	 * analytics event. Does nothing until SetData has bound a song.
	 */
	OnClickListener moreClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (song == null) {
				return;
			}
			// 更多弹出菜单
			PlayModel playModel = new PlayModel();
			playModel.resID = song.resId;
			playModel.parentId = song.parentId;
			playModel.type = song.resType;
			playModel.contentId = song.contentId;
			playModel.musicName = song.song_name;
			playModel.songerName = song.singer_name;
			// Uses the URL of the first entry in m_qqlist, or an empty string when the list is
			// empty, so a song with no quality entries still opens the menu.
			playModel.musicUrl = song.m_qqlist.size() > 0 ? song.m_qqlist.get(0).url : "";
			playModel.musicType = 0;
			playModel.isPlaying = false;
			// Serialises the whole song into jsonRes, so the menu can rebuild it from the model
			// alone.
			playModel.jsonRes = song.toJSON(null).toString();
			PlayListMenuUtil.showOnlineListMenu(m_context, playModel, song, PlayListMenuUtil.getOnlineListMenuData(playModel));
			// Reports the tap to the analytics agent under the current column name from Constants,
			// then logs the same pair for debugging.
			MobclickAgent.onEvent(m_context, "activity_source_more", Constants.um_column_name);
            Log.d("MobclickAgent.onEvent", "activity_source_more onClick "+Constants.um_column_name);
		}

	};
	QLAsyncImage mQLAsyncImage;
	private boolean isLoad = false;

	/**
	 * The layout is inflated and attached before the child lookups, and the more listener is wired
	 * once here rather than on each bind.
	 */
	public Recommand_NewMusics(Activity context) {
		super(context);
		m_context = context;
		mQLAsyncImage = new QLAsyncImage(m_context);
		LayoutInflater.from(context).inflate(R.layout.recommand_new_music, this, true);
		imglogo = (CircleImageView) findViewById(R.id.imglogo);
		imgmore = (ImageView) findViewById(R.id.imgmore);
		imgmore.setOnClickListener(moreClick);
		txtsong = (TextView) findViewById(R.id.txtsong);
		txtsinger = (TextView) findViewById(R.id.txtsinger);
		txtfavcount = (TextView) findViewById(R.id.txtfavcount);
		relcon = (RelativeLayout) findViewById(R.id.relcon);
		music_playingicon = (GifView) findViewById(R.id.music_playingicon);

	}

	/**
	 * Hides the row's bottom divider.
	 */
	public void invisibleLine() {
		findViewById(R.id.bottom_line).setVisibility(View.GONE);
	}

	/**
	 * Queues a download only for musicType 0 and copies the names, resID, URL and parentId into a
	 * DownloadInfo. The artist is copied only when non-empty. A null model or any other type shows
	 * a toast and returns.
	 */
	private void download(PlayModel playModel) {
		if (playModel == null) {
			AppUtils.showToast(getContext(), "暂无歌曲，去在线音乐找找");
			return;
		}
		if (playModel.musicType == 0) {
			DownloadInfo info = new DownloadInfo();
			info.musicName = playModel.musicName;
			if (!TextUtils.isEmpty(playModel.songerName)) {
				info.artist = playModel.songerName;
			}
			info.resID = playModel.resID;
			info.downloadUrl = playModel.downloadUrl;
			info.parentId = playModel.parentId;
			DownloadManager.getInstance().download((Activity) getContext(), info, playModel);
		} else {
			AppUtils.showToast(getContext(), "本地歌曲无需下载");
			return;
		}
	}

	/**
	 * m_song must be non-null. Only the text fields are guarded, while resId, hasHQ and albumPic
	 * are read from it unconditionally.
	 */
	public void SetData(MySong m_song, int index, long playingRes) {
		song = m_song;
		m_currentindex = index;
		if (song != null) {
			txtsong.setText(song.song_name);
			txtsinger.setText(song.singer_name);

		}

		// When this row is the one playing, both labels turn red. The GIF resource is loaded while
		// the view stays GONE.
		if (playingRes == m_song.resId) {
			music_playingicon.setVisibility(View.GONE);
			music_playingicon.setMovieResource(R.drawable.playing_red_gif);
			txtsong.setTextColor(getResources().getColor(selectColor));
			txtsinger.setTextColor(getResources().getColor(selectColor)); 
		}

		// hasHQ must be non-null. The badge is switched to visible only when it equals "1".
		if (m_song.hasHQ.equals("1")) {
			findViewById(R.id.is_hq_img).setVisibility(View.VISIBLE);
		}

		// isLoad turns true only after a non-null bitmap arrives. After that, later SetData calls
		// on this view skip image loading and keep the cover already shown.
		if (!isLoad) {
			if (song.albumPic != null && !song.albumPic.equals("")) {
				mQLAsyncImage.loadImage(song.albumPic, imglogo, new QLAsyncImage.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if (bitmap != null) {
							// Scales the loaded bitmap to 48dp by 48dp, converted to pixels for
							// this screen, before showing it.
							imglogo.setImageBitmap(BitmapUtil.zoomImg(bitmap, BitmapUtil.dip2px(m_context, 48.0F), BitmapUtil.dip2px(m_context, 48.0F)));
							isLoad = true;
						}
					}
				});
			} else {
				// A null or empty albumPic shows the default cover. isLoad stays false, so the
				// next SetData call tries again.
				imglogo.setImageDrawable(m_context.getResources().getDrawable(R.drawable.ic_new_song_default));
			}
		}
	}

	/**
	 * Recolours the labels only. A match with playingRes makes both red; otherwise the song name
	 * goes to the deep colour and the singer to the gray colour. This is the path that restores
	 * unselected colours, which SetData does not do.
	 */
	public void fresh(MySong m_song, long playingRes) {
		if (playingRes == m_song.resId) {
			txtsong.setTextColor(getResources().getColor(selectColor));
			txtsinger.setTextColor(getResources().getColor(selectColor)); 
		}else{
			txtsong.setTextColor(getResources().getColor(unselectColor));
			txtsinger.setTextColor(getResources().getColor(unselectColorName)); 
		}
	}
}
