/*
 * Renders a recommended ring row with the same layout, indicator states and playback callbacks as
 * the ring-back row, plus a ringtone mode. When setIsRingTone(true) and setRingType are called
 * before a click, the order button sets the phone's call, message or alarm ring locally instead of
 * opening the order dialog. closeAllViewStatus and setAllStopStatus reset the colours and icons
 * without touching playback, so a list can clear every row and then stop the music once through
 * its own callback.
 */
package com.fenberen.mengwen.ui.groupitem;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.model.ColourRingProduct;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.ui.ring.Lib_RingRecommand;
import com.fenberen.mengwen.util.ColourRingBussnesUtil;
import com.fenberen.mengwen.util.DialogUtil;
import com.fenberen.mengwen.util.PlayUtil;
import com.fenberen.mengwen.util.RingAbilityUtil;
import com.fenberen.mengwen.view.CommonTextDialog;
import com.fenberen.mengwen.view.GifView;

public class Element_RecommandRings extends RelativeLayout implements View.OnClickListener{
	
	/**
	 * These colour resource ids are resolved on every state change: the selected colour is used
	 * for both titles, and the big/small pair is used for the song and singer lines in the normal
	 * state.
	 */
	int selectColor = R.color.ring_select_red;//选中歌名字体颜色
	int normalColorBig = R.color.v6_deep_color;
	int normalColorSmall = R.color.v6_gray_color;
	
	boolean isCanShow = true;
	boolean isCanHide = true;
	
	/**
	 * Copied from the root's LayoutParams in initView, so it can be a negative layout constant
	 * instead of pixels.
	 */
	int mTittleHeight=0;
	
	private Activity context;
	
	private TextView coloring_order_tv;
	
	private TextView txtsong;
	
	private TextView txtsinger;
	
	private GifView music_playingicon;
	private ImageView music_stopplay_img;
	private ImageView list_item_pause_img;
	
	private RelativeLayout root;
	
	private MySong song;
	
	private Lib_RingRecommand.Lib_RingRecommand_MusicCallBack mMusicCallBack;
	/**
	 * Set through setmStopMusicCallBack; the pause-icon click checks it for null and skips
	 * stopping when it is absent.
	 */
	private Lib_RingRecommand.Lib_RingRecommand_MusicCallBack mStopMusicCallBack;
	
	public void setmStopMusicCallBack(
			Lib_RingRecommand.Lib_RingRecommand_MusicCallBack mStopMusicCallBack) {
		this.mStopMusicCallBack = mStopMusicCallBack;
	}

	/**
	 * Highlights the row, shows only the pause icon, and plays the sourceUrl of the last m_buzlist
	 * entry; for example, two entries play index 1. The song must be set through SetData first.
	 */
	public void setViewPlayingStatus(Lib_RingRecommand.Lib_RingRecommand_MusicCallBack callBack){
		txtsong.setTextColor(getResources().getColor(selectColor));
		txtsinger.setTextColor(getResources().getColor(selectColor));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.GONE);
		list_item_pause_img.setVisibility(View.VISIBLE);
		
		if(song.m_buzlist != null && song.m_buzlist.size() > 0){
			String url = song.m_buzlist.get(song.m_buzlist.size() -1).sourceUrl;
			
			callBack.playMusic(url);
		}
		else{
			// With no resource entries, playback is stopped and a toast is shown instead.
			callBack.stopMusic();
			AppUtils.showToast(context, "找不到振铃资源");
		}
	}
	
	/**
	 * Shows the stop image with the highlight kept; it does not change the pause icon or use the
	 * callback.
	 */
	public void setViewPauseStatus(Lib_RingRecommand.Lib_RingRecommand_MusicCallBack callBack){
		txtsong.setTextColor(getResources().getColor(selectColor));
		txtsinger.setTextColor(getResources().getColor(selectColor));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Performs the visual reset and also stops playback through the given callback.
	 */
	public void setViewStopStatus(Lib_RingRecommand.Lib_RingRecommand_MusicCallBack callBack){
		txtsong.setTextColor(getResources().getColor(normalColorBig));
		txtsinger.setTextColor(getResources().getColor(normalColorSmall));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.GONE);
		list_item_pause_img.setVisibility(View.GONE);
		callBack.stopMusic();
	}
	
	/**
	 * Performs only the visual reset; playback keeps running, so the caller stops it separately if
	 * needed.
	 */
	public void closeAllViewStatus(){
		txtsong.setTextColor(getResources().getColor(normalColorBig));
		txtsinger.setTextColor(getResources().getColor(normalColorSmall));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.GONE);
		list_item_pause_img.setVisibility(View.GONE);
	}
	
	public void setAllStopStatus(){
		txtsong.setTextColor(getResources().getColor(normalColorBig));
		txtsinger.setTextColor(getResources().getColor(normalColorSmall));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.GONE);
		list_item_pause_img.setVisibility(View.GONE);
	}
	
	/**
	 * Inflates with this view as the attached parent before initView looks up children, so the
	 * lookups find the inflated views.
	 */
	public Element_RecommandRings(Activity context){
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.element_recommandcoloring, this,true);
		initView();
	}

	/**
	 * These two values select the order button's behaviour in onClick; they default to ordering,
	 * with an empty type.
	 */
	boolean isRingTone = false;
	String ringType = "";
	
	/**
	 * Stores the song and shows its titles; position is ignored, and a null song keeps the old
	 * text.
	 */
	public void SetData(MySong m_song, int position) {
		song = m_song;
		if(song != null){
			txtsong.setText(song.song_name);
			txtsinger.setText(song.singer_name);
		}
	}

	/**
	 * Registers this view as the click listener for the pause icon and the order button.
	 */
	private void initView() {
		coloring_order_tv = (TextView)findViewById(R.id.coloring_order_tv);

		txtsong = (TextView) findViewById(R.id.txtsong);
		txtsinger = (TextView) findViewById(R.id.txtsinger);
		
		music_playingicon = (GifView) findViewById(R.id.music_playingicon);
		music_playingicon.setMovieResource(R.drawable.playing_red_gif);
		
		music_stopplay_img = (ImageView) findViewById(R.id.music_stopplay_img);
		
		root = (RelativeLayout)findViewById(R.id.root);
		mTittleHeight = root.getLayoutParams().height;
		
		list_item_pause_img = (ImageView) findViewById(R.id.list_item_pause_img);
		list_item_pause_img.setOnClickListener(this);
		
		coloring_order_tv.setOnClickListener(this);
	}
	
	public void invisibleLine(){
		
		View v = findViewById(R.id.bottom_line);
		v.setVisibility(View.GONE);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.list_item_pause_img:
			
			txtsong.setTextColor(getResources().getColor(normalColorBig));
			txtsinger.setTextColor(getResources().getColor(normalColorSmall));
			music_playingicon.setVisibility(View.GONE);
			music_stopplay_img.setVisibility(View.GONE);
			list_item_pause_img.setVisibility(View.GONE);
			// Stopping is skipped when no stop callback has been set, but the row is still reset
			// visually.
			if(mStopMusicCallBack!=null)
				mStopMusicCallBack.stopMusic();
			
			break;
			
		case R.id.ringsetting_phone:
			
				RingAbilityUtil.setDefaultRing(PlayUtil.convertSongToPlayModel(song),context);
			
			break;
			
		case R.id.coloring_order_tv:
			
			System.out.println("onclaisss");
			// as a ringtone item the button sets the local ring of the given type instead of ordering
			if(isRingTone){
				System.out.println("ringType==="+ringType);
				// The types are compared with equals on the field, so setRingType must not receive
				// null while ringtone mode is on. Any type other than call, msg or alarm makes the
				// click do nothing.
				if(ringType.equals("call")){
					RingAbilityUtil.setDefaultRing(PlayUtil.convertSongToPlayModel(song),context);
				}
				
				else if(ringType.equals("msg")){
					RingAbilityUtil.setDefaultMsgRing(PlayUtil.convertSongToPlayModel(song),context);
				}
				
				else if(ringType.equals("alarm")){
					RingAbilityUtil.setDefaultAlarmRing(PlayUtil.convertSongToPlayModel(song),context);
				}
			}
			else{
			
				// The order dialog's confirm handler converts the song again, so it purchases the
				// song the row holds at confirm time.
				DialogUtil.showOrderRingDialog(context,
						PlayUtil.convertSongToPlayModel(song),
						new CommonTextDialog.DialogOrderingCallBack() {
							
							@Override
							public void callBackOk(ColourRingProduct mColourRingProduct) {
								ColourRingBussnesUtil.purchaseCRBT(context,
										PlayUtil.convertSongToPlayModel(song),
										mColourRingProduct);
							}

							@Override
							public void callBackCancel() {
							}
						});
			}
			break;
		}
	}
	
	/**
	 * Switches the order button between setting a local ring (true) and opening the order dialog
	 * (false).
	 */
	public void setIsRingTone(boolean isUse){
		this.isRingTone = isUse;
	}
	
	/**
	 * Expected values are call, msg or alarm, matched exactly and with case.
	 */
	public void setRingType(String ringType){
		this.ringType = ringType;
	}
}
