/*
 * Builds a play-list header view that shows an album cover and forwards taps on its previous and
 * next arrows to a ViewPageCallBack supplied by the owner. It inflates the playlist_tittle layout
 * into itself, then looks up the child views, so inflation has to come before any findViewById
 * call. The cover is requested through the shared ImageCacheManager singleton. The two
 * constructors differ only in the song source: a TopicControlList gives its cover from
 * getImgUrl(), and a SongForm gives pic_url plus a resource id.
 */
package com.fenberen.mengwen.ui.groupitem;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.imagecache.ImageCacheManager;
import com.telmerex.imusic.utils.QLAsyncImage;
import com.telmerex.imusic.view.CricleNetworkImageView;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.model.TopicControlList;

/**
 * 专辑图片显示
 * 
 */
public class PlayList_Tittle extends RelativeLayout {
	private Activity mContext;
	private QLAsyncImage asyncImage;
	private CricleNetworkImageView playlist_ablum_img;
	/** 喜欢列表描述 */
	private TextView playlist_like_tv;
	/** id */
	private long id;
	private CallBackLoadBg mCallBackLoadBg;
	private ImageView playlist_pre_img;
	private ImageView playlist_next_img;
	private ViewPageCallBack viewPageCallBack;

	/**
	 * Expects song and mViewPageCallBack to be non-null. The cover URL is read from song at once,
	 * and the arrow handlers here call the callback with no null check. The background callback is
	 * kept in mCallBackLoadBg, which the SongForm constructor leaves unset.
	 */
	public PlayList_Tittle(Activity context, TopicControlList song, CallBackLoadBg callBack, ViewPageCallBack mViewPageCallBack) {
		super(context);
		mContext = context;
		viewPageCallBack = mViewPageCallBack;
		LayoutInflater.from(context).inflate(R.layout.playlist_tittle, this);
		asyncImage = new QLAsyncImage(mContext);
		mCallBackLoadBg = callBack;
		playlist_ablum_img = (CricleNetworkImageView) findViewById(R.id.playlist_ablum_img);
		playlist_pre_img = (ImageView) findViewById(R.id.playlist_pre_img);
		playlist_next_img = (ImageView) findViewById(R.id.playlist_next_img);
		// The cache manager fills playlist_ablum_img from the URL, so no bitmap handling is needed
		// in this class.
		ImageCacheManager.getInstance().setImageUrl(playlist_ablum_img, song.getImgUrl());
		playlist_pre_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPageCallBack.pre();
			}
		});
		playlist_next_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPageCallBack.next();
			}
		});

	}
	/**
	 * Keeps song.resid in id and does not store a background callback. The arrow handlers check
	 * viewPageCallBack for null, so a header built without a callback ignores taps instead of
	 * throwing.
	 */
	public PlayList_Tittle(Activity context, SongForm song, CallBackLoadBg callBack, ViewPageCallBack mViewPageCallBack) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.playlist_tittle, this);
		System.out.println("mViewPageCallBack=="+String.valueOf(mViewPageCallBack));
		viewPageCallBack = mViewPageCallBack;
		asyncImage = new QLAsyncImage(mContext);
		
		id = song.resid;
		playlist_ablum_img = (CricleNetworkImageView) findViewById(R.id.playlist_ablum_img);
		playlist_pre_img = (ImageView) findViewById(R.id.playlist_pre_img);
		playlist_next_img = (ImageView) findViewById(R.id.playlist_next_img);
		
		ImageCacheManager.getInstance().setImageUrl(playlist_ablum_img, song.pic_url);
		
		playlist_pre_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("playlist_pre_img==="+String.valueOf(viewPageCallBack));
				if(viewPageCallBack!=null){
					viewPageCallBack.pre();
				}
			}
		});
		playlist_next_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("playlist_next_img==="+String.valueOf(viewPageCallBack));
				if(viewPageCallBack!=null&&viewPageCallBack!=null){
					viewPageCallBack.next();
				}
				
			}
		});

	}
	/**
	 * 切换snappage的回调
	 *
	 */
	public interface ViewPageCallBack {
		/**
		 * Invoked when the previous arrow is tapped; next() is its counterpart for the next arrow.
		 */
		public void pre();

		public void next();
	}

	/**
	 * 回调接口
	 *
	 */
	public interface CallBackLoadBg {
		/**
		 * Receives a bitmap together with the resource id it belongs to.
		 */
		public void refreshBg(Bitmap bitmap, long resId);
	}
}
