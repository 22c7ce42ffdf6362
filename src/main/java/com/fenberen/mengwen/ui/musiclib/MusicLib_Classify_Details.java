/*
 * Activity that lists the songs of one category chosen in MusicLib_Classify, identified by the
 * "resId" intent extra. onCreate binds the title and views. initData then shows the loading panel
 * and sends one details query, and initEvent wires item taps and a play-model listener. A
 * successful reply replaces songList and, when non-empty, builds a MusicLibraryListAdapter for the
 * horizontal list. A tap plays from that position and flies an icon out of the tapped view.
 * Play-model changes pass through mHandler so the adapter can mark the playing song, and onDestroy
 * unregisters the listener.
 */
package com.fenberen.mengwen.ui.musiclib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.communication.request.QueryBillBordDetailsRequest;
import com.fenberen.mengwen.communication.response.QueryBillBordDetailsResponse;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.ui.adapter.MusicEvent;
import com.fenberen.mengwen.ui.adapter.MusicLibraryListAdapter;
import com.fenberen.mengwen.ui.adapter.MusicLibraryListHorizontalLayout;
import com.fenberen.mengwen.ui.anim.PlayListAnimHelper;
import com.fenberen.mengwen.ui.controls.CustomHorizonScrollView;
import com.fenberen.mengwen.util.JsonParser;

import java.util.ArrayList;

public class MusicLib_Classify_Details extends BaseActivity{
	
	/**
	 * Stays 0 when the intent lacks the extra, and is sent as the request's radioId.
	 */
	int resId = 0;
	/**
	 * The reply replaces this list wholesale. Tap positions index into it, and they match because
	 * the adapter is built from the same list.
	 */
	public ArrayList<MySong> songList = new ArrayList<MySong>();
	int currentIndex = -1;

	private CustomHorizonScrollView scrollview_container;
	private MusicLibraryListHorizontalLayout layout_container;
	private LinearLayout loading_layout;
	private ImageView imageview_no_music;
	private ImageView imageview_no_music_meng;
	
	private MusicLibraryListAdapter adapter;
	
	private Context mContext;
	
	private Handler mHandler;
	private MusicPlayManager musicPlayManager;
	private MusicPlayManager.PlayModelChangeListener playModelChangeListener;
	
	private PlayListAnimHelper animHelper;
	/**
	 * What-code used only for the play-model refresh message.
	 */
	private static final int REFRESH_PLAYLIST = 14;
	
	private TitleBar title;
	
	
	/**
	 * onCreate dereferences title right after super.onCreate, so this must have been called by
	 * then.
	 */
	@Override
	public void initTitleBar(TitleBar titlebar) {
		this.title = titlebar;
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_list_normal);
		
		Intent intent = getIntent();
		mContext = this;
		animHelper = PlayListAnimHelper.getInstance();
		
		resId = intent.getIntExtra("resId", 0);
		
		title.showPlayingIcon();
		title.setTitle("分\n类", "\ue309\ue29c\ue328\ue29e\ue2f9 ", true);
		
		scrollview_container = (CustomHorizonScrollView) findViewById(R.id.scrollview_container);
		layout_container = (MusicLibraryListHorizontalLayout) findViewById(R.id.layout_container);
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		imageview_no_music = (ImageView) findViewById(R.id.imageview_no_music);
		imageview_no_music_meng = (ImageView) findViewById(R.id.imageview_no_music_meng);
		
		initData();
		initEvent();
	}
	
	private void initData() {
		loading_layout.setVisibility(View.VISIBLE);
		scrollview_container.setVisibility(View.GONE);
		
		getPlaylist(0);
	}

	private void initEvent() {
		
		layout_container.setOnItemClickListener(new MusicLibraryListHorizontalLayout.OnHorizontalItemClickListener() {
			
			@Override
			@SuppressLint("NewApi")
			public void onItemClickListener(final int position, View v, CustomHorizonScrollView parentView) {
				// All tap handling is skipped when EventHelper.isRubbish returns true for the key
				// "onItemClick" with 1000L.
				if(!EventHelper.isRubbish(mContext,"onItemClick",1000L)){

					final MySong model = songList.get(position);
					if (model != null) {
						// Playback errors are caught and printed so the animation below still
						// runs.
						try{
							MusicEvent.getInstance().PlayMusic(mContext, position, songList, false);
						}catch (Exception e) {
							e.printStackTrace();
						}
						
						// The start point's x is the centre of the tapped view within the visible
						// scroll window: right minus scroll offset minus half the width. For
						// example, right 500, width 200 and scrollX 150 give 500-150-100 = 250.
						// The y is bottom/1.5, so a bottom of 300 gives 200.
						int[] start_location = new int[2];
						int scrollX=parentView.getScrollX();
						int ViewRight=v.getRight();
						int x=ViewRight - scrollX - v.getWidth()/2;					
						start_location[0]= x;
						start_location[1]= (int)((v.getBottom()/1.5));
						System.out.println("~~~XY~~"+v.getRight()+"~~~"+scrollX +"~~~"+x);
						ImageView image_anim=new ImageView(mContext);
						image_anim.setImageResource(R.drawable.music_anim);
						animHelper.setAnim((Activity)mContext,image_anim, start_location);				
					}
				
				}			
			}
		});
		
		musicPlayManager = MusicPlayManager.getInstance(mContext);
		initHandler();
		// The listener only posts a message. The adapter update therefore runs in handleMessage on
		// the thread that created mHandler, which is the one running onCreate.
		playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {
			
			@Override
			public void playModelChange(PlayModel playModel) {
				mHandler.sendEmptyMessage(REFRESH_PLAYLIST);
			}
		};
		musicPlayManager.addPlayModelChangeListener(playModelChangeListener);
	}
	/**
	 * Every call asks for page 1 with size 70, whatever page is passed.
	 */
	private void getPlaylist(int page) {

		QueryBillBordDetailsRequest request = new QueryBillBordDetailsRequest();
		request.cacheKey = Constants.MUSICLIB_CLASSIFY_CATEGORY;
		request.portal = Constants.PORTAL;
		request.radioId = resId+"";
		request.pageIndex = "1";
		request.pageSize = "70";
		ImusicApplication.getInstance().getController().QueryBillBordDetails(
				request, new OnHttpPostListener() {

					@Override
					public void onHttpRespondContent(int what, int code,
							String content) {
						if (code == 200) {
							QueryBillBordDetailsResponse rsp = new QueryBillBordDetailsResponse();
							int error = JsonParser.parse(content, rsp);
							// Success needs both a parse result of 0 and the response code "0000".
							if (error == 0 && rsp.code.equals("0000")) {							
								songList = rsp.playList;
								if(songList.size() > 0){
									adapter=new MusicLibraryListAdapter(mContext, songList, false,true,false,true,true);
																	
									layout_container.setHorizonScrollView(scrollview_container);
									layout_container.setAdapter(mContext, adapter);
									imageview_no_music.setVisibility(View.GONE);
									imageview_no_music_meng.setVisibility(View.GONE);
								}else{
									if(SettingManager.getInstance().getLanguageKind(mContext).equals(
											"chinese")){
										imageview_no_music.setVisibility(View.VISIBLE);
										imageview_no_music_meng.setVisibility(View.GONE);
									}else{
										imageview_no_music.setVisibility(View.GONE);
										imageview_no_music_meng.setVisibility(View.VISIBLE);
									}
									
								}
							} else {
								// After this toast, the lines below still hide the loading panel
								// and show the list area.
								Toast.makeText(mContext, "请求数据失败,请稍后再试", Toast.LENGTH_LONG).show();
							}
							// Both the success and the failure branches of a 200 reply reach here.
							loading_layout.setVisibility(View.GONE);
							scrollview_container.setVisibility(View.VISIBLE);
						} else {
							// Non-200 codes reuse onException, which leaves scrollview_container
							// hidden.
							onException(what, null);
						}
					}

					@Override
					public void onException(int what, Exception e) {
						loading_layout.setVisibility(View.GONE);
						if(SettingManager.getInstance().getLanguageKind(mContext).equals(
								"chinese")){
							imageview_no_music.setVisibility(View.VISIBLE);
							imageview_no_music_meng.setVisibility(View.GONE);
						}else{
							imageview_no_music.setVisibility(View.GONE);
							imageview_no_music_meng.setVisibility(View.VISIBLE);
						}
					}

				});
	}	
	
	private void initHandler(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case REFRESH_PLAYLIST:
					// The play model can be null before anything has played. adapter stays null
					// until a non-empty reply arrives.
					if(musicPlayManager.getPlayModel() != null && adapter != null){
						long playingId = musicPlayManager.getPlayModel().resID;
						adapter.upDateSingleViewByModelResid(playingId);
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the listener from initEvent so the manager stops posting to this activity's
		// handler.
		MusicPlayManager.getInstance(this).removePlayModelChangeListener(playModelChangeListener);
		System.gc();
		super.onDestroy();
	}
	

	
}
