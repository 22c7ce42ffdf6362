/*
 * Renders one song row from a MySong and handles its buttons. SetData fills title, singer and
 * favorite count and keeps the song for the click listeners. The logo button adds or removes an
 * online favorite, chosen by song.isFavOnline; on success SetFavImageStatus flips the icon and
 * adjusts the shown count. The more button packs the song into a PlayModel and opens the online
 * list menu. After setIsPlayList the more button is swapped for a delete button, whose clicks pass
 * the song's resId to the supplied callback.
 */
package com.fenberen.mengwen.ui.groupitem;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.service.handlers.ServiceResultHandler;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.ui.PlayingInListFragment;
import com.fenberen.mengwen.util.PlayListMenuUtil;

//音乐条目数据内容控制
public class Ctrl_CommanMusics extends RelativeLayout{
	
	ImageView imglogo;

	/**
	 * Mirrors the icon state last set by SetFavImageStatus: true after a successful favorite,
	 * false after a removal.
	 */
	public boolean favstatus = false;
	
	TextView txtsong;
	TextView txtsinger;
	TextView txtfavcount;
	RelativeLayout relcon;
	public int m_currentindex =0;
	private ImageView imgdelete;
	Activity m_context;
	private PlayingInListFragment.CallBackFreshPlayList mCallBackFreshPlayList;
	
	/**
	 * Switches the row to playlist mode; without this call the delete button keeps its layout
	 * visibility and its clicks do nothing, because the callback stays null.
	 */
	public void setIsPlayList(PlayingInListFragment.CallBackFreshPlayList callBack){
		imgmore.setVisibility(View.GONE);
		imgdelete.setVisibility(View.VISIBLE);
		this.mCallBackFreshPlayList = callBack;
	}
	public ImageView imgmore;
	//音乐数据类介绍
	public Ctrl_CommanMusics(Activity context) {
		super(context);
		m_context = context; 
		LayoutInflater
		.from(context)
		.inflate(R.layout.musicitem_ll, this, true);
		imglogo = (ImageView) this.findViewById(R.id.imglogo);
		imgdelete = (ImageView) this.findViewById(R.id.imgdelete);
		imglogo.setOnClickListener(favClick);
		imgmore = (ImageView) this.findViewById(R.id.imgmore);
		imgmore.setOnClickListener(moreClick);
		txtsong = (TextView) this.findViewById(R.id.txtsong);
		txtsinger = (TextView) this.findViewById(R.id.txtsinger);
		txtfavcount = (TextView) this.findViewById(R.id.txtfavcount);
		relcon =  (RelativeLayout) this.findViewById(R.id.relcon);
		
		imgdelete.setOnClickListener(delClick);
	}
	
	/** 删除按钮单击事件 */
	View.OnClickListener delClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if(mCallBackFreshPlayList != null){
				mCallBackFreshPlayList.callBack(song. resId);
			}
		} 
	};
	
	/** 喜欢按钮图标的单击事件 */
	View.OnClickListener favClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if (song != null) {
				final long resId = song.resId;
				// Sets resType to 5 on the song object itself before either request, so the change
				// stays in the MySong after the click.
				song.resType = 5;
				// isFavOnline picks the request: false adds an online favorite, true removes it;
				// the success handlers flip the flag through SetFavImageStatus, so the next click
				// does the opposite.
				if(!song.isFavOnline){
					// The handler is built on the main looper because its callbacks update views
					// and show toasts.
					FavoriteManager.getInstance(m_context).favoriteOnline(song,new ServiceResultHandler(Looper.getMainLooper()) {
						
						@Override
						public void onStart() {
							
						}
						
						@Override
						public void onSuccessed(String resultCode, String resultMsg,
								Object resultObj) {
							SetFavImageStatus(true);
							AppUtils.showToast(m_context, resultMsg);
						} 

						@Override
						public void onError(String resultCode, String resultMsg,
								Object resultObj) { 
							AppUtils.showToast(m_context, resultMsg);
						}
						
					});
				}else{
					FavoriteManager.getInstance(m_context).delOnlineFavourite(song,new ServiceResultHandler(Looper.getMainLooper()) {
						
						@Override
						public void onStart() {
							
						}
						
						@Override
						public void onSuccessed(String resultCode, String resultMsg,
								Object resultObj) {
							SetFavImageStatus(false);
							AppUtils.showToast(m_context, resultMsg);
						} 


						@Override
						public void onError(String resultCode, String resultMsg,
								Object resultObj) { 
							AppUtils.showToast(m_context, resultMsg);
						}
						
					});
				}

			}
		}
	};
	
	/**
	 * 更多按钮图标的单击事件
	 */
	View.OnClickListener moreClick =new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if (song != null) {
				PlayModel playModel = new PlayModel();
				playModel.resID = song.resId;
				playModel.parentId = song.parentId;
				playModel.type = song.resType;
				playModel.musicName = song.song_name;
				playModel.songerName = song.singer_name;
				// Uses the URL of the first entry of m_qqlist, or an empty string when the list is
				// empty.
				playModel.musicUrl = song.m_qqlist.size() > 0 ? song.m_qqlist.get(0).url : "";
				playModel.musicType = 0;// 标记为在线音乐
                playModel.isPlaying = false;// 标记播放状态
                playModel.jsonRes = song.toJSON(null).toString();
                PlayListMenuUtil.showOnlineListMenu(m_context, playModel,song,PlayListMenuUtil.getOnlineListMenuData(playModel));
			}
		}
	};
	
	/**
	 * Builds a DownloadInfo from an online PlayModel (musicType 0) and hands it to
	 * DownloadManager; a null model or any other musicType only shows a toast.
	 */
	private void download(PlayModel playModel) {
		if (playModel == null) {
			AppUtils.showToast(getContext(), "暂无歌曲，去在线音乐找找");
			return;
		}
		if (playModel.musicType == 0) {
			DownloadInfo downloadInfo = new DownloadInfo();
			downloadInfo.musicName = playModel.musicName;
			// The artist is copied only when songerName is non-empty; otherwise the DownloadInfo
			// keeps its default value.
			if (!TextUtils.isEmpty(playModel.songerName)) {
				downloadInfo.artist = playModel.songerName;
			}
			downloadInfo.resID = playModel.resID;
			downloadInfo.downloadUrl = playModel.downloadUrl;
			downloadInfo.parentId = playModel.parentId;
			// The cast holds because the constructor only accepts an Activity as its context.
			DownloadManager.getInstance().download((Activity) getContext(), downloadInfo, playModel);
		} else {
			AppUtils.showToast(getContext(), "本地歌曲无需下载");
		}
	}
	
	public void SetFavImageStatus(boolean isfav){
		// Parses the shown count, so txtfavcount must hold a decimal integer, as SetData writes
		// it.
		int sfavcount = Integer.valueOf(txtfavcount.getText().toString());
		if(isfav == true){
			imglogo.setImageResource(R.drawable.icon_zf_gedan_fav2);
			favstatus = true; 
			if(song!=null){
				song.isFavOnline = true;
			}
			
			// Example: a shown count of 12 becomes 13 on favorite.
			txtfavcount.setText(String.valueOf(sfavcount+1));
			String s = txtfavcount.getText().toString();
			Integer.valueOf(s).intValue();
		}
		else{
			imglogo.setImageResource(R.drawable.icon_zf_fav);
			if(song!=null){
				song.isFavOnline = false;
			}
			
			favstatus = false;
			// The count never goes below zero: 12 becomes 11, but 0 stays 0.
			if(sfavcount > 0){
				txtfavcount.setText(String.valueOf(sfavcount-1));	
			}
			String s = txtfavcount.getText().toString();
			Integer.valueOf(s).intValue();
		}
	} 
	public MySong song;
	//传递进来是个MySong
	public void SetData(MySong m_song,int index){
		//0：参数为歌曲内容。
		song = m_song;
		m_currentindex = index;
		//1：设置歌曲名字
		if(song!=null){
			if(song.song_name!=null){
				txtsong.setText(song.song_name);
			}
			if(song.singer_name!=null){
				txtsinger.setText(song.singer_name);
			}
			// favorite_count is written as plain digits, which SetFavImageStatus later parses
			// back.
			txtfavcount.setText(String.valueOf(song.favorite_count));
		}
	}
}
