/*
 * Shows one list of songs in a horizontal scrolling strip, fetched by a single billboard-details
 * request built from the launching Intent's extras (logo, resId, cacheKey). onCreate finds the
 * views, then initEvent wires item clicks and a play-model listener, and initData sends the
 * request. Its callback either builds a MusicLibraryListAdapter over the returned songList or
 * shows one of two no-music images chosen by the language setting. Tapping an item hands songList
 * and the item's position to MusicEvent for playback and starts a fly-out animation from that
 * item. Play-model changes are posted to mHandler, which asks the adapter to update the row whose
 * resID is playing.
 */
package com.fenberen.mengwen.ui.musiclib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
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

public class MusicLib_Common_List extends BaseActivity {
	private TitleBar title;
	private MusicLibraryListHorizontalLayout layout_container;
	private CustomHorizonScrollView scrollview_container;
	int resId = 0;
	private LinearLayout loading_layout;
	private ImageView imageview_no_music,imageview_no_music_meng;
	private Context mContext;
	/**
	 * Replaced wholesale by the response's playList; item clicks look songs up here by position,
	 * so it must stay the same list the adapter was built from.
	 */
	public ArrayList<MySong> songList = new ArrayList<MySong>();
	int currentIndex = -1;
	private MusicLibraryListAdapter adapter;

	public void initTitleBar(TitleBar titleBar) {
		this.title = titleBar;
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_list_normal);

		mContext = this;
		animHelper = PlayListAnimHelper.getInstance();
		Intent i = getIntent();
		logo = i.getStringExtra("logo");
		resId = i.getIntExtra("resId", 0);
		cacheKey = i.getStringExtra("cacheKey");

		// A missing or empty cacheKey extra falls back to the fixed key "1804", so the request
		// always carries a key.
		if (cacheKey == null || cacheKey.equals("")) {
			cacheKey = "1804";
		}

		// title is dereferenced here, so initTitleBar must already have supplied it by the time
		// super.onCreate returns.
		title.showPlayingIcon();
		title.showMainLogo(logo);

		scrollview_container = (CustomHorizonScrollView) findViewById(R.id.scrollview_container);
		layout_container = (MusicLibraryListHorizontalLayout) findViewById(R.id.layout_container);
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		imageview_no_music = (ImageView) findViewById(R.id.imageview_no_music);
		imageview_no_music_meng = (ImageView) findViewById(R.id.imageview_no_music_meng);
		// initEvent runs first because it creates mHandler and registers the listeners. initData's
		// callback later builds the adapter that those listeners act on.
		initEvent();
		initData();

	}

	@SuppressLint("ClickableViewAccessibility")
	private void initEvent() {
		layout_container.setOnItemClickListener(new MusicLibraryListHorizontalLayout.OnHorizontalItemClickListener() {
			
			@Override
			public void onItemClickListener(final int position,final View v,final CustomHorizonScrollView parentView) {
				// A tap is acted on only when EventHelper.isRubbish returns false for the
				// "onItemClick" key and 1000; otherwise it does nothing.
				if(!EventHelper.isRubbish(mContext, "onItemClick", 1000)){
					MySong model = songList.get(position);
					if (model != null) {
						// A failure to start playback is only printed, and the animation below
						// still runs.
						try {
							MusicEvent.getInstance().PlayMusic(mContext, position,
									songList, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The start point is in the scroll view's visible coordinates: the item's
						// horizontal centre minus the scroll offset, and its bottom edge divided
						// by 1.5. For example, right 600, width 200 and scrollX 300 give x = 600 -
						// 300 - 100 = 200, and bottom 300 gives y = 200.
						int[] start_location = new int[2];
						int scrollX = parentView.getScrollX();
						int itemX = v.getRight();
						int trueX = itemX-scrollX-v.getWidth()/2;
						start_location[0] = trueX;
						start_location[1] =(int) (v.getBottom()/1.5);
						
						System.out.println("~~~XY~~"+v.getRight()+"~~~" + scrollX + "~~~"+trueX);

						ImageView image_anim = new ImageView(mContext);
						image_anim.setImageResource(R.drawable.music_anim);
						animHelper.setAnim((Activity)mContext, image_anim, start_location);
					}
			
				}
			}
		});

		layout_container.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the layout's own click and
				// scroll handling still receives it.
				return false;
			}
		});
		musicPlayManager = MusicPlayManager.getInstance(mContext);
		// The handler is created before the listener is registered because the listener posts
		// straight to mHandler.
		initHandler();
		playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {

			public void playModelChange(PlayModel playModel) {
				mHandler.sendEmptyMessage(REFRESH_PLAYLIST);
			}
		};
		musicPlayManager.addPlayModelChangeListener(playModelChangeListener);
	}

	private PlayListAnimHelper animHelper;
	private MusicPlayManager.PlayModelChangeListener playModelChangeListener;
	private Handler mHandler;
	/**
	 * Message code sent by playModelChangeListener and handled only in initHandler.
	 */
	private static final int REFRESH_PLAYLIST = 14;
	String cacheKey;
	String logo;
	private MusicPlayManager musicPlayManager;

	private void initData() {
		loading_layout.setVisibility(View.VISIBLE);
		scrollview_container.setVisibility(View.GONE);
		QueryBillBordDetailsRequest request = new QueryBillBordDetailsRequest();
		request.cacheKey = cacheKey;
		request.portal = Constants.PORTAL;
		request.radioId =  resId + "";
		request.pageIndex = "1";
		// Only page 1 with a page size of 70 is requested; nothing here asks for further pages.
		request.pageSize = "70";
		ImusicApplication.getInstance().getController()
				.QueryBillBordDetails(request, new OnHttpPostListener() {

					@Override
					public void onHttpRespondContent(int what, int code,
							String content) {
						// Any code other than 200 is handled like a failed request and shows the
						// empty state.
						if (code == 200) {
							QueryBillBordDetailsResponse rsp = new QueryBillBordDetailsResponse();
							int error = JsonParser.parse(content, rsp);
							// The list is used only when the parse returns 0 and the server code
							// is "0000"; any other result only shows a toast.
							if (error == 0 && rsp.code.equals("0000")) {
								songList = rsp.playList;
								if (songList.size() > 0) {
									adapter = new MusicLibraryListAdapter(
											mContext, songList,
											false, true, false, true,true);
									layout_container.setHorizonScrollView(scrollview_container);
									layout_container.setAdapter(mContext,
											adapter);
									loading_layout.setVisibility(View.GONE);
									scrollview_container
											.setVisibility(View.VISIBLE);
									imageview_no_music.setVisibility(View.GONE);
									imageview_no_music_meng.setVisibility(View.GONE);
								} else {
									loading_layout.setVisibility(View.GONE);
									
									// The empty state picks an image by the language setting:
									// "chinese" shows imageview_no_music, and any other value
									// shows imageview_no_music_meng.
									if (SettingManager.getInstance()
											.getLanguageKind(mContext)
											.equals("chinese")) {

										imageview_no_music
												.setVisibility(View.VISIBLE);
										imageview_no_music_meng.setVisibility(View.GONE);
									} else {
										imageview_no_music
												.setVisibility(View.GONE);
										imageview_no_music_meng.setVisibility(View.VISIBLE);
									}
								}

							} else {
								Toast.makeText(mContext, "请求数据失败,请稍后再试",
										Toast.LENGTH_LONG).show();
							}
						} else {
							onException(what, null);
						}

					}

					@Override
					public void onException(int what, Exception e) {
						loading_layout.setVisibility(View.GONE);
						if (SettingManager.getInstance()
								.getLanguageKind(mContext)
								.equals("chinese")) {

							imageview_no_music.setVisibility(View.VISIBLE);
							imageview_no_music_meng.setVisibility(View.GONE);
						} else {
							imageview_no_music.setVisibility(View.GONE);
							imageview_no_music_meng.setVisibility(View.VISIBLE);
						}

					}
				});

	}

	private void initHandler() {
		// Handler() binds to the looper of the thread that creates it, here the one running
		// onCreate, so handleMessage runs on that thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case REFRESH_PLAYLIST:
					// adapter stays null until a non-empty response arrives, and a null play model
					// leaves nothing to update, so either case skips the refresh.
					if (musicPlayManager.getPlayModel() != null
							&& adapter != null) {
						long playingId = musicPlayManager.getPlayModel().resID;
						adapter.upDateSingleViewByModelResid(playingId);
					}
					break;
				}
			}
		};
	}

	protected void onDestroy() {
		// Unregisters the listener added in initEvent so the manager stops delivering changes to
		// this finished activity.
		MusicPlayManager.getInstance(this).removePlayModelChangeListener(playModelChangeListener);
		System.gc();
		super.onDestroy();
	}
}
