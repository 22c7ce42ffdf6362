/*
 * Shows the songs of one playlist or ranking chosen from the static list sfList, with a header
 * ViewPager for swiping between entries. createView reads the arguments, binds the views and shows
 * the loading state, then runs initEvents after 600 ms. initEvents installs the real pager adapter
 * and either loads page 0 or jumps to the requested page, whose onPageSelected does the loading.
 * Each load goes through getPlayListSong to the controller; onHttpRespondContent parses the reply
 * into the static mMySongList, and InitMusicList builds one row per song. Later play-model changes
 * reach refresh through mHandler, which updates those rows in place.
 */
package com.fenberen.mengwen.ui.musiclib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.BitmapUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.utils.QLAsyncImage;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.adapter.CommondListAdapter;
import com.fenberen.mengwen.adapter.PlayListDefaultAdapter;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.communication.request.QueryBillBordDetailsRequest;
import com.fenberen.mengwen.communication.response.QueryBillBordDetailsResponse;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.model.TopicControlList;
import com.fenberen.mengwen.model.TopicModel;
import com.fenberen.mengwen.ui.BatchChooseSongsActivity;
import com.fenberen.mengwen.ui.HomeMainAcitivity;
import com.fenberen.mengwen.ui.groupitem.PlayList_Musics;
import com.fenberen.mengwen.ui.groupitem.PlayList_Tittle;
import com.fenberen.mengwen.util.JsonParser;
import com.fenberen.mengwen.util.PlayUtil;
import com.fenberen.mengwen.view.GifView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 歌单，榜单
 * 
 */
public class PlayListActivity_Classify extends BaseFragment implements
		View.OnClickListener, OnHttpPostListener {
	/**
	 * Message code that the play-model listener sends to mHandler; handleMessage answers it by
	 * calling refresh.
	 */
	private static final int UPDATE_PLAYLIST = 13;
	private View view;
	private ListView listView;
	private LinearLayout zan_album_ll, play_list_ll;
	private Activity m_context;
	private ImageView imgplay, linchoose;
	private ImageView playlist_bg_img;// 顶部背景图片
	private ViewPager playlist_viewpager; // 顶部viewpager
	private TextView tvTitle;
	private TextView playlist_likecount_tv;
	/**
	 * Static, so it is shared by every instance; it is replaced by each successful response. Rows
	 * keep a reference to the list they were built from through their tag.
	 */
	public static ArrayList<MySong> mMySongList = new ArrayList<MySong>();
	private CommondListAdapter adapter;
	/**
	 * Header pages cached by index, so instantiateItem builds each page only once; destroyItem
	 * only detaches the view and leaves it in this map.
	 */
	private HashMap<Integer, View> mainViewMaps = new HashMap<Integer, View>();// viewpager页面列表
	/**
	 * Static and must already be filled when the fragment starts: the pager adapter's getCount
	 * dereferences it with no null check.
	 */
	public static List<TopicControlList> sfList;// 歌单或者榜单信息列表
	/**
	 * Blurred header backgrounds by page index, filled by loadTittleBackgroundImg and read by
	 * onPageSelected before it loads anything.
	 */
	private HashMap<Integer, Bitmap> bgMap = new HashMap<Integer, Bitmap>();// viewpager顶部背景图片
	private PlayList_Tittle.ViewPageCallBack callBack;// 顶部歌单或者榜单切换viewpager回调
	private Handler handler;
	private View loading_default_ll, loading_faile_ll;
	private GifView loadingdefault;// 加载默认画面
	private Button reloading_btn;// 点击重新加载按钮
	/**
	 * Index of the page being shown. It starts from the "position" argument, is updated by
	 * onPageSelected, and is compared with each request's index so that late replies are dropped.
	 */
	private int position;// 点击歌单得到歌单的位置position
	private QLAsyncImage asyncImage;
	private String cacheKey; // query bill bord details cachkey
	private String fromAct;
	private String topicId = "";
	/**
	 * Song rows by their index in mMySongList, written by InitMusicList and read by refresh.
	 */
	private HashMap<Integer, PlayList_Musics> vState = new HashMap<Integer, PlayList_Musics>();
	private Handler mHandler;
	private ImageView ibReturnBtn;
	private ImageView ibshareBtn;
	int id = 0;

	private MusicPlayManager musicPlayManager;
	private MusicPlayManager.PlayModelChangeListener playModelChangeListener;


	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
						   Bundle savedInstanceState) {
		m_context = this.getActivity();
		view = inflater.inflate(R.layout.playlist_actvity, container, false);
		// getArguments() is dereferenced directly, so the fragment must be created with an
		// arguments bundle.
		position = getArguments().getInt("position", 0);
		cacheKey = getArguments().getString("cacheKey");
		fromAct = getArguments().getString("fromAct");
		topicId = getArguments().getString("topicId");
		asyncImage = new QLAsyncImage(getActivity());
		initView(view);
		setStatusLoading();
		handler = new Handler();
		// 延迟加载
		handler.postDelayed(new Runnable() {
			public void run() {
				try {
					initEvents();
					// The title is set only when position is a valid index into sfList.
					if (sfList != null && sfList.size() > position)
						try {
							tvTitle.setText(sfList.get(position).getControlName());
						} catch (Exception e) {
							e.printStackTrace();
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 600);

		return view;
	}

	public boolean isShowTitleBar() {
		return false;
	}

	@Override
	public void initTitleBar(TitleBar titlebar) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.listview);
		zan_album_ll = (LinearLayout) view.findViewById(R.id.zan_album_ll);
		play_list_ll = (LinearLayout) view.findViewById(R.id.play_list_ll);
		playlist_bg_img = (ImageView) view.findViewById(R.id.playlist_bg_img);
		imgplay = (ImageView) view.findViewById(R.id.imgplay);
		imgplay_text = (TextView) view.findViewById(R.id.imgplay_text);
		playlist_viewpager = (ViewPager) view.findViewById(R.id.playlist_viewpager);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		linchoose = (ImageView) view.findViewById(R.id.linchoose);
		ibReturnBtn = (ImageView) view.findViewById(R.id.ibReturnBtn);
		ibshareBtn = (ImageView) view.findViewById(R.id.ibshareBtn);

		playlist_likecount_tv = (TextView) view.findViewById(R.id.playlist_likecount_tv);

		loading_default_ll = view.findViewById(R.id.loading_default_ll);
		loadingdefault = (GifView) view.findViewById(R.id.default_loading_gif);
		loading_faile_ll = view.findViewById(R.id.loading_faile_ll);
		reloading_btn = (Button) view.findViewById(R.id.reloading_btn);

		// Placeholder adapter, shown until initEvents installs PlayListViewPagerAdapter.
		playlist_viewpager.setAdapter(new PlayListDefaultAdapter(m_context));

		// 实例化接口类
		callBack = new PlayList_Tittle.ViewPageCallBack() {
			@Override
			public void pre() {
				// Moves back only when a previous page exists. With position 0 nothing happens;
				// with position 2 the pager goes to 1.
				if (sfList != null && sfList.size() > position && position > 0) {
					playlist_viewpager.setCurrentItem(position - 1);
				}
			}

			@Override
			public void next() {
				// Moves forward only when a next page exists. With five entries, position 3 goes
				// to 4 and position 4 stays put.
				if (sfList != null && sfList.size() > position && position < sfList.size() - 1) {
					playlist_viewpager.setCurrentItem(position + 1);
				}
			}
		};
	}

	private TextView imgplay_text;

	// 初始化各控件的事件
	private void initEvents() {
		reloading_btn.setOnClickListener(this);
		zan_album_ll.setOnClickListener(this);
		imgplay.setOnClickListener(this);
		imgplay_text.setOnClickListener(this);
		linchoose.setOnClickListener(this);
		ibReturnBtn.setOnClickListener(this);
		ibshareBtn.setOnClickListener(this);
		loadingdefault.setMovieResource(R.drawable.loading);
		// If the adapter cannot be set, the method returns at once, so no page is loaded and no
		// play-model listener is registered.
		try {
			playlist_viewpager.setAdapter(new PlayListViewPagerAdapter());
			playlist_viewpager.setOnPageChangeListener(mOnPageChangeListener);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return;
		}
		// Page 0 is loaded directly. For any other position, setCurrentItem changes the page and
		// onPageSelected does the title, song and background loading.
		if (position == 0) {
			loadTittleBackgroundImg(0);
			getPlayListSong(0);
		} else {
			playlist_viewpager.setCurrentItem(position);
		}

		// The listener registered below is removed again in onDestroy.
		musicPlayManager = MusicPlayManager.getInstance(m_context);
		this.initHandler();
		playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {
			@Override
			public void playModelChange(PlayModel playModel) {
				// Sending a message instead of calling refresh directly makes the row update run
				// on mHandler's thread. initHandler runs inside a task posted to a main-thread
				// Handler, so that thread is the main thread.
				mHandler.sendEmptyMessage(UPDATE_PLAYLIST);
				System.out.println("updataewsd");
			}
		};
		musicPlayManager.addPlayModelChangeListener(playModelChangeListener);

	}

	/**
	 * One header page per sfList entry, each a PlayList_Tittle that shares callBack for its
	 * previous and next arrows.
	 */
	class PlayListViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return sfList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// A page is built on the first request for its index and taken from mainViewMaps after
			// that.
			if (mainViewMaps.get(position) == null) {
				PlayList_Tittle v = new PlayList_Tittle(m_context, sfList.get(position),
						new PlayList_Tittle.CallBackLoadBg() {
							@Override
							public void refreshBg(Bitmap bitmap, long tag) {

							}
						}, callBack);
				mainViewMaps.put(position, v);
			}
			View view = mainViewMaps.get(position);
			if (view != null) {
				container.addView(view);
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof View) {
				container.removeView((View) object);
			}
		}
	}

	/**
	 * viewpager滚动监听
	 */
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// position is updated before the request goes out, so the reqPos check in getPlayListSong
		// drops any reply for the page just left.
		public void onPageSelected(final int arg0) {
			position = arg0;
			tvTitle.setText(sfList.get(position).getControlName());
			getPlayListSong(arg0);
			// A cached blurred bitmap is applied at once; otherwise the image is fetched after a
			// delay.
			if (bgMap.get(arg0) != null) {
				Bitmap bitmap = bgMap.get(arg0);
				if (bitmap != null) {
					BitmapDrawable bd = new BitmapDrawable(bitmap);
					playlist_bg_img.setBackgroundDrawable(bd);
				}
			} else {
				// The thread only posts to handler, so loadTittleBackgroundImg itself runs on the
				// handler's thread 500 ms later.
				new Thread() {
					@Override
					public void run() {
						handler.postDelayed(new Runnable() {
							public void run() {
								loadTittleBackgroundImg(arg0);
							}
						}, 500);
					}
				}.start();
			}
		}
	};

	/**
	 * 加载当前页面背景图片
	 */
	private void loadTittleBackgroundImg(final int arg0) {
		// The downloaded image is blurred with radius 80 and cached for its page. It is drawn only
		// if that page is still current, so a slow download cannot overwrite a newer page's
		// background.
		asyncImage.loadImage(sfList.get(arg0).getImgUrl(), playlist_bg_img,
				new QLAsyncImage.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if (bitmap != null) {
							bitmap = BitmapUtils.fastblur(m_context, bitmap, 80);
							if (arg0 == position) {
								BitmapDrawable bd = new BitmapDrawable(bitmap);
								playlist_bg_img.setBackgroundDrawable(bd);
							}
							bgMap.put(arg0, bitmap);
						}
					}
				});
	}

	/**
	 * 获取播放列表(向服务器发送请求)
	 *
	 * @param postion 歌单或者榜单在列表中的位置
	 */
	private void getPlayListSong(int postion) {
		// Shows the loading view, then asks for page 1 with up to 100 songs of the entry's
		// controlId. An index outside sfList leaves the loading view showing.
		setStatusLoading();
		if (sfList != null && sfList.size() > postion) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("controlId", sfList.get(postion).controlId + "");
			params.put("portal", Constants.PORTAL);
			params.put("pageNo", 1 + "");
			params.put("pageSize", 100+ "");
			params.put("topicId", topicId);
			params.put("type", "3");
			params.put("isMusicList", "0");
			params.put("cacheKey", Constants.MUSICLIB_RECOMMAND_CALSSIFY_CACHEKEY);
			if (sfList != null && sfList.size() > postion) {
				// The index captured at request time. For example, if the user swipes from page 2
				// to page 3 before page 2's reply arrives, reqPos 2 differs from position 3, so
				// that reply is ignored.
				final int reqPos = postion;
				ImusicApplication.getInstance().getController()
						.queryTopicList(params, new OnHttpPostListener() {
							@Override
							public void onHttpRespondContent(int requestId, int responseCode, String content) {
								if (reqPos == position) {
									PlayListActivity_Classify.this.onHttpRespondContent(requestId, responseCode, content);
								}
							}

							@Override
							public void onException(int requestId, Exception e) {
								if (reqPos == position) {
									PlayListActivity_Classify.this.onException(requestId, e);
								}
							}
						});
			}
			try {
				if (sfList != null && sfList.size() > postion) {
					// Also registers, under the same controlId, a listener whose two methods do
					// nothing. Any exception from this call is printed and ignored.
					ImusicApplication
							.getInstance()
							.getController()
							.listen("" + sfList.get(postion).controlId, new OnHttpPostListener() {
								@Override
								public void onHttpRespondContent(int requestId, int responseCode, String content) {
								}

								@Override
								public void onException(int requestId, Exception e) {
								}
							});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Requests the current entry's ranking details with the cacheKey argument and a page size of
	 * 200. On code "0000" it replaces mMySongList but does not rebuild the rows or change the
	 * loading state.
	 */
	private void refreshPlayListSong() {
		QueryBillBordDetailsRequest request = new QueryBillBordDetailsRequest();
		request.cacheKey = cacheKey+"";
		request.radioId = sfList.get(position).controlId+"";
		request.portal = Constants.PORTAL;
		request.pageIndex = 1+"";
		request.pageSize = 200+"";
		ImusicApplication.getInstance().getController().QueryBillBordDetails(request, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int requestId, int responseCode,
											 String content) {
				if (responseCode == 200) {
					QueryBillBordDetailsResponse rsp = new QueryBillBordDetailsResponse();
					int error = JsonParser.parse(content, rsp);
					if (error == 0 && rsp.code.equals("0000") ) {
						mMySongList = rsp.playList;
					}
				}
			}

			@Override
			public void onException(int requestId, Exception e) {

			}
		});
	}

	/**
	 * 网络请求返回
	 */
	@Override
	public void onHttpRespondContent(int requestId, int responseCode,
									 String content) {
		// Any status other than 200 shows the failure view, whatever the request id.
		if (responseCode != 200) {
			setStatusLoadFaile();
			return;
		}
		// 294 replies parse as ranking details and 309 replies parse as a topic list. Any other id
		// changes nothing, so the loading view stays visible.
		switch (requestId) {
			case 294:// 榜单详情
				if (294 == requestId) {
					QueryBillBordDetailsResponse rsp = new QueryBillBordDetailsResponse();
					int error = JsonParser.parse(content, rsp);
					if (error == 0 && rsp.code.equals("0000")) {
						mMySongList = rsp.playList;
						InitMusicList();
						setStatusLoadSuccess();
					} else {
						Toast.makeText(m_context, "请求数据失败,请稍后再试", Toast.LENGTH_LONG)
								.show();
						setStatusLoadFaile();
					}
				}
				break;
		case 309:// 专题列表
			{
				TopicModel rsp = new TopicModel();
				int error = JsonParser.parse(content, rsp);
				if (error == 0 && rsp.code.equals("0000")) {
					// Only the first entry of the topic's control list supplies the songs.
					mMySongList = rsp.getControlList().get(0).mySongList;
					InitMusicList();
					setStatusLoadSuccess();
				} else {
					setStatusLoadFaile();
					Toast.makeText(m_context, "请求数据失败,请稍后再试", Toast.LENGTH_LONG).show();
					setStatusLoadFaile();
				}
				break;
			}
		}

	}

	@Override
	public void onException(int requestId, Exception e) {
		// Every exception shows the failure view, whose reload button calls getPlayListSong again
		// for the current position.
		setStatusLoadFaile();

	}

	@Override
	public void onDestroy() {
		// Unregisters the listener added in initEvents and clears handler, which drops the delayed
		// initEvents task and any pending background loads.
		if (musicPlayManager != null && playModelChangeListener != null) {
			musicPlayManager.removePlayModelChangeListener(playModelChangeListener);
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * 解析数据，把歌曲信息放到我们的动态添加到的播放列表控件中
	 */
	private void InitMusicList() {
		System.out.println("init===");
		// A resID of 0 is passed when nothing is playing; each row receives it so it can mark the
		// current song.
		long playing = 0;
		if (musicPlayManager.getPlayModel() != null){
			playing = musicPlayManager.getPlayModel().resID;
		}
		// Rows are rebuilt from scratch on each load; vState entries are overwritten by index.
		play_list_ll.removeAllViews();
		if (mMySongList != null) {
			if (mMySongList.size() != 0) {
				for (int j = 0; j < mMySongList.size(); j++) {
					PlayList_Musics newMusicCtrl = new PlayList_Musics(m_context);
					if (mMySongList.get(j) != null)  {
						newMusicCtrl.SetData(mMySongList.get(j), j,playing);
					}
					newMusicCtrl.setOnClickListener(newsongPlay);
					// The tag holds the whole list, so a click plays from the list this row was
					// built from, even after mMySongList has been replaced.
					newMusicCtrl.setTag(mMySongList);
					play_list_ll.addView(newMusicCtrl);
					vState.put(j, newMusicCtrl);
				}
			}
			System.out.println("done===");
		}
	}

	/**
	 * 播放列表中歌曲点击事件监听的具体操作
	 */
	View.OnClickListener newsongPlay = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // When EventHelper.isRubbish returns true for this key and interval, the click is
                // ignored.
                boolean isrb = EventHelper.isRubbish(m_context,"zx_recommand_play",200);
                if( !isrb ){
                    PlayList_Musics ctrl = (PlayList_Musics) v;
                    if( ctrl != null)  {
                        @SuppressWarnings("unchecked")
                        List<MySong> songs = (List<MySong>)v.getTag();
                        // Plays the row's list starting from the row's own index, then records the
                        // source screen in the analytics event.
                        PlayUtil.playAllMusic(getActivity(),ctrl.m_currentindex,(List<MySong>)songs);

                        MobclickAgent.onEvent(m_context, "activity_source_online",fromAct);
                        Log.d("MobclickAgent.onEvent","activity_source_online onClick="+fromAct);

                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgplay:// 播放所有
			case R.id.imgplay_text:// 播放所有
				// Plays the current list from its first song.
				PlayUtil.playAllMusic(getActivity(),0, mMySongList);
				break;
			case R.id.linchoose:// 批量选择歌曲
				// Batch selection does nothing when no songs are loaded.
				if (mMySongList == null||mMySongList.size() == 0){return;}
				// The batch screen opens only when the host activity is HomeMainAcitivity; any
				// other host gets a warning toast.
				if( m_context instanceof HomeMainAcitivity){
					if(!EventHelper.isRubbish(m_context, "player_goto_plist", 700)) {
						Intent intent = new Intent(m_context, BatchChooseSongsActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The songs reach BatchChooseSongsActivity through the static
						// Constants.mMySongList, not through the intent.
						Constants.mMySongList = mMySongList;
						intent.putExtra("fromAct", fromAct);
						startActivity(intent);
						m_context.overridePendingTransition(R.anim.bottom_to_top_anim, R.anim.top_to_bottom_anim);
						MobclickAgent.onEvent(m_context, "activity_list_batch_all", fromAct);
					}
				}else{
					AppUtils.showToastWarn(m_context, "抱歉，无法跳转！");
				}
				break;
			case R.id.reloading_btn:
				getPlayListSong(position);
				break;
			case R.id.ibReturnBtn: {
				AppUtils.hideInputKeyboard(getActivity());
				// Removes this fragment and sets the iscanDo flags of MusicLib_Ranking and
				// MusicLib_SongList back to true.
				getFragmentManager().beginTransaction().remove(this).commit();
				MusicLib_Ranking.iscanDo = true;
				MusicLib_SongList.iscanDo = true;
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Each of the three status methods makes exactly one of the loading, failure and list views
	 * visible.
	 */
	private void setStatusLoading() {
		loading_default_ll.setVisibility(View.VISIBLE);
		loading_faile_ll.setVisibility(View.GONE);
		play_list_ll.setVisibility(View.GONE);
	}

	private void setStatusLoadFaile() {
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.VISIBLE);
		play_list_ll.setVisibility(View.GONE);
	}

	private void setStatusLoadSuccess() {
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.GONE);
		play_list_ll.setVisibility(View.VISIBLE);
	}

	private void initHandler() {
		// Created inside initEvents, so play-model messages are handled only after that delayed
		// setup has run.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case UPDATE_PLAYLIST:
						refresh();
						break;
				}
			}
		};
	}

	/**
	 * Updates the existing rows in place with the current playing resID; unlike InitMusicList it
	 * creates no views. Indexes with no row in vState are skipped.
	 */
	private void refresh() {
		long playing = 0;
		if (musicPlayManager.getPlayModel() != null){
			playing = musicPlayManager.getPlayModel().resID;
		}
		if (mMySongList == null) {
			return;
		}
		if (mMySongList.size() == 0) {
			return;
		}
		for (int j = 0; j < mMySongList.size(); j++) {
			if (vState.get(j) != null) {
				vState.get(j).fresh(mMySongList.get(j),playing);
			}
		}

	}
}
