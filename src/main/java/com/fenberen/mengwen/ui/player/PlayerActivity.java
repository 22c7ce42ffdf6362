/*
 * Drives the full-screen player: a three-page ViewPager of PlayerPageBase views, transport
 * buttons, time labels, a circular progress ring and a scrolling lyric view, all bound to the
 * shared MusicPlayManager. onCreate wires the views and registers play-model, play-mode and
 * play-status listeners with the manager, and those listeners post message codes to mhandler so
 * the UI changes happen on the main thread. doUpdateUI reposts itself through mhandler, every 800
 * ms while playing and every 3200 ms otherwise, refreshing times, progress, the play button and
 * the lyric position, and it records listen history near the end of a track. Page views are cached
 * as soft references keyed by page index and rebuilt when cleared, and lyrics are loaded through
 * updateLyricRunable once the right page hands over its ScrollLyricView. onDestroy unregisters the
 * listeners it added, saves the current page and clears the static manager only when no other
 * instance is alive.
 */
package com.fenberen.mengwen.ui.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.PlayerPageBase;
import com.telmerex.imusic.controller.playerpage.PlayerCenterPageView;
import com.telmerex.imusic.controller.playerpage.PlayerLeftPageView;
import com.telmerex.imusic.controller.playerpage.PlayerRightPageView;
import com.telmerex.imusic.controller.playerpage.lrc.LyricGesture;
import com.fenberen.mengwen.view.lrc.LyricParser;
import com.fenberen.mengwen.view.lrc.ScrollLyricView;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.ListenHistoryService;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.utils.SharedPreferencesUtil;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.music.Status;
import com.telmerex.music.imp.MusicPlayer;
import com.telmerex.net.imusic.element.MusicPlayList;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.ui.HomeMainAcitivity;
import com.fenberen.mengwen.ui.adapter.MusicEvent;
import com.fenberen.mengwen.ui.controls.CircleProgress;
import com.fenberen.mengwen.ui.controls.DecoratorViewPager;
import com.fenberen.mengwen.ui.controls.VerticalTextView;
import com.fenberen.mengwen.util.DownLoadSongUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own click and page-change listener, so every button tap goes through onClick
 * and every page switch goes through onPageSelected.
 */
public class PlayerActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * The message code that makes mhandler run doUpdateUI, which then reposts the same code to
	 * keep the refresh loop going.
	 */
	private static final int UPDATE_UI = 0;
	/**
	 * The delay in milliseconds between UI refreshes while playing; when not playing doUpdateUI
	 * waits four times as long, 3200 ms.
	 */
	private static final int UPDATE_UI_TIME = 800;

	/**
	 * These indices are both the pager positions and the keys of pageViewMaps;
	 * setPageSelectedIndictor compares positions against the same 0, 1 and 2.
	 */
	public static final int PAGE_LEFT = 0;
	public static final int PAGE_CENTER = 1;
	public static final int PAGE_RIGHT = 2;
	public static final int PAGE_COUNT = 3;

	private Activity mContext;
	private ImageView backBtn;
	private ImageView preBtn;
	private ImageView nextBtn;
	private ImageView playAndPauseBtn;
	private ImageView moreBtn;
	private ImageView playModeBtn;
	private DecoratorViewPager playerViewPager;

	private View leftRightGuideZone;
	private View leftRightGuideView;
	private View seePlaylistGuideZone;
	private View seePlaylistGuideView;
	private ImageView player_goto_share_btn;
	private ImageView player_download_btn;
	private ImageView player_add_btn;
	private ImageView player_fav_btn;
	private ImageView player_coloring_btn;
	private TextView currentPositionTextView;
	private TextView durationTextView;
	private ImageView leftIndicatorImg;
	private ImageView centerIndicatorImg;
	private ImageView rightIndicatorImg;
	private CircleProgress big_circleProgress;
	private ProgressBar big_progress;
	private VerticalTextView textview_meng_title;

	public static boolean publicPlay = true;
	private AudioManager audioManager;
	public static MusicPlayManager musicPlayManager;
	/**
	 * Counts the live activities that share the static musicPlayManager. initEvents increments it
	 * and onDestroy decrements it, so the static is only nulled when the last instance goes away.
	 */
	private static int liveInstanceCount = 0;
	private MusicPlayManager.PlayStatusChangeListener playStatusChangeListener;
	private MusicPlayManager.PlayModeChangeListener playModeChangeListener;

	private Handler mhandler;
	private MusicPlayManager.PlayModelChangeListener musicChangeListener;
	private List<PlayModel> playList;
	/**
	 * Index of the current PlayModel within playList, set by initLycBegin; it stays 0 when the
	 * model is not found.
	 */
	public int positon = 0;

	public static final int UPDATE_LYRICS = 7;
	public static final int UPDATE_MUSIC_INFO = 4;
	public static final int UPDATE_PLAY_STATE = 5;
	public static final int UPDATE_PLAY_MODE = 6;
	/**
	 * Page views held through SoftReference so the garbage collector may reclaim them. Every
	 * reader skips entries whose referent is gone, and instantiateItem recreates a missing page.
	 * Each value is cast to PlayerPageBase when it is notified.
	 */
	private HashMap<Integer, SoftReference<View>> pageViewMaps = new HashMap<Integer, SoftReference<View>>();
	/**
	 * One PlayerAct_SongView per playlist entry, keyed by playlist index. Each is registered as a
	 * play-model listener, and onDestroy uses this map to unregister them.
	 */
	private HashMap<Integer, View> mainViewMaps = new HashMap<Integer, View>();
	private String parentPath;

	private ScrollLyricView rightPageScrollLyricView;
	
	 /**
	  * Wraps showGuide so it can be posted to a Handler.
	  */
	 private Runnable showGuideRunnable = new Runnable() {
         @Override
         public void run() {
        	 showGuide();
         }
     };

	Handler mHandler = new Handler() {
	};

	@Override
	public boolean isShowTitleBar() {
		return false;
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.player_activity);
		System.gc();
		mContext = this;
		// initViews must run before initEvents, because initEvents attaches listeners to those
		// views and also sets musicPlayManager and playList, which initViewPageView and
		// initLycBegin read next.
		initViews();
		initEvents();

		// The handler has to exist before the lyric runnable is posted on the following lines.
		initHandler();
		initViewPageView();
		// Removing before posting keeps at most one pending lyric load.
		mhandler.removeCallbacks(updateLyricRunable);
		mhandler.postDelayed(updateLyricRunable, 300);

		initLycBegin();
	    
	}
	
	/**
	 * Finds the index of the playing model in playList and stores it in positon. It then pushes
	 * that model to every page view that is still alive, so the pages show the current song
	 * straight away without waiting for the next change event.
	 */
	private  void initLycBegin(){
		if(musicPlayManager.getPlayModel() != null){
			PlayModel playModel = musicPlayManager.getPlayModel();
			for (int i = 0;i< musicPlayManager.getPlayList().size();i++) {
				if(playModel.equals(playList.get(i))){
					positon = i;
					break;
				}
			}
			for (Integer key : pageViewMaps.keySet()) {
				if (pageViewMaps.get(key) != null && pageViewMaps.get(key).get() != null) {
					((PlayerPageBase) pageViewMaps.get(key).get()).PlayModelChange(playModel);
				}
			}
		}
	}
	
	 /**
	  * Shows at most one guide overlay. Until the left-right swipe guide flag is set in the
	  * "iting" preferences, that guide shows and the playlist guide is hidden. After it, the
	  * playlist guide shows while its own flag is unset. When both flags are set, neither
	  * visibility is touched.
	  */
	 private  void showGuide() {
		 boolean hasShowLeftRightGuide = SharedPreferencesUtil.getBooleanConfig(mContext, "iting", "player_left_right_guide", false);
         if(!hasShowLeftRightGuide ){
        	 if(leftRightGuideZone != null)
        		 leftRightGuideZone.setVisibility(View.VISIBLE);
        	 if(seePlaylistGuideZone != null)
        		 seePlaylistGuideZone.setVisibility(View.GONE);
         }else{
        	 //左右手势滑动引导 展示过，判断是否展示歌曲存在歌单引导
        	 boolean hasShowSeePlaylistGuide = SharedPreferencesUtil.getBooleanConfig(mContext, "iting", "player_see_playlist_guide", false);
        	 if(!hasShowSeePlaylistGuide){
        		 if(seePlaylistGuideZone != null)
            		 seePlaylistGuideZone.setVisibility(View.VISIBLE);
        		 if(leftRightGuideZone != null)
            		 leftRightGuideZone.setVisibility(View.GONE);
        	 }
         }
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards onResume to each page view that has not been garbage-collected.
		for (Integer key : pageViewMaps.keySet()) {
			if (pageViewMaps.get(key) != null && pageViewMaps.get(key).get() != null) {
				((PlayerPageBase) pageViewMaps.get(key).get()).onResume();
			}
		}

		if (rightPageScrollLyricView != null) {
			// The lyric view is given a fresh LyricGesture on each resume, so drags on the lyrics
			// reach this activity's setLrcMoving and setOffsetTime.
			rightPageScrollLyricView.setOnTouchListener(new LyricGesture(PlayerActivity.this));
		}
		// 重置歌词
		mhandler.postDelayed(updateLyricRunable, 200);
		// 刷新UI
		initPlayerUI();
		// Calling doUpdateUI here restarts the self-posting refresh loop that drives the time
		// labels and progress ring.
		doUpdateUI();
	}

	private void initViews() {
		playerViewPager = (DecoratorViewPager) findViewById(R.id.player_viewpager);
		big_circleProgress = (CircleProgress) this.findViewById(R.id.big_circleProgress);
		big_progress = (ProgressBar) this.findViewById(R.id.big_progress);
		backBtn = (ImageView) findViewById(R.id.player_back_btn);
		preBtn = (ImageView) findViewById(R.id.player_pre_btn);
		nextBtn = (ImageView) findViewById(R.id.player_next_btn);
		playAndPauseBtn = (ImageView) findViewById(R.id.player_play_pause_btn);
		moreBtn = (ImageView) findViewById(R.id.player_more_btn);
		playModeBtn = (ImageView) findViewById(R.id.player_mode_btn);

		leftIndicatorImg = (ImageView) findViewById(R.id.player_page_left_indicator_img);
		centerIndicatorImg = (ImageView) findViewById(R.id.player_page_center_indicator_img);
		rightIndicatorImg = (ImageView) findViewById(R.id.player_page_right_indicator_img);
		player_goto_share_btn = (ImageView) findViewById(R.id.player_goto_share_btn);
		player_download_btn = (ImageView) findViewById(R.id.player_download_btn);
		currentPositionTextView = (TextView) findViewById(R.id.player_current_position_textView);
		durationTextView = (TextView) findViewById(R.id.player_duration_textView);
		
		leftRightGuideZone = findViewById(R.id.player_left_right_scroll_guide_ll);
		leftRightGuideView = findViewById(R.id.player_left_right_scroll_guide);
		seePlaylistGuideZone = findViewById(R.id.player_see_playlist_guide_ll);
		seePlaylistGuideView = findViewById(R.id.player_see_playlist_guide);

		textview_meng_title = (VerticalTextView) findViewById(R.id.textview_meng_title);
		textview_meng_title.setTypeface(ImusicApplication.fontFace);
		textview_meng_title.setText("\ue308\ue26c\ue2ec\ue291\ue28d");

	}

	@SuppressWarnings("deprecation")
	private void initEvents() {
		// setOnClickListener marks a view clickable even when the listener is null, so the guide
		// zones swallow taps meant for the controls under them.
		leftRightGuideZone.setOnClickListener(null);//引导，屏蔽事件
		seePlaylistGuideZone.setOnClickListener(null);//引导，屏蔽事件
		leftRightGuideView.setOnClickListener(this);
		seePlaylistGuideView.setOnClickListener(this);
		
		preBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		playAndPauseBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
		playModeBtn.setOnClickListener(this);
		player_goto_share_btn.setOnClickListener(this);
		player_download_btn.setOnClickListener(this);
		playerViewPager.setAdapter(new MyViewPagerAdapter());
		playerViewPager.setOnPageChangeListener(this);

		// Restores the page last saved by onDestroy and selects the matching indicator dot.
		int currentItem = AppUtils.getLastPage(mContext);
		playerViewPager.setCurrentItem(currentItem);
		setPageSelectedIndictor(currentItem);

		musicPlayManager = MusicPlayManager.getInstance(mContext);
		// Paired with the decrement in onDestroy.
		liveInstanceCount++;
		// Runs on every song change. It asks the handler for a refresh, forwards the model to the
		// live page views, reloads lyrics after 300 ms, and disables the more button for models
		// that carry an advertisement.
		musicChangeListener = new MusicPlayManager.PlayModelChangeListener() {
			@Override
			public void playModelChange(PlayModel playModel) {
				if (mhandler != null) {
					mhandler.sendEmptyMessage(UPDATE_MUSIC_INFO);
				}
				for (Integer key : pageViewMaps.keySet()) {
					if (pageViewMaps.get(key) != null && pageViewMaps.get(key).get() != null) {
						((PlayerPageBase) pageViewMaps.get(key).get()).PlayModelChange(playModel);
					}
				}
				mhandler.removeCallbacks(updateLyricRunable);
				mhandler.postDelayed(updateLyricRunable, 300);
				
				if(playModel.hasAdvertise()){
					moreBtn.setEnabled(false);
				}else{
					moreBtn.setEnabled(true);
				}
			}
		};
		playModeChangeListener = new MusicPlayManager.PlayModeChangeListener() {
			@Override
			public void playModeChange() {
				if (mhandler != null) {
					mhandler.sendEmptyMessage(UPDATE_PLAY_MODE);
				}
			}
		};
		playStatusChangeListener = new MusicPlayManager.PlayStatusChangeListener() {
			@Override
			public void playStatusChange(Status status) {
				if (mhandler != null) {
					// The loading spinner appears on any status change; doUpdateUI hides it again
					// once the duration is above zero.
					big_progress.setVisibility(View.VISIBLE);
					mhandler.sendEmptyMessage(UPDATE_PLAY_STATE);
				}
			}
		};

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		musicPlayManager.addPlayModelChangeListener(musicChangeListener);
		musicPlayManager.addPlayModeChangeListener(playModeChangeListener);
		musicPlayManager.addPlayStatusChangeListener(playStatusChangeListener);
		// playList must be read here, after the manager is obtained, because initViewPageView and
		// initLycBegin both index into it.
		playList = musicPlayManager.getPlayList();
	}

	/**
	 * Creates one song view per playlist entry and registers each as a play-model listener. The
	 * views stay in mainViewMaps so onDestroy can unregister them.
	 */
	private void initViewPageView() {
		for (int i = 0; i < playList.size(); i++) {
			PlayerAct_SongView v = new PlayerAct_SongView(mContext, playList.get(i));
			musicPlayManager.addPlayModelChangeListener(v);
			mainViewMaps.put(i, v);
		}
	}

	private void initHandler() {
		// The no-argument Handler binds to the looper of the creating thread, here the main
		// thread, so the listeners can post from any thread and the views are still touched on the
		// UI thread.
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case UPDATE_PLAY_MODE:
					updatePlayMode(false);
					break;
				case UPDATE_PLAY_STATE:
					updatePlayState();
					break;
				case UPDATE_UI:
					doUpdateUI();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Formats the current position and the duration into the two time labels. Unlike doUpdateUI,
	 * it does not clamp the position.
	 */
	private void updateMusicTime() {
		if (musicPlayManager != null) {
			int currentTime = musicPlayManager.getCurrentPostion();
			int totalTime = musicPlayManager.getDuration();
			String currentStr = MusicPlayer.musicTimeFormat(currentTime);
			String totalStr = MusicPlayer.musicTimeFormat(totalTime);
			currentPositionTextView.setText(currentStr);
			durationTextView.setText(totalStr);
		}
	}

	@SuppressWarnings("deprecation")
	void doUpdateUI() {
		if (musicPlayManager != null) {
			PlayModel playModel = musicPlayManager.getPlayModel();
			int currentTime = musicPlayManager.getCurrentPostion();
			int totalTime = musicPlayManager.getDuration();
			int percent = musicPlayManager.getBuffer();
			int bufferedTime = percent * totalTime / 100;

			// An out-of-range position, either past the end or negative, is shown as the full
			// duration.
			if (currentTime > totalTime || currentTime < 0) {
				currentTime = totalTime;
			}
			String currentStr = MusicPlayer.musicTimeFormat(currentTime);
			String totalStr = MusicPlayer.musicTimeFormat(totalTime);
			currentPositionTextView.setText(currentStr);
			durationTextView.setText(totalStr);

			if (totalTime > 0) {
				big_progress.setVisibility(View.GONE);
			}
			
			if (big_circleProgress != null) {
				// Integer percent of the track played. For example, 45000 of 180000 gives 25. With
				// a zero duration the double division yields NaN, which casts to 0, so the ring is
				// hidden.
				int per = (int) (((double) currentTime / (double) totalTime) * 100);

				try {
					// The ring is hidden at exactly 0 and exactly 100 percent and shown in
					// between.
					if (per != 0 && per != 100) {
						big_circleProgress.setVisibility(View.VISIBLE);

					} else {
						big_circleProgress.setVisibility(View.INVISIBLE);
					}

					big_circleProgress.setMainProgress(per);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			updatePlayState();
			if (rightPageScrollLyricView != null) {
				rightPageScrollLyricView.setMusicTime(currentTime);
			}

			if (musicPlayManager.isPlaying()) {
				// The completion, storage and time-limit checks apply only to models with
				// musicType 0 that are currently playing.
				if (playModel != null && playModel.musicType == 0) {
					// The && terms bind before the ||, so there are two alternatives. With no
					// finishTime, the model counts as played once the position is positive and
					// within the last 1000 of the duration, for example 199500 of 200000. With a
					// finishTime of 30, it counts once the position reaches 30000.
					// isSendPlaySuccessMsg makes either case fire only once per model.
					if (!playModel.isSendPlaySuccessMsg
							&& (playModel.finishTime <= 0 && currentTime > 0
									&& (totalTime - currentTime) <= 1000 && (totalTime
									- currentTime) >= 0 || playModel.finishTime > 0
									&& currentTime >= playModel.finishTime * 1000)) {
						playModel.isSendPlaySuccessMsg = true;
						if (SettingManager.getInstance().getListensaveCheck(mContext)) {
							// Threshold example: with 500 MB free, 10 percent is 50 MB, which is
							// below 100 MB, so the threshold drops to 50 MB and no toast appears.
							// With 40 MB free the threshold also drops to 50 MB, and since 40 MB
							// is below it the toast shows.
							long STORAGE_WARN_SIZE = 100 * 1024 * 1024L;
							long STORAGE_ERROR_SIZE = 50 * 1024 * 1024L;
							long externalSize = PhoneUtil.getAvailableExternalMemorySize(mContext);
							if (externalSize * 0.1 < STORAGE_WARN_SIZE) {
								STORAGE_WARN_SIZE = STORAGE_ERROR_SIZE;
							}
							if (externalSize < STORAGE_WARN_SIZE) {
								AppUtils.showToast(mContext, "亲，手机存储空间不足，不能边听边缓存歌曲，请及时清理！");
							}
						}
						// Listen history is recorded only for models without an advertisement.
						if (!playModel.hasAdvertise()) {
							ListenHistoryService.getInstance(mContext).syncAddListenHistory(playModel, null);
						}
					}
					// limitTime is scaled by 1000 like finishTime, so a limit of 60 pauses at
					// position 60000. After the pause isPlaying is false, so this branch and its
					// toast do not repeat.
					if (playModel.limitTime > 0 && playModel.limitTime * 1000 <= currentTime) {
						musicPlayManager.pause();
						AppUtils.showToast(mContext, "当前歌曲播放已达到允许播放的最大时长：" + playModel.limitTime + "秒，现暂停播放");
					}
				}
				// Faster polling while playing. The else branch still reposts, so the loop
				// survives pauses.
				mhandler.sendEmptyMessageDelayed(UPDATE_UI, UPDATE_UI_TIME);
			} else {
				mhandler.sendEmptyMessageDelayed(UPDATE_UI, UPDATE_UI_TIME * 4);
			}
		}
	}

	/**
	 * Called by the right page to hand over its lyric view. The lyric reload is pushed back to 700
	 * ms, and any earlier pending load is cancelled first.
	 */
	public void setRightPageScrollLyricView(ScrollLyricView scrollLyricView) {
		rightPageScrollLyricView = scrollLyricView;
		if (mhandler != null) {
			mhandler.removeCallbacks(updateLyricRunable);
			mhandler.postDelayed(updateLyricRunable, 700);
		}
	}

	private Runnable updateLyricRunable = new Runnable() {
		@Override
		public void run() {
			updateLyric();
		}
	};

	/**
	 * Loads the current model's lyric into the right-page view, applies the saved offset and seeks
	 * to the current position. When there is no model, no lyric or no manager, a one-line
	 * placeholder lyric is shown instead.
	 */
	public void updateLyric() {
		Object lyricObj = null;
		int offset = 0;
		int currentPositon = 0;
		if (musicPlayManager != null && musicPlayManager.getPlayModel() != null
				&& musicPlayManager.getPlayModel().lrc != null) {
			lyricObj = musicPlayManager.getPlayModel().lrc;
			offset = musicPlayManager.getPlayModelLrcOffset();
			currentPositon = musicPlayManager.getCurrentPostion();
		}
		if (rightPageScrollLyricView != null) {
			if (lyricObj != null) {
				// The lrc field holds either a File or something whose toString gives the lyric
				// text, and ScrollLyricView has an overload for each.
				if (lyricObj instanceof File) {
					rightPageScrollLyricView.setLyric((File) lyricObj);
				} else {
					rightPageScrollLyricView.setLyric(lyricObj.toString());
				}
				rightPageScrollLyricView.getLyricParser().setOffset(offset);
				rightPageScrollLyricView.setMusicTime(currentPositon);
			} else {
				rightPageScrollLyricView.setLyric("[00:00.00]暂无歌词[00:00.01]");
			}
		}
	}

	/**
	 * Shows the pause icon while the manager reports playing and the play icon otherwise.
	 */
	private void updatePlayState() {
		if (musicPlayManager != null && playAndPauseBtn != null) {
			if (musicPlayManager.isPlaying()) {
				playAndPauseBtn.setImageResource(R.drawable.player_pause_btn_selector);
			} else {
				playAndPauseBtn.setImageResource(R.drawable.player_play_btn_selector);
			}
		}
	}

	/**
	 * Maps the manager's play mode to its button icon and label, optionally toasting the label. An
	 * unmatched mode leaves the resource id at 0 and the label empty.
	 */
	private void updatePlayMode(boolean isShowToast) {
		if (musicPlayManager != null && playModeBtn != null) {
			int playMode = musicPlayManager.getPlayMode();
			int playModeDrawResId = 0;
			String modeStr = "";
			switch (playMode) {
			case MusicPlayManager.PLAY_MODE_LIST:
				playModeDrawResId = R.drawable.player_mode_list_selector;
				modeStr = "列表循环";
				break;
			case MusicPlayManager.PLAY_MODE_RANDOM:
				playModeDrawResId = R.drawable.player_mode_random_selector;
				modeStr = "随机播放";
				break;
			case MusicPlayManager.PLAY_MODE_SINGLE:
				playModeDrawResId = R.drawable.player_mode_single_selector;
				modeStr = "单曲循环";
				break;
			default:
				break;
			}
			playModeBtn.setImageResource(playModeDrawResId);
			if (isShowToast) {
				AppUtils.showToast(mContext, modeStr);
			}
		}
	}

	/**
	 * Clears the lyric moving flag; setLrcMoving schedules this.
	 */
	Runnable lrcMoveRunnable = new Runnable() {
		@Override
		public void run() {
			if (rightPageScrollLyricView != null) {
				rightPageScrollLyricView.setLrcMoveing(false);
			}
		}
	};

	/**
	 * Marks the lyrics as being dragged. Each true call removes and reposts lrcMoveRunnable, so
	 * the flag resets 3000 ms after the latest drag, not the first.
	 */
	public void setLrcMoving(boolean islrcMoveing) {
		if (rightPageScrollLyricView != null) {
			rightPageScrollLyricView.setLrcMoveing(islrcMoveing);
			if (islrcMoveing) {
				mhandler.removeCallbacks(lrcMoveRunnable);
				mhandler.postDelayed(lrcMoveRunnable, 3000);
			}
		}
	}

	/**
	 * Cycles the mode through 0, 1 and 2 by adding one modulo 3, so 2 wraps to 0. It then shows
	 * the new icon with a toast.
	 */
	private void setPlayMode() {
		if (musicPlayManager != null) {
			int playMode = musicPlayManager.getPlayMode();
			playMode++;
			playMode %= 3;
			musicPlayManager.setPlayMode(playMode);
			updatePlayMode(true);
		}
	}

	private void initPlayerUI() {
		updatePlayState();
		updatePlayMode(false);
	}

	/**
	 * Serves the three fixed pages. Each is built lazily on first request, or again after its
	 * SoftReference was cleared, and the same instance is reused while it lives.
	 */
	class MyViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			switch (position) {
			case PAGE_LEFT:
				if (pageViewMaps.get(PAGE_LEFT) == null || pageViewMaps.get(PAGE_LEFT).get() == null) {
					PlayerLeftPageView mainView = new PlayerLeftPageView(mContext, playerViewPager);
					pageViewMaps.put(PAGE_LEFT, new SoftReference<View>(mainView));
				}
				break;
			case PAGE_CENTER:
				if (pageViewMaps.get(PAGE_CENTER) == null || pageViewMaps.get(PAGE_CENTER).get() == null) {
					PlayerCenterPageView mainView = new PlayerCenterPageView(mContext);
					pageViewMaps.put(PAGE_CENTER, new SoftReference<View>(mainView));
				}
				break;
			case PAGE_RIGHT:
				if (pageViewMaps.get(PAGE_RIGHT) == null || pageViewMaps.get(PAGE_RIGHT).get() == null) {
					PlayerRightPageView mainView = new PlayerRightPageView(mContext);
					pageViewMaps.put(PAGE_RIGHT, new SoftReference<View>(mainView));
				}
				break;
			default:
				break;
			}
			// getCount returns 3, so position is one of the three keys filled above and the map
			// lookup finds an entry.
			View v = pageViewMaps.get(position).get();
			if (v != null)
				container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof View) {
				container.removeView((View) object);
			}
		}

	}

	@Override
	protected void onDestroy() {
		for (Integer key : pageViewMaps.keySet()) {
			if (pageViewMaps.get(key) != null && pageViewMaps.get(key).get() != null) {
				((PlayerPageBase) pageViewMaps.get(key).get()).onDestroy();
			}
		}
		// Page views receive onDestroy before the map is cleared, because once it is cleared they
		// can no longer be reached.
		pageViewMaps.clear();
		if (musicChangeListener != null)
			MusicPlayManager.getInstance(mContext).removePlayModelChangeListener(musicChangeListener);
		if (playModeChangeListener != null)
			MusicPlayManager.getInstance(mContext).removePlayModeChangeListener(playModeChangeListener);
		if (playStatusChangeListener != null)
			MusicPlayManager.getInstance(mContext).removePlayStatusChangeListener(playStatusChangeListener);
		// Unregisters the per-song views added in initViewPageView.
		for (View songView : mainViewMaps.values()) {
			MusicPlayManager.getInstance(mContext).removePlayModelChangeListener((PlayerAct_SongView) songView);
		}
		rightPageScrollLyricView = null;
		musicChangeListener = null;
		playModeChangeListener = null;
		playStatusChangeListener = null;
		// Pending lyric and drag-reset callbacks are removed before the handler is dropped.
		if (mhandler != null) {
			mhandler.removeCallbacks(updateLyricRunable);
			mhandler.removeCallbacks(lrcMoveRunnable);
			mhandler = null;
		}
		// The shared static is cleared only when no other player instance still uses it.
		if (--liveInstanceCount <= 0) {
			liveInstanceCount = 0;
			musicPlayManager = null;
		}

		// Saves the visible page for initEvents to restore next time.
		AppUtils.setLastPage(mContext, playerViewPager.getCurrentItem());
		mContext = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Taps for which EventHelper.isRubbish returns true under this shared key are dropped
		// before dispatch. The previous and next buttons are also checked under their own keys.
		if (EventHelper.isRubbish(mContext, "player_activity_onclick", 500))
			return;

		switch (v.getId()) {
		case R.id.player_back_btn:
			doFinish();
			break;
		case R.id.player_goto_share_btn:
			if (musicPlayManager.getPlayModel() != null) {
				// A model with resID 0 or no contentId is treated as local music and gets a toast
				// instead of the share sheet.
				if (musicPlayManager.getPlayModel().resID == 0 || musicPlayManager.getPlayModel().contentId == null) {
					AppUtils.showToast(mContext, "亲，本地音乐无法分享。");
				} else {
					MySong song = MusicEvent.getInstance().changeToSong(musicPlayManager.getPlayModel());
					MusicEvent.getInstance().ShowShare(mContext, musicPlayManager.getPlayModel(), song);
				}
			}
			break;
		case R.id.player_mode_btn:
			setPlayMode();
			break;
		case R.id.player_pre_btn:
			if (!EventHelper.isRubbish(mContext, "player_pre_btn", 500)) {
				big_progress.setVisibility(View.VISIBLE);
				musicPlayManager.playPre(false);
			}
			break;
		case R.id.player_play_pause_btn:
			onPlayAndPauseBtnClick();
			break;
		case R.id.player_next_btn:
			if (!EventHelper.isRubbish(mContext, "player_next_btn", 500)) {
				big_progress.setVisibility(View.VISIBLE);
				musicPlayManager.playNext(false);
			}
			break;
		// resID 0 with musicType 1 shows a cannot-download toast, and any nonzero resID starts a
		// download. A resID of 0 with any other musicType does nothing.
		case R.id.player_download_btn:
			if (musicPlayManager.getPlayModel() != null && musicPlayManager.getPlayModel().resID == 0
					&& musicPlayManager.getPlayModel().musicType == 1) {
				AppUtils.showToast(mContext, "无法下载该歌曲！");
			} else if (musicPlayManager.getPlayModel() != null && musicPlayManager.getPlayModel().resID != 0) {
				DownLoadSongUtil.download(this, musicPlayManager.getPlayModel());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Syncs a volume SeekBar found in the given view with the music stream, using the stream's
	 * maximum as the bar maximum.
	 */
	void initVolumeView(View v) {
		SeekBar volumeSeekbar = (SeekBar) v.findViewById(R.id.player_volume_seekbar);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeSeekbar.setMax(maxVolume);
		volumeSeekbar.setProgress(curVolume);
		volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				// Flags 0 change the volume without showing the system volume panel. The value is
				// applied both while dragging, for user moves only, and on release.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				}
			}
		});
	}

	/**
	 * overridePendingTransition has to follow finish so that the closing animation applies to this
	 * exit.
	 */
	private void doFinish() {
		finish();
		overridePendingTransition(0, R.anim.top_to_bottom_anim);
	}

	/**
	 * Chooses the action from the manager status. Started pauses, paused resumes and logs an
	 * analytics event, and preparing does nothing. Any other status plays the current model, or
	 * warns when none is selected.
	 */
	private void onPlayAndPauseBtnClick() {
		if (musicPlayManager != null) {
			Status playerStatus = musicPlayManager.getPlayStatus();
			if (playerStatus == Status.started) {
				musicPlayManager.pause();
				playAndPauseBtn.setImageResource(R.drawable.player_play_btn_selector);
			} else if (playerStatus == Status.paused) {
				musicPlayManager.rePlay();
				playAndPauseBtn.setImageResource(R.drawable.player_pause_btn_selector);
				MobclickAgent.onEvent(PlayerActivity.this, "activity_MP3_play_stop");
				Log.d("MobclickAgent.onEvent", "activity_MP3_play_stop");
			} else if (playerStatus != Status.preparing) {
				PlayModel playModel = musicPlayManager.getPlayModel();
				if (playModel == null) {
					AppUtils.showToastWarn(mContext, "请选择歌曲");
				} else {
					big_progress.setVisibility(View.VISIBLE);
					musicPlayManager.play(playModel);
				}
			}
		}
	}

	/**
	 * Opens the album screen in HomeMainAcitivity and closes the player. An albumId of zero or
	 * less, or a null model, only shows a toast.
	 */
	public void gotoAlbum(PlayModel playModel) {
		if (playModel != null && playModel.albumId > 0) {
			Intent it = new Intent(this, HomeMainAcitivity.class);
			it.setAction("action_goto_album");
			it.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			it.putExtra("albumId", playModel.albumId);
			it.putExtra("pic", playModel.albumPic);
			if (playModel.album != null) {
				it.putExtra("albumName", playModel.album);
			}
			startActivity(it);
			doFinish();
		} else {
			AppUtils.showToast(mContext, "未获取到相关专辑信息");
		}
	}

	/**
	 * Opens the playlist screen through the same activity. A resid of zero or less, or a null
	 * list, only shows a toast.
	 */
	public void gotoMusicList(MusicPlayList musicPlayList) {
		if (musicPlayList != null && musicPlayList.resid > 0) {
			Intent it = new Intent(this, HomeMainAcitivity.class);
			it.setAction("action_goto_music_list");
			it.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			it.putExtra("resId", musicPlayList.resid);
			startActivity(it);
			doFinish();
		} else {
			AppUtils.showToast(mContext, "未获取到相关歌单信息");
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setPageSelectedIndictor(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Exactly one of the three indicator dots is selected for positions 0 to 2.
	 */
	private void setPageSelectedIndictor(int posion) {
		leftIndicatorImg.setSelected(posion == 0);
		centerIndicatorImg.setSelected(posion == 1);
		rightIndicatorImg.setSelected(posion == 2);
	}

	/**
	 * Adjusts the lyric offset in milliseconds. An offset of 0 resets it, and any other value is
	 * added to the current offset. Results beyond plus or minus 240 seconds are rejected without
	 * saving. For example, 239500 plus 1000 gives 240.5 seconds and is rejected. A valid result
	 * goes to both the parser and the manager.
	 */
	public void setOffsetTime(int offset, boolean isFinish) {
		int offetTemp = -Integer.MAX_VALUE;
		LyricParser lyricParser = rightPageScrollLyricView.getLyricParser();
		if (lyricParser != null) {
			if (offset == 0) {
				offetTemp = 0;
			} else {
				offetTemp = lyricParser.getOffset() + offset;
			}
			// The warning toasts appear only when isFinish is set, so calls made while a drag is
			// still in progress fail silently at the limit.
			if (offetTemp / 1000f < -240) {
				if (isFinish)
					AppUtils.showToastWarn(mContext, "已超过歌词延后最大值 -240秒");
				return;
			} else if (offetTemp / 1000f > 240) {
				if (isFinish)
					AppUtils.showToastWarn(mContext, "已超过歌词提前的最大值 240秒");
				return;
			}
			lyricParser.setOffset(offetTemp);
			MusicPlayManager.getInstance(mContext).setPlayModelLrcOffset(offetTemp);
		}

		// On finish a toast reports the result in seconds: the delay message for a negative
		// offset, the advance message for a positive one, and the reset message for 0.
		if (isFinish) {
			float time = Math.abs(offetTemp / 1000f);
			String str = "";
			if (offetTemp < 0) {
				str = "歌词延后 " + time + " 秒";
			} else if (offetTemp > 0) {
				str = "歌词提前 " + time + " 秒";
			} else {
				str = "歌词还原";
			}
			AppUtils.showToast(mContext, str);
		}
	}

	/**
	 * Callback that receives a loaded drawable together with the PlayModel it belongs to.
	 */
	public interface onPicLoadListner {
		void callLoacImg(Drawable drawable, PlayModel playModel);
	}
}
