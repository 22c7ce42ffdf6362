/*
 * Runs the app's main screen: a four-page ViewPager (music library, mine, search, more) switched
 * by tab buttons, plus a mini player bar showing the current cover, a play/pause button and a
 * circular progress ring. createView inflates the layout, then calls initViews, initHandler,
 * initEvents, registPhoneListener and setMainTabSelected in that order. Playback callbacks from
 * MusicPlayManager post messages to a main-thread Handler, which refreshes the mini player and
 * repeats the progress update every 500 ms. A phone-call listener pauses playback during calls.
 * onDestroy removes pending messages and unregisters the playback, image and phone listeners added
 * during setup.
 */
package com.fenberen.mengwen.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.telmerex.globalLibrary.util.HeadsetUtil;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.utils.QLAsyncImage;
import com.telmerex.imusic.imagecache.ImageCacheManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.CricleNetworkImageView;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.music.Status;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.ui.controls.CircleProgress;
import com.fenberen.mengwen.ui.more.MoreMain;
import com.fenberen.mengwen.ui.my.HomeCommontService;
import com.fenberen.mengwen.ui.my.MyFragment;
import com.fenberen.mengwen.ui.player.PlayerActivity;
import com.fenberen.mengwen.ui.search.SearchMain;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImusicMainFragment extends BaseFragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	/**
	 * Page indices are also ViewPager positions and keys in mainViewMaps; instantiateItem,
	 * setMainTabSelected and onPageSelected all switch on them, so they must stay 0 to 3 in this
	 * order.
	 */
	private static final int PAGE_ONLINE = 0;
	private static final int PAGE_MINE = 1;
	private static final int PAGE_SEARCH = 2;
	public static final int PAGE_MORE = 3;

	/**
	 * Returned by getCount and must equal the number of PAGE_ cases, because instantiateItem reads
	 * mainViewMaps.get(position) after its switch and a position with no case would find no entry.
	 */
	private final static int MAIN_PAGE_COUNT = 4;

	/**
	 * Values of Message.what handled by mHandler.
	 */
	private static final int UPDATE_MUSIC_INFO = 0;
	private static final int UPDATE_MUSIC_STATE = 1;
	private static final int UPDATE_MUSIC_PROGRESS = 2;

	private Handler mHandler;
	private View mView;
	private LinearLayout onlineBtnLL, mineBtnLL, crBtnLL;
	private ImageView onlineBtn;
	private ImageView mineBtn;
	private ImageView searchBtn;
	private ImageView moreBtn;
	private ViewPager viewPager;

	/** 音乐播放管理器 */
	private MusicPlayManager musicPlayManager;

	/** 播放控制专用 */
	public CricleNetworkImageView mini_Singerbg;
	public CircleProgress mini_circelProgress;
	public ProgressBar mini_progress;
	public ImageView mini_player_play_or_pause_btn;
	private MainViewPagerAdapter mMainViewPagerAdapter;
	private Context mContext;
	/** 音乐库本地音乐刷新接口 */
	public MusicLibraryMain.CallBackFresh mSelfFresh;
	private CallBackFresh callBackFreshRing;
	private MusicPlayManager.PlayModelChangeListener playModelChangeListener;
	private MusicPlayManager.PlayStatusChangeListener playStatusChangeListener;

	/**
	 * Page views are held by soft reference, so the system may reclaim an unused page under memory
	 * pressure; instantiateItem builds a new view when the reference has been cleared.
	 */
	private HashMap<Integer, SoftReference<View>> mainViewMaps = new HashMap<Integer, SoftReference<View>>();

	@Override
	public boolean isShowTitleBar(){
		return false;
	}

	@Override
	public void initTitleBar(TitleBar titlebar) {
	}

	/**
	 * Creates the fragment with the given value stored in its arguments under the key "hello".
	 */
	public static ImusicMainFragment newInstance(String value) {
		ImusicMainFragment newFragment = new ImusicMainFragment();

		Bundle bundle = new Bundle();
		bundle.putString("hello", value);
		newFragment.setArguments(bundle);

		return (newFragment);
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// An exception while loading the font or inflating the layout is only printed, not
		// rethrown.
		try {
			mContext = getActivity();
			musicPlayManager = MusicPlayManager.getInstance(mContext);
			ImusicApplication.fontFace = Typeface.createFromAsset(
					mContext.getAssets(), "fonts/mengwen.ttf");
			mView = inflater.inflate(R.layout.imusicmain_fragment, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Order matters: initViews must run first so the views exist, and initHandler must precede
		// initEvents because initEvents posts the first progress message on mHandler.
		try {
			initViews();
			initHandler();
			initEvents();
			registPhoneListener();
			setMainTabSelected(PAGE_ONLINE);
		} catch (StackOverflowError e) {
			e.printStackTrace();
		}
		// Stores the default display and its width in static fields of ImusicApplication.
		ImusicApplication.myDisplay = ((Activity) mContext).getWindow()
				.getWindowManager().getDefaultDisplay();
		ImusicApplication.displayX = ImusicApplication.myDisplay.getWidth();

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * A Handler built with no Looper binds to the calling thread, here the main thread from
	 * createView, so handleMessage may update views directly.
	 */
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case UPDATE_MUSIC_INFO:
					updateMusicInfo();
					break;
				case UPDATE_MUSIC_STATE:
					updateMusicState();
					break;
				// Each progress message posts the next one 500 ms later, so after the first post
				// in initEvents the loop runs until onDestroy clears the queue.
				case UPDATE_MUSIC_PROGRESS:
					updateMusicProgress();
					// 周期性刷新播放进度
					mHandler.sendEmptyMessageDelayed(UPDATE_MUSIC_PROGRESS,
							500);
					break;
				}

			}
		};

	}

	/**
	 * Finds the tab buttons, pager and mini player views, then calls initMinPlayerUI so the bar
	 * shows the current playback before any listener fires.
	 */
	private void initViews() {

		searchBtn = (ImageView) mView.findViewById(R.id.search_btn);
		moreBtn = (ImageView) mView.findViewById(R.id.more_btn);
		mineBtn = (ImageView) mView.findViewById(R.id.mine_btn);
		onlineBtn = (ImageView) mView.findViewById(R.id.online_btn);

		viewPager = (ViewPager) mView.findViewById(R.id.main_viewpager);

		mini_Singerbg = (CricleNetworkImageView) mView
				.findViewById(R.id.mini_singerbg);
		mini_circelProgress = (CircleProgress) mView
				.findViewById(R.id.mini_circleProgress);
		mini_progress = (ProgressBar) mView.findViewById(R.id.mini_progress);

		mini_player_play_or_pause_btn = (ImageView) mView
				.findViewById(R.id.mini_player_play_or_pause_btn);
		initMinPlayerUI();
	}

	private void initEvents() {
		
		searchBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
		mineBtn.setOnClickListener(this);
		onlineBtn.setOnClickListener(this);

		mini_Singerbg.setOnClickListener(this);
		mini_player_play_or_pause_btn.setOnClickListener(this);

		mMainViewPagerAdapter = new MainViewPagerAdapter();
		viewPager.setAdapter(mMainViewPagerAdapter);
		viewPager.setOnPageChangeListener(this);
		// Starts the progress refresh loop one second after setup.
		mHandler.sendEmptyMessageDelayed(UPDATE_MUSIC_PROGRESS, 1000);

		// The model listener only posts a message, so the cover refresh runs on the handler's
		// thread.
		this.playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {
			public void playModelChange(PlayModel playModel) {
				if (mHandler != null)
					mHandler.sendEmptyMessage(UPDATE_MUSIC_INFO);

			}
		};
		playStatusChangeListener = new MusicPlayManager.PlayStatusChangeListener() {
			public void playStatusChange(Status status) {
				if (mHandler != null)
					mHandler.sendEmptyMessage(UPDATE_MUSIC_STATE);
				// While the player is preparing or initialized, the spinner replaces the play
				// button; any other status shows the button and hides the spinner.
				if (status == Status.preparing
						|| status == Status.initialized) {
					mini_progress.setVisibility(View.VISIBLE);
					mini_player_play_or_pause_btn.setVisibility(View.INVISIBLE);
				} else {
					mini_progress.setVisibility(View.INVISIBLE);
					mini_player_play_or_pause_btn.setVisibility(View.VISIBLE);
				}
			}
		};
		// These two listeners and the cover image view are removed again in onDestroy.
		musicPlayManager.addPlayModelChangeListener(playModelChangeListener);
		musicPlayManager.addPlayStatusChangeListener(playStatusChangeListener);

		// 注册迷你播放器的歌手图片视图
		musicPlayManager.addPicImageView(mini_Singerbg);
		
		/** 首页用户信息同步 */
		HomeCommontService.getInstance(mContext).syncExecute();
		DownloadManager.getInstance().start(mContext);

	}
	/**
	 * 初始化播放器相关UI
	 */
	private void initMinPlayerUI() {
		// Fills the cover, progress ring and button icon from the current playback state.
		updateMusicInfo();
		updateMusicProgress();
		updateMusicState();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			setMainTabSelected(PAGE_SEARCH);
			break;
		case R.id.online_btn:
			setMainTabSelected(PAGE_ONLINE);
			break;
		case R.id.mine_btn:
			setMainTabSelected(PAGE_MINE);
			break;
		case R.id.more_btn:
			setMainTabSelected(PAGE_MORE);
			break;
		case R.id.mini_singerbg:
			Intent intent = new Intent(mContext, PlayerActivity.class);
			startActivity(intent);
			break;

		// Toggles playback: started pauses and shows the play icon, paused resumes and shows the
		// pause icon, preparing is ignored, and any other status plays the current model or warns
		// when none is chosen.
		case R.id.mini_player_play_or_pause_btn:
			Status playerStatus = musicPlayManager.getPlayStatus();
			if (playerStatus == Status.started) {
				musicPlayManager.pause();
				mini_player_play_or_pause_btn
						.setImageResource(R.drawable.mini_play_selector);

			} else if (playerStatus == Status.paused) {
				musicPlayManager.rePlay();
				mini_player_play_or_pause_btn
						.setImageResource(R.drawable.mini_pause_selector);
			} else if (playerStatus != Status.preparing) {
				PlayModel playModel = musicPlayManager.getPlayModel();
				if (playModel == null) {
					AppUtils.showToastWarn(mContext, "请选择歌曲");
				} else {
					musicPlayManager.play(playModel);
				}
			}
			break;
		}
	}

	/**
	 * Supplies the four page views, creating each lazily and reusing it from mainViewMaps while
	 * its soft reference holds.
	 */
	class MainViewPagerAdapter extends PagerAdapter {
		public String musickey = "MusicLib";

		@Override
		public int getCount() {
			return MAIN_PAGE_COUNT;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			switch (position) {
			case PAGE_ONLINE:
				// Builds a new page only when no entry exists or its soft reference has been
				// cleared.
				if (mainViewMaps.get(PAGE_ONLINE) == null || mainViewMaps.get(PAGE_ONLINE).get() == null) {
					MusicLibraryMain listView = new MusicLibraryMain(getActivity());
					mainViewMaps.put(PAGE_ONLINE, new SoftReference<View>(
							listView));
				}
				// This is set only when the instantiated page is the current item. onPageSelected
				// sets it again for the mine, search and more tabs.
				if (position == viewPager.getCurrentItem())
					Constants.um_column_name = "音乐库";
				break;
			case PAGE_MINE:
				if (mainViewMaps.get(PAGE_MINE) == null || mainViewMaps.get(PAGE_MINE).get() == null) {
					MyFragment myFragmentNew = new MyFragment(getActivity());
					mainViewMaps.put(PAGE_MINE, new SoftReference<View>(
							myFragmentNew));
				}
				if (position == viewPager.getCurrentItem())
					Constants.um_column_name = "我的";
				break;
			case PAGE_SEARCH:
				if (mainViewMaps.get(PAGE_SEARCH) == null || mainViewMaps.get(PAGE_SEARCH).get() == null) {
					SearchMain searchMain = new SearchMain(getActivity());
					mainViewMaps.put(PAGE_SEARCH, new SoftReference<View>(
							searchMain));
				}
				if (position == viewPager.getCurrentItem())
					Constants.um_column_name = "搜索";
				break;
			case PAGE_MORE:
				if (mainViewMaps.get(PAGE_MORE) == null || mainViewMaps.get(PAGE_MORE).get() == null) {
					MoreMain moreMain = new MoreMain(getActivity());
					mainViewMaps.put(PAGE_MORE, new SoftReference<View>(
							moreMain));
				}
				if (position == viewPager.getCurrentItem())
					Constants.um_column_name = "更多";
				break;
			}
				// Adds the cached view to the pager and returns it as the page key, which
				// isViewFromObject matches by identity.
				View view = mainViewMaps.get(position).get();
				if (view != null) {
					container.addView(view);
				}

				return view;
			
		}

		/**
		 * Removes the view from the pager but keeps it in mainViewMaps, so returning to the page
		 * reuses the same view while the soft reference lives.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof View) {
				container.removeView((View) object);
			}
		}
	}

	/**
	 * Sets the cover URL on the image cache and also loads it through QLAsyncImage, whose callback
	 * sets the bitmap only when one arrives; with no model or no singer picture the default
	 * mini_playbg image is shown.
	 */
	private void updateMusicInfo() {
		PlayModel playModel = null;
		try {
			if (musicPlayManager != null) {
				playModel = musicPlayManager.getPlayModel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (playModel != null) {
			System.out.println("~~~~playModel.singerPic~~"+playModel.singerPic);
			if (playModel.singerPic != null) {
				ImageCacheManager.getInstance().setImageUrl(mini_Singerbg,
						playModel.singerPic);
				new QLAsyncImage((Activity) mContext).loadImage(
						playModel.singerPic, mini_Singerbg,
						new QLAsyncImage.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap bmp,
									String imageUrl) {
								if (bmp != null) {
									mini_Singerbg.setImageBitmap(bmp);
								}
							}
						});
			} else {
				mini_Singerbg.setImageResource(R.drawable.mini_playbg);
			}
		} else {
			mini_Singerbg.setImageResource(R.drawable.mini_playbg);
		}
	}

	private void updateMusicState() {
		if (musicPlayManager != null) {
			try {
				// The button shows the pause icon while playing outside a call. Otherwise it shows
				// the play icon.
				if (musicPlayManager.isPlaying()&&(!musicPlayManager.isPhoneing())) {
					mini_player_play_or_pause_btn
							.setImageResource(R.drawable.mini_pause_selector);
				} else {
					mini_player_play_or_pause_btn.setVisibility(View.VISIBLE);
					mini_player_play_or_pause_btn
							.setImageResource(R.drawable.mini_play_selector);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
				System.runFinalization();
			}
		}
	}

	// 更新迷你播放器的播放进度
	private void updateMusicProgress() {
		if (musicPlayManager != null) {
			int duration = musicPlayManager.getDuration();
			int currentProgress = musicPlayManager.getCurrentPostion();
			if (mini_circelProgress != null) {
				try {
					// Percentage by floating division, truncated: position 45000 of duration
					// 180000 gives 0.25 * 100 = 25. A 0 / 0 quotient is NaN, which casts to 0, so
					// the ring is hidden.
					int i = (int) ((double) currentProgress / duration * 100);
					// The ring is hidden at exactly 0 or 100 percent and shown for any value in
					// between.
					if (i == 0 || i == 100) {
						mini_circelProgress.setVisibility(View.INVISIBLE);
					} else {
						mini_circelProgress.setVisibility(View.VISIBLE);
					}
					mini_circelProgress.setMainProgress(i);
						
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Each case marks one tab selected with its active image, sets the other three to normal, and
	 * scrolls the pager with animation; an unknown index does nothing. setCurrentItem triggers
	 * onPageSelected, which calls back here, but ViewPager reports a selection only when the item
	 * changes, so the two calls stop after one round.
	 */
	public void setMainTabSelected(int pageIndex) {
		switch (pageIndex) {
		case PAGE_ONLINE:
			mineBtn.setSelected(false);
			onlineBtn.setSelected(true);
			searchBtn.setSelected(false);
			moreBtn.setSelected(false);

			mineBtn.setImageResource(R.drawable.tab_mine_normal);
			onlineBtn.setImageResource(R.drawable.tab_musiclib_active);
			searchBtn.setImageResource(R.drawable.tab_search_normal);
			moreBtn.setImageResource(R.drawable.tab_more_normal);
			viewPager.setCurrentItem(0, true);
			break;
		case PAGE_MINE:
			mineBtn.setSelected(true);
			onlineBtn.setSelected(false);
			searchBtn.setSelected(false);
			moreBtn.setSelected(false);

			mineBtn.setImageResource(R.drawable.tab_mine_active);
			onlineBtn.setImageResource(R.drawable.tab_musiclib_normal);
			searchBtn.setImageResource(R.drawable.tab_search_normal);
			moreBtn.setImageResource(R.drawable.tab_more_normal);
			viewPager.setCurrentItem(1, true);
			break;

		case PAGE_SEARCH:
			mineBtn.setSelected(false);
			onlineBtn.setSelected(false);
			searchBtn.setSelected(true);
			moreBtn.setSelected(false);

			mineBtn.setImageResource(R.drawable.tab_mine_normal);
			onlineBtn.setImageResource(R.drawable.tab_musiclib_normal);
			searchBtn.setImageResource(R.drawable.tab_search_active);
			moreBtn.setImageResource(R.drawable.tab_more_normal);
			viewPager.setCurrentItem(2, true);
			break;
		case PAGE_MORE:
			mineBtn.setSelected(false);
			onlineBtn.setSelected(false);
			searchBtn.setSelected(false);
			moreBtn.setSelected(true);

			mineBtn.setImageResource(R.drawable.tab_mine_normal);
			onlineBtn.setImageResource(R.drawable.tab_musiclib_normal);
			searchBtn.setImageResource(R.drawable.tab_search_normal);
			moreBtn.setImageResource(R.drawable.tab_more_active);
			viewPager.setCurrentItem(3, true);
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Runs on swipes and tab taps alike; it syncs the tab images and sends a "page_tab" analytics
	 * event. For the library page um_column_name is not set here, and the log prints its current
	 * value.
	 */
	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case PAGE_ONLINE:
			setMainTabSelected(PAGE_ONLINE);
			MobclickAgent.onEvent(mContext, "page_tab", "音乐库");
			Log.d("MobclickAgent.onEvent", "page_tab onClick="
					+ Constants.um_column_name);
			break;
		case PAGE_MINE:
			setMainTabSelected(PAGE_MINE);
			Constants.um_column_name = "我的";
			MobclickAgent.onEvent(mContext, "page_tab", "我的");
			break;
		case PAGE_SEARCH:
			setMainTabSelected(PAGE_SEARCH);
			Constants.um_column_name = "搜索";
			MobclickAgent.onEvent(mContext, "page_tab", "搜索");
			break;
		case PAGE_MORE:
			setMainTabSelected(PAGE_MORE);
			Constants.um_column_name = "更多";
			MobclickAgent.onEvent(mContext, "page_tab", "更多");
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Removes this fragment in a transaction before the view is torn down; any exception is
	 * printed and teardown continues.
	 */
	@Override
	public void onDestroyView() {
		try {
			FragmentTransaction ft = getActivity().getSupportFragmentManager()
					.beginTransaction();
			ft.remove(this);
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Clearing the handler first stops the 500 ms progress loop, so no queued update touches
		// views after the pager is released.
		super.onDestroy();
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
		viewPager = null;
		mMainViewPagerAdapter = null;
		unRegistPhoneListener();
		HeadsetUtil.unregistAllMediaButtonStateListener();
		if (playModelChangeListener != null)
			MusicPlayManager.getInstance(mContext).removePlayModelChangeListener(
					playModelChangeListener);
		if(mini_Singerbg!=null)
			musicPlayManager.removePicImageView(mini_Singerbg);
		if (playStatusChangeListener != null)
			MusicPlayManager.getInstance(mContext).removePlayStatusChangeListener(
					playStatusChangeListener);
		musicPlayManager = null;
		playModelChangeListener = null;
		playStatusChangeListener = null;
	}

	/**
	 * One-method refresh callback; callBackFreshRing is declared with this type.
	 */
	public interface CallBackFresh{
		public void freshView();
	}

	/*-----------------------------手机的来电事件------------------------------*/
	PhoneStateListener phoneStateListener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				System.out.println("CALL_STATE_IDLE");
				if(musicPlayManager.isPlaying()){
					mini_player_play_or_pause_btn
					.setImageResource(R.drawable.mini_pause_selector);
				}
				musicPlayManager.setPhoneing(false);
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				System.out.println("CALL_STATE_RINGING");
				musicPlayManager.colseAllRingCall();
				musicPlayManager.pause();
				mini_player_play_or_pause_btn
				.setImageResource(R.drawable.mini_play_selector);
				musicPlayManager.setPhoneing(true);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				System.out.println("CALL_STATE_OFFHOOK");
				musicPlayManager.colseAllRingCall();
				musicPlayManager.pause();
				mini_player_play_or_pause_btn
				.setImageResource(R.drawable.mini_play_selector);
				musicPlayManager.setPhoneing(true);
				break;
			}
		}
	};

	/**
	 * Registers phoneStateListener for call-state changes; unRegistPhoneListener passes the same
	 * object with LISTEN_NONE to stop these events.
	 */
	private void registPhoneListener() {
		TelephonyManager telephoneManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		telephoneManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	private void unRegistPhoneListener() {
		TelephonyManager telephoneManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		telephoneManager
				.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

}
