/*
 * One row of a ringtone list that expands into a settings panel while its song is selected.
 * SetData fills the song and singer names and an index padded to two digits. setViewPlayingStatus
 * highlights the row, grows root by the panel's height and asks the passed callback to play this
 * row's index. setViewStopStatus, setCloseAllView and the pause button shrink root back to its
 * inflated height. The settings buttons convert the song to a play model, pass it to order, phone,
 * message or alarm ring helpers, and log an analytics event for each.
 */
package com.fenberen.mengwen.ui.groupitem;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.model.ColourRingProduct;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.ui.ring.MyColorRingActivity;
import com.fenberen.mengwen.util.ColourRingBussnesUtil;
import com.fenberen.mengwen.util.DialogUtil;
import com.fenberen.mengwen.util.PlayUtil;
import com.fenberen.mengwen.util.RingAbilityUtil;
import com.fenberen.mengwen.view.CommonTextDialog;
import com.fenberen.mengwen.view.GifView;
import com.umeng.analytics.MobclickAgent;

/**
 * 铃声列表
 */
public class ColorRingItemView extends RelativeLayout implements android.view.View.OnClickListener {
	private TextView txtsong;
	private TextView txtsinger;
	private TextView index_tv;
	private GifView music_playingicon;
	private ImageView music_stopplay_img;
	private LinearLayout ring_setting_ll;
	private View ringsetting_ring;
	private View ringsetting_phone;
	private View ringsetting_message;
	private View ringsetting_alarm;
	private ImageView list_item_pause_img;
	private Activity context;
	int selectColor = R.color.ring_select_red;
	int normalColorBig = R.color.v6_deep_color;
	int normalColorSmall = R.color.v6_gray_color;
	private MySong song;
	/**
	 * isCanShow and isCanHide are opposite after the first height change, so height is added or
	 * removed once per expand or collapse. Starting both true lets whichever comes first apply.
	 */
	boolean isCanShow = true;
	boolean isCanHide = true;
	/**
	 * Holds root's layout height from inflation; every collapse restores it.
	 */
	int mTittleHeight = 0;
	private RelativeLayout root;
	private int mIndex = 0;

	public ColorRingItemView(Activity context) {
		super(context);
		this.context=context;
		LayoutInflater.from(context).inflate(R.layout.coloring_musicring_ll, this, true);
		initView();
	}
	/**
	 * Used only by the pause button, so it must be set before that button is tapped.
	 */
	private MyColorRingActivity.MusicCallBack mStopMusicCallBack;
	public MyColorRingActivity.MusicCallBack getmStopMusicCallBack() {
		return mStopMusicCallBack;
	}
	public void setmStopMusicCallBack(MyColorRingActivity.MusicCallBack mStopMusicCallBack) {
		this.mStopMusicCallBack = mStopMusicCallBack;
	}
	/**
	 * The status methods take a parameter of the same name, which shadows this field, so they act
	 * on the callback passed to them.
	 */
	private MyColorRingActivity.MusicCallBack mMusicCallBack;
	private void initView(){
		txtsong = (TextView) this.findViewById(R.id.txtsong);
		index_tv = (TextView) this.findViewById(R.id.index_tv);
		txtsinger = (TextView) this.findViewById(R.id.txtsinger);
		music_playingicon = (GifView) this.findViewById(R.id.music_playingicon);
		music_playingicon.setMovieResource(R.drawable.playing_red_gif);
		music_stopplay_img = (ImageView) this.findViewById(R.id.music_stopplay_img);
		ring_setting_ll = (LinearLayout) this.findViewById(R.id.ring_setting_ll);
		ringsetting_ring = this.findViewById(R.id.ringsetting_ring);
		ringsetting_phone = this.findViewById(R.id.ringsetting_phone);
		ringsetting_message = this.findViewById(R.id.ringsetting_message);
		ringsetting_alarm = this.findViewById(R.id.ringsetting_alarm);
		list_item_pause_img = (ImageView) this.findViewById(R.id.list_item_pause_img);
		ringsetting_ring.setOnClickListener(this);
		ringsetting_phone.setOnClickListener(this);
		ringsetting_message.setOnClickListener(this);
		ringsetting_alarm.setOnClickListener(this);
		list_item_pause_img.setOnClickListener(this);
		root = (RelativeLayout) this.findViewById(R.id.root);
		mTittleHeight =root.getLayoutParams().height;
		index_tv.setVisibility(View.VISIBLE);
	}
	public void setViewPlayingStatus( MyColorRingActivity.MusicCallBack mMusicCallBack){
		txtsong.setTextColor(getResources().getColor(selectColor));
		txtsinger.setTextColor(getResources().getColor(selectColor));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.GONE);
		index_tv.setVisibility(View.INVISIBLE);
		if(isCanShow){
			// Root height 60 with panel height 40 gives 100; the flag keeps a repeat call from
			// making it 140.
			int mHeight = root.getLayoutParams().height+ring_setting_ll.getLayoutParams().height;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) root.getLayoutParams(); 
			params.height = mHeight;
			root.setLayoutParams(params);
			isCanShow = false;
			isCanHide = true;
		}
		ring_setting_ll.setVisibility(View.VISIBLE);
		list_item_pause_img.setVisibility(View.VISIBLE);
		// Playback of this row's index is requested only when m_buzlist has entries. Otherwise
		// playback is stopped and a toast is shown. The song must already be set through SetData.
		if(song.m_buzlist != null && song.m_buzlist.size()>0){
			mMusicCallBack.playMusic(mIndex);
		}else{
			mMusicCallBack.stopMusic();
			AppUtils.showToast(context, "找不到振铃资源");
		}
	}
	/**
	 * Keeps the highlight and does not change height or the settings panel. It shows the stop
	 * image in place of the playing state and never calls the callback.
	 */
	public void setViewPauseStatus(MyColorRingActivity.MusicCallBack mMusicCallBack){
		txtsong.setTextColor(getResources().getColor(selectColor));
		txtsinger.setTextColor(getResources().getColor(selectColor));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.VISIBLE);
		index_tv.setVisibility(View.VISIBLE);
	}
	public void setViewStopStatus(MyColorRingActivity.MusicCallBack mMusicCallBack){
		txtsong.setTextColor(getResources().getColor(normalColorBig));
		txtsinger.setTextColor(getResources().getColor(normalColorSmall));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.GONE);
		ring_setting_ll.setVisibility(View.GONE);
		list_item_pause_img.setVisibility(View.GONE);
		index_tv.setVisibility(View.VISIBLE);
		if(isCanHide){
			int mHeight = mTittleHeight;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) root.getLayoutParams(); 
			params.height = mHeight;
			root.setLayoutParams(params);
			isCanHide = false;
			isCanShow = true;
		}
		mMusicCallBack.stopMusic();
	}
	/**
	 * Collapses the row like setViewStopStatus but leaves playback alone.
	 */
	public void setCloseAllView(){
		txtsong.setTextColor(getResources().getColor(normalColorBig));
		txtsinger.setTextColor(getResources().getColor(normalColorSmall));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.GONE);
		ring_setting_ll.setVisibility(View.GONE);
		list_item_pause_img.setVisibility(View.GONE);
		index_tv.setVisibility(View.VISIBLE);
		if(isCanHide){
			int mHeight = mTittleHeight;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) root.getLayoutParams(); 
			params.height = mHeight;
			root.setLayoutParams(params);
			isCanHide = false;
			isCanShow = true;
		}
	}
	public void SetData(MySong m_song, int index) {
		song = m_song;
		mIndex = index;
		if(song!=null){
			txtsong.setText(song.song_name);
			txtsinger.setText(song.singer_name);
		}
		// The index is zero-based but shown one-based, with a leading zero below 10: index 0 shows
		// 01, 8 shows 09, and 9 shows 10.
		if(index < 9){
			index_tv.setText("0"+(index + 1));
		}else{
			index_tv.setText(""+(index + 1));
		}
	}
	/**
	    * 去掉整个表格下面的线
	    */
	public void invisibleLine(){
	    findViewById(R.id.bottom_line).setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Collapses the row as setViewStopStatus does, but stops playback through
		// mStopMusicCallBack.
		case R.id.list_item_pause_img:
			txtsong.setTextColor(getResources().getColor(normalColorBig));
			txtsinger.setTextColor(getResources().getColor(normalColorSmall));
			music_playingicon.setVisibility(View.GONE);
			music_stopplay_img.setVisibility(View.GONE);
			ring_setting_ll.setVisibility(View.GONE);
			list_item_pause_img.setVisibility(View.GONE);
			index_tv.setVisibility(View.VISIBLE);
			if(isCanHide){
				int mHeight = mTittleHeight;
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) root.getLayoutParams(); 
				params.height = mHeight;
				root.setLayoutParams(params);
				isCanHide = false;
				isCanShow = true;
			}
			mStopMusicCallBack.stopMusic();
			break;
		case R.id.ringsetting_ring:
			// Opens the ordering dialog; purchase runs only from callBackOk, using the product the
			// dialog passes back, and cancelling does nothing.
			DialogUtil.showOrderRingDialog(context, PlayUtil.convertSongToPlayModel(song), new CommonTextDialog.DialogOrderingCallBack() {

        @Override
        public void callBackOk(ColourRingProduct mColourRingProduct) {
				ColourRingBussnesUtil.purchaseCRBT(context, PlayUtil.convertSongToPlayModel(song),mColourRingProduct);
        }

        @Override
        public void callBackCancel() {
        }
			});
			MobclickAgent.onEvent(context, "activity_ring_set");
			break;
		case R.id.ringsetting_phone:
			// Each of these three buttons sets the song as the default ring of its kind, then logs
			// its own event.
			RingAbilityUtil.setDefaultRing(PlayUtil.convertSongToPlayModel(song), context);
			MobclickAgent.onEvent(context, "activity_ring_phone");
			break;
		case R.id.ringsetting_message:
			RingAbilityUtil.setDefaultMsgRing(PlayUtil.convertSongToPlayModel(song), context);
			MobclickAgent.onEvent(context, "activity_ring_sms");
			break;
		case R.id.ringsetting_alarm:
			RingAbilityUtil.setDefaultAlarmRing(PlayUtil.convertSongToPlayModel(song), context);
			MobclickAgent.onEvent(context, "activity_ring_alarm");
			break;
		}
	}
}
