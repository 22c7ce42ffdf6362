/*
 * Renders one recommended ring-back row with a song title, a singer name, play/pause/stop
 * indicator icons and an order button. A host list fills the row through SetData. It then drives
 * playback by calling setViewPlayingStatus, setViewPauseStatus or setViewStopStatus with its music
 * callback; each one recolours the titles and switches the icons, and two of them pass play or
 * stop to that callback. Clicks on the pause icon and the order button come back into onClick. The
 * pause icon stops playback through the callback given to setmStopMusicCallBack. The order button
 * opens an order dialog, and confirming it purchases the chosen ring product.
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
import com.fenberen.mengwen.ui.ring.Lib_RecommandColorring;
import com.fenberen.mengwen.util.ColourRingBussnesUtil;
import com.fenberen.mengwen.util.DialogUtil;
import com.fenberen.mengwen.util.PlayUtil;
import com.fenberen.mengwen.util.RingAbilityUtil;
import com.fenberen.mengwen.view.CommonTextDialog;
import com.fenberen.mengwen.view.GifView;

public class Element_RecommandRing extends RelativeLayout implements View.OnClickListener{
	
	/**
	 * These are colour resource ids that are resolved with getResources().getColor each time a
	 * state is applied. The selected state uses selectColor for both titles; the normal state uses
	 * the big/small pair for the song and singer lines.
	 */
	int selectColor = R.color.ring_select_red;//选中歌名字体颜色
	int normalColorBig = R.color.v6_deep_color;
	int normalColorSmall = R.color.v6_gray_color;
	
	boolean isCanShow = true;
	boolean isCanHide = true;
	
	/**
	 * Read once in initView from the root's LayoutParams, so it can hold a negative constant such
	 * as MATCH_PARENT instead of a pixel size.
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
	
	private Lib_RecommandColorring.Lib_RecommandColorring_MusicCallBack mMusicCallBack;
	/**
	 * onClick calls this directly when the pause icon is clicked, so it is set through
	 * setmStopMusicCallBack before the row can be clicked.
	 */
	private Lib_RecommandColorring.Lib_RecommandColorring_MusicCallBack mStopMusicCallBack;
	
	public void setmStopMusicCallBack(
			Lib_RecommandColorring.Lib_RecommandColorring_MusicCallBack mStopMusicCallBack) {
		this.mStopMusicCallBack = mStopMusicCallBack;
	}

	/**
	 * Highlights both titles, shows only the pause icon, and then plays the last entry of
	 * song.m_buzlist. For example, with three entries it plays the sourceUrl at index 2. SetData
	 * must have supplied a non-null song first, because song is dereferenced here.
	 */
	public void setViewPlayingStatus(Lib_RecommandColorring.Lib_RecommandColorring_MusicCallBack callBack){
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
			// A null or empty resource list stops playback through the same callback and shows a
			// toast instead of playing.
			callBack.stopMusic();
			AppUtils.showToast(context, "找不到振铃资源");
		}
	}
	
	/**
	 * Keeps the highlight and shows the stop image. The pause icon keeps its current visibility
	 * and the callback is not used.
	 */
	public void setViewPauseStatus(Lib_RecommandColorring.Lib_RecommandColorring_MusicCallBack callBack){
		txtsong.setTextColor(getResources().getColor(selectColor));
		txtsinger.setTextColor(getResources().getColor(selectColor));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Restores the normal colours, hides all three indicators and stops playback through the given
	 * callback.
	 */
	public void setViewStopStatus(Lib_RecommandColorring.Lib_RecommandColorring_MusicCallBack callBack){
		txtsong.setTextColor(getResources().getColor(normalColorBig));
		txtsinger.setTextColor(getResources().getColor(normalColorSmall));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.GONE);
		list_item_pause_img.setVisibility(View.GONE);
		callBack.stopMusic();
	}
	
	/**
	 * Inflates the layout with this view as the attached root, so the findViewById calls in
	 * initView search the inflated children; initView must therefore run after the inflate.
	 */
	public Element_RecommandRing(Activity context){
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.element_recommandcoloring, this,true);
		initView();
	}

	/**
	 * Stores the song and writes its titles; position is not used. A null song keeps whatever text
	 * the row showed before.
	 */
	public void SetData(MySong m_song, int position) {
		song = m_song;
		if(song != null){
			txtsong.setText(song.song_name);
			txtsinger.setText(song.singer_name);
		}
	}

	/**
	 * Caches the child views, loads the playing animation, and registers this view as the click
	 * listener for the pause icon and the order button.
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
	
	/**
	 * Hides the row's bottom divider; nothing in this view shows it again.
	 */
	public void invisibleLine(){
		
		View v = findViewById(R.id.bottom_line);
		v.setVisibility(View.GONE);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Performs the same visual reset as setViewStopStatus, but stops playback through
		// mStopMusicCallBack.
		case R.id.list_item_pause_img:
			
			txtsong.setTextColor(getResources().getColor(normalColorBig));
			txtsinger.setTextColor(getResources().getColor(normalColorSmall));
			music_playingicon.setVisibility(View.GONE);
			music_stopplay_img.setVisibility(View.GONE);
			list_item_pause_img.setVisibility(View.GONE);
			mStopMusicCallBack.stopMusic();
			break;
			
		case R.id.ringsetting_phone:
			
			RingAbilityUtil.setDefaultRing(PlayUtil.convertSongToPlayModel(song),context);
			
			break;
			
		// The song is converted to a PlayModel again inside callBackOk, so the purchase uses
		// whichever song the row holds at the moment the dialog is confirmed.
		case R.id.coloring_order_tv:
			
			DialogUtil.showOrderRingDialog(context,
					PlayUtil.convertSongToPlayModel(song),
					new CommonTextDialog.DialogOrderingCallBack() {
						
						@Override
						public void callBackOk(ColourRingProduct mColourRingProduct) {
							ColourRingBussnesUtil.purchaseCRBT(context,
									PlayUtil.convertSongToPlayModel(song),
									mColourRingProduct);
						}

						// Cancelling the dialog changes nothing.
						@Override
						public void callBackCancel() {
						}
					});

			break;
		}
	}
}
