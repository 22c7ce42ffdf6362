/*
 * Shows one ranking chart's songs in a horizontally scrolling list, loaded by a single network
 * request keyed by the "resId" extra of the launching Intent. onCreate binds the views, then
 * initData shows the loading view and sends the request. Its callback fills songList, builds the
 * adapter, and swaps the loading view for either the list or an empty-state image chosen by the
 * language setting. initEvent makes a tapped item play its song from songList and fly an icon
 * toward the play list, and it registers a play-model listener that posts to mHandler so the list
 * marks the song now playing; onDestroy removes that listener.
 */
package com.fenberen.mengwen.ui.musiclib;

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

/**
 * 音乐库-排行榜-分类详情
 */
public class MusicLib_Ranking_Details extends BaseActivity {

	/**
	 * Message code the play-model listener posts, so the adapter refresh runs inside mHandler's
	 * handleMessage.
	 */
	private static final int REFRESH_PLAYLIST = 14;

	private TitleBar title;
	private MusicLibraryListAdapter adapter;
	private Context mContext;

	private MusicLibraryListHorizontalLayout layout_container;// 列表父容器
	private CustomHorizonScrollView scrollview_container;
	private LinearLayout loading_layout;// 圆圈环绕布局
	private ImageView imageview_no_music;// 空资源提示图片
	private ImageView imageview_no_music_meng;// 空资源提示图片

	/**
	 * Chart id read from the Intent, 0 if the extra is absent; it is sent as the request's
	 * radioId.
	 */
	int resId = 0;

	/** 本界面内部列表歌曲数据模型 列表歌曲数据模型信息 */
	public ArrayList<MySong> songList = new ArrayList<MySong>();
	int currentIndex = -1;

	@Override
	public void initTitleBar(TitleBar titleBar) {
		// onCreate dereferences title right after super.onCreate, so it relies on this callback
		// having stored the bar by then.
		title = titleBar;
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_list_normal);
		// 初始化动画辅助类
		animHelper = PlayListAnimHelper.getInstance();

		Intent intent = getIntent();
		mContext = this;
		// Must be read before initData, because getPlaylist builds the request's radioId from
		// resId.
		resId = intent.getIntExtra("resId", 0);

		title.showPlayingIcon();
		title.setTitle("排\n行", "\ue310\ue289\ue2ea\ue26c\ue325", true);
		scrollview_container = (CustomHorizonScrollView) findViewById(R.id.scrollview_container);

		layout_container = (MusicLibraryListHorizontalLayout) findViewById(R.id.layout_container);

		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		imageview_no_music = (ImageView) findViewById(R.id.imageview_no_music);
		imageview_no_music_meng = (ImageView) findViewById(R.id.imageview_no_music_meng);
		// The request is asynchronous, so songList is usually still the initial empty list when
		// initEvent attaches its listeners.
		initData();

		initEvent();
	}

	@Override
	protected void onDestroy() {
		// Unregistering here stops the shared manager from keeping this Activity's listener and
		// posting refreshes after destruction.
		MusicPlayManager.getInstance(this).removePlayModelChangeListener(playModelChangeListener);
		System.gc();
		super.onDestroy();
	}

	/**
	 * 
	 * MethodName: initData
	 * 
	 * @Description: 初始化数据
	 * @return void
	 */
	private void initData() {
		// The loading view stays up and the list hidden until the request is answered or fails.
		loading_layout.setVisibility(View.VISIBLE);
		scrollview_container.setVisibility(View.GONE);
		getPlaylist(0);

	}

	/**
	 * 
	 * MethodName: getPlaylist
	 * 
	 * @Description: 获取歌单列表
	 * @param index 页码（未使用，固定请求第一页）
	 * @return void
	 */
	private void getPlaylist(int index) {

		QueryBillBordDetailsRequest playListRequest = new QueryBillBordDetailsRequest();
		playListRequest.cacheKey = Constants.MUSICLIB_RANKING_CATEGORY;
		playListRequest.portal = Constants.PORTAL;
		// String concatenation turns the int id into text, e.g. 12 becomes "12".
		playListRequest.radioId = resId + "";
		// Always asks for the first page of at most 70 songs; no later page is ever requested.
		playListRequest.pageIndex = "1";
		playListRequest.pageSize = "70";

		ImusicApplication.getInstance().getController()
				.QueryBillBordDetails(playListRequest, new OnHttpPostListener() {
					@Override
					public void onHttpRespondContent(int what, int respondCode,
							String bodyString) {
						// Non-200 responses are routed to onException, so both failure paths show
						// the same toast and reveal the list area.
						if (respondCode == 200) {
							QueryBillBordDetailsResponse response = new QueryBillBordDetailsResponse();
							int status = JsonParser.parse(bodyString,
									response);
							// Success needs both a parse status of 0 and the business code "0000".
							// Otherwise only a toast is shown, and the list area is still revealed
							// below.
							if (status == 0
									&& response.code.equals("0000")) {
								// Replacing the field means the click handler indexes the same
								// list the adapter is built from.
								songList = response.playList;
								if(songList.size() > 0){
									adapter = new MusicLibraryListAdapter(mContext, songList, false, true, true ,true,true);
									layout_container.setHorizonScrollView(scrollview_container);
									layout_container.setAdapter(mContext, adapter);
									//当有歌可以显示时，把空资源提示图片隐藏起来
									imageview_no_music.setVisibility(View.GONE);
									imageview_no_music_meng.setVisibility(View.GONE);
								}else{
									// With an empty result, imageview_no_music is shown when the
									// language setting is "chinese"; otherwise
									// imageview_no_music_meng is shown.
									if(SettingManager.getInstance().getLanguageKind(mContext).equals("chinese")){
									imageview_no_music.setVisibility(View.VISIBLE);
									imageview_no_music_meng.setVisibility(View.GONE);
									}else{
										imageview_no_music.setVisibility(View.GONE);
										imageview_no_music_meng.setVisibility(View.VISIBLE);
									}
								}

							} else {
								Toast.makeText(mContext, "请求数据失败,请稍后再试",
										Toast.LENGTH_LONG).show();
							}
							// Runs after both the success branch and the business-failure branch,
							// so the loading view never stays up once a 200 response arrives.
							loading_layout.setVisibility(View.GONE);
							scrollview_container.setVisibility(View.VISIBLE);
						} else {
							onException(what, null);
						}
					}

					@Override
					public void onException(int what, Exception exception) {
						Toast.makeText(mContext, "请求数据失败,请稍后再试",
								Toast.LENGTH_LONG).show();
						loading_layout.setVisibility(View.GONE);
						scrollview_container.setVisibility(View.VISIBLE);
					}
				});
	}

	private void initEvent() {
		layout_container.setOnItemClickListener(new MusicLibraryListHorizontalLayout.OnHorizontalItemClickListener() {
			
			@Override
			public void onItemClickListener(final int position, final View v,CustomHorizonScrollView parentScrollView) {
				
				// Drops the click when EventHelper.isRubbish returns true for the "onItemClick"
				// key with a 1000 ms argument.
				if (EventHelper.isRubbish(mContext, "onItemClick", 1000L))
					return;
				MySong song = songList.get(position);
				if (song != null) {
					// Playback errors are caught and printed, so the fly-in animation below still
					// runs.
					try {
						MusicEvent.getInstance().PlayMusic(mContext, position, songList,
								false);
					} catch (Exception e) {
						e.printStackTrace();
					}

			
					// 动画效果
					// 获取坐标
					int[] start_location = new int[2];
					// 计算条目在滚动容器中的可见位置
					int scrollX = parentScrollView.getScrollX();
					int itemX = v.getRight();
					// Horizontal centre of the item within the visible viewport: right edge, minus
					// scroll offset, minus half the width. For example, right 600, scroll 200 and
					// width 200 give 600-200-100=300.
					int trueX = itemX -scrollX- v.getWidth()/2;
					start_location[0] = trueX;
					// Start height is the item's bottom divided by 1.5 and truncated, e.g. a
					// bottom of 300 gives 200.
					start_location[1] = (int) (v.getBottom() / 1.5);

					System.out.println("~~~XY~~"+v.getRight()+"~~~"+scrollX+"~~~"+trueX);
					// 动画imgview
					ImageView image_anim = new ImageView(mContext);
					image_anim.setImageResource(R.drawable.music_anim);
					// The cast holds because mContext was set to this Activity in onCreate.
					animHelper.setAnim((Activity) mContext, image_anim, start_location);
				}

			}
		});
		// 播放状态改变监听
		musicPlayManager = MusicPlayManager.getInstance(mContext);
		// 初始handler
		initHandler();
		playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {
			@Override
			public void playModelChange(PlayModel model) {
				// Only posts a message; the list view itself is updated later in mHandler.
				mHandler.sendEmptyMessage(REFRESH_PLAYLIST);
			}
		};
		musicPlayManager.addPlayModelChangeListener(playModelChangeListener);
	}
	
	/** 音乐播放操作管理类对象 */
	private MusicPlayManager musicPlayManager;
	private MusicPlayManager.PlayModelChangeListener playModelChangeListener;
	private Handler mHandler;

	// 飞入动画辅助类对象
	private PlayListAnimHelper animHelper;

	/**
	 * 
	 * MethodName: initHandler
	 * 
	 * @Description: 初始化handler
	 * @return void
	 */
	private void initHandler() {
		// Created from onCreate on the main thread, so handleMessage runs on the UI thread, where
		// touching adapter views is allowed.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == REFRESH_PLAYLIST) {
					// Both guards are needed: there may be no play model yet, and adapter stays
					// null until a non-empty song list arrives.
					if (musicPlayManager.getPlayModel() != null) {
						if (adapter != null) {
							long playingId = musicPlayManager.getPlayModel().resID;
							// Passes the playing song's resID so the adapter can update the single
							// row matching it.
							adapter.upDateSingleViewByModelResid(playingId);
						}
					}
				}
			};
		};
	}

}
