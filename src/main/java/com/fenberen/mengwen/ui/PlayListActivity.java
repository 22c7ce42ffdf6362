/*
 * Shows a pager of song lists, each page a title view for one entry of the static sfList, with the
 * tracks of the selected list drawn as rows below it and a blurred copy of its cover as the
 * background. On opening, the fragment inflates its layout and shows the loading view; 600 ms
 * later it wires the clicks, swaps in the real pager adapter and loads the starting page.
 * Selecting a page queues a track request through doGetPlayListSongJob. The controller's reply
 * reaches onHttpRespondContent, which fills mMySongList, rebuilds the rows and switches between
 * the loading, failure and content views. A play-model listener posts to mHandler so the rows
 * already built can mark the playing track without being rebuilt.
 */
package com.fenberen.mengwen.ui;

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
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.adapter.CommondListAdapter;
import com.fenberen.mengwen.adapter.PlayListDefaultAdapter;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.communication.request.QueryBillBordDetailsRequest;
import com.fenberen.mengwen.communication.response.QueryBillBordDetailsResponse;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.ui.groupitem.PlayList_Musics;
import com.fenberen.mengwen.ui.groupitem.PlayList_Tittle;
import com.fenberen.mengwen.ui.musiclib.MusicLib_Ranking;
import com.fenberen.mengwen.ui.musiclib.MusicLib_SongList;
import com.fenberen.mengwen.util.JsonParser;
import com.fenberen.mengwen.util.PlayUtil;
import com.fenberen.mengwen.util.PraiseUtil;
import com.fenberen.mengwen.view.GifView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads position, cacheKey and fromAct from its arguments; once events are wired, position follows
 * the selected pager page.
 */
public class PlayListActivity extends BaseFragment implements View.OnClickListener, OnHttpPostListener {
	private View loading_default_ll;
	private GifView loadingdefault;
	private View loading_faile_ll;
	private Button reloading_btn;
	private Activity m_context;
	private View view;
	private LinearLayout zan_album_ll;
	private LinearLayout play_list_ll;
	private ImageView playlist_bg_img;
	private ImageView imgplay;
	private TextView imgplay_text;
	private ViewPager playlist_viewpager;
	private TextView tvTitle;
	private TextView playlist_likecount_tv;
	private ImageView linchoose;// 多选按钮
	private ImageView ibReturnBtn;// 返回按钮
	private ImageView ibshareBtn;// 分享按钮

	private QLAsyncImage asyncImage;

	private MusicPlayManager musicPlayManager;
	private MusicPlayManager.PlayModelChangeListener playModelChangeListener;// 播放模式改变监听

	private int position;// 第几页
	private String cacheKey;
	private PlayListViewPagerAdapter mPlayListViewPagerAdapter;
	/**
	 * Page views are kept for the life of the fragment, so a page dropped by destroyItem is reused
	 * rather than rebuilt when the pager returns to it.
	 */
	private HashMap<Integer, View> mainViewMaps = new HashMap<Integer, View>();// 主界面view缓存
	/**
	 * Blurred bitmap per page index; onPageSelected checks it so a background already fetched is
	 * not loaded again.
	 */
	private HashMap<Integer, Bitmap> bgMap = new HashMap<Integer, Bitmap>();// 背景图缓存
	private Handler handler;
	private Handler mHandler;// 消息处理器，主要用于刷新列表
	private CommondListAdapter adapter;
	private ListView listView;// 列表控件
	/**
	 * Not assigned in this class; pages, titles and requests are all read from it by position, and
	 * a null list gives the pager no pages.
	 */
	public static List<SongForm> sfList;// 所有ViewPager的专辑本数据
	/**
	 * Replaced as a whole by each successful reply; the rows, the play-all button and the batch
	 * chooser read whatever list it holds at that moment.
	 */
	public static List<MySong> mMySongList = new ArrayList<MySong>();// 当前ListView显示的歌曲数据

	private PlayList_Tittle.ViewPageCallBack callBack;
	private String fromAct;

	/**
	 * The 600 ms delay defers listener wiring and the first load; until then the placeholder
	 * adapter set in initView fills the pager and the loading view stays up.
	 */
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		m_context = getActivity();
		view = inflater.inflate(R.layout.playlist_actvity, container, false);
		position = getArguments().getInt("position", 0);
		cacheKey = getArguments().getString("cacheKey");
		fromAct = getArguments().getString("fromAct");
		asyncImage = new QLAsyncImage(getActivity());
		initView(view);
		setStatusLoading();
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					initEvents();
					if (sfList != null && sfList.size() > position) {
						try {
							tvTitle.setText(sfList.get(position).songlistname);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 600);
		return view;
	}

	@Override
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

	@Override
	public void onDestroy() {
		// Drops pending delayed work (initEvents, background loads) so it cannot reach views after
		// destruction; if initEvents never ran, the listener is still null and is skipped.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		if (playModelChangeListener != null)
			musicPlayManager.removePlayModelChangeListener(playModelChangeListener);
		mPlayListViewPagerAdapter = null;
		listView = null;
		System.gc();
		super.onDestroy();
	}

	// * called after send request to show GifView
	private void setStatusLoading() {
		loading_default_ll.setVisibility(View.VISIBLE);
		loading_faile_ll.setVisibility(View.GONE);
		play_list_ll.setVisibility(View.GONE);
	}

	// * called when load failures
	private void setStatusLoadFaile() {
		// Emptying the queue lets the next page selection send its request at once instead of
		// being held behind the request that just failed.
		songJobList.clear();
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.VISIBLE);
		play_list_ll.setVisibility(View.GONE);
	}

	// * called after load success
	private void setStatusLoadSuccess() {
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.GONE);
		play_list_ll.setVisibility(View.VISIBLE);
	}

	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.listview);
		zan_album_ll = (LinearLayout) view.findViewById(R.id.zan_album_ll);
		play_list_ll = (LinearLayout) view.findViewById(R.id.play_list_ll);
		playlist_bg_img = (ImageView) view.findViewById(R.id.playlist_bg_img);
		imgplay = (ImageView) view.findViewById(R.id.imgplay);
		imgplay_text = (TextView) view.findViewById(R.id.imgplay_text);
		playlist_viewpager = (ViewPager) view.findViewById(R.id.playlist_viewpager);
		tvTitle = (TextView)view.findViewById(R.id.tvTitle);// 标题
		linchoose = (ImageView)view.findViewById(R.id.linchoose);// 多选按钮
		ibReturnBtn = (ImageView) view.findViewById(R.id.ibReturnBtn);// 返回按钮
		ibshareBtn = (ImageView) view.findViewById(R.id.ibshareBtn);// 分享按钮
		
		playlist_likecount_tv = (TextView) view.findViewById(R.id.playlist_likecount_tv);
		loading_default_ll = view.findViewById(R.id.loading_default_ll);
		loadingdefault = (GifView) view.findViewById(R.id.default_loading_gif);
		loading_faile_ll = view.findViewById(R.id.loading_faile_ll);
		reloading_btn = (Button) view.findViewById(R.id.reloading_btn);
		playlist_viewpager.setAdapter(new PlayListDefaultAdapter(m_context));
		// Title views call pre and next to step the pager by one page; the checks keep the target
		// inside 0..size-1, e.g. next on page 4 of 5 does nothing. The page change then flows
		// through onPageSelected, which updates position.
		callBack = new PlayList_Tittle.ViewPageCallBack() {
			@Override
			public void pre() {
				if (sfList != null && sfList.size() > position) {
					try {
						if (position > 0) {
							playlist_viewpager.setCurrentItem(position - 1);
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
						System.gc();
					}
				}
			}

			@Override
			public void next() {
				if (sfList != null && sfList.size() > position) {
					try {
						if (position < sfList.size() - 1) {
							playlist_viewpager.setCurrentItem(position + 1);
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
						System.gc();
					}
				}
			}
		};
	}

	private void initEvents() {
		reloading_btn.setOnClickListener(this);
		zan_album_ll.setOnClickListener(this);
		imgplay.setOnClickListener(this);
		imgplay_text.setOnClickListener(this);
		linchoose.setOnClickListener(this);
		ibReturnBtn.setOnClickListener(this);
		ibshareBtn.setOnClickListener(this);
		mPlayListViewPagerAdapter = new PlayListViewPagerAdapter();
		loadingdefault.setMovieResource(R.drawable.loading);
		playlist_viewpager.setAdapter(mPlayListViewPagerAdapter);
		playlist_viewpager.setOnPageChangeListener(mOnPageChangeListener);
		// After setAdapter the pager is already on item 0, and ViewPager reports onPageSelected
		// only when the item changes, so page 0 is loaded here directly, outside songJobList; any
		// other start page is loaded by the listener that setCurrentItem triggers.
		if (position == 0) {
			loadTittleBackgroundImg(0);
			getPlayListSong(0);
		} else {
			try {
				playlist_viewpager.setCurrentItem(position);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				System.gc();
			}
		}
		musicPlayManager = MusicPlayManager.getInstance(m_context);
		// mHandler must exist before the listener is registered, because the listener posts to it;
		// it is created here on the main thread, so refresh runs there whichever thread reports
		// the change.
		initHandler();
		playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {
			@Override
			public void playModelChange(PlayModel playModel) {
				mHandler.sendEmptyMessage(UPDATE_PLAYLIST);
				System.out.println("updataewsd");
			}
		};
		musicPlayManager.addPlayModelChangeListener(playModelChangeListener);
	}

	class PlayListViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return sfList == null ? 0 : sfList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		/**
		 * Builds a PlayList_Tittle for a page only on its first visit and hands it callBack for
		 * stepping; its background callback stays empty because loadTittleBackgroundImg sets the
		 * background instead.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (mainViewMaps.get(position) == null) {
				PlayList_Tittle v = new PlayList_Tittle(m_context, sfList.get(position),
						new PlayList_Tittle.CallBackLoadBg() {
							@Override
							public void refreshBg(final Bitmap bitmap, long tag) {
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

		/**
		 * Only detaches the view; the copy in mainViewMaps stays, so instantiateItem can add the
		 * same view again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof View) {
				container.removeView((View) object);
			}
		}
	}

	/**
	 * Blurs the loaded cover with BitmapUtils.fastblur at 80 before showing it, and caches the
	 * blurred bitmap under index for later visits. A null bitmap leaves both the background and
	 * the cache unchanged.
	 */
	private void loadTittleBackgroundImg(final int index) {
		asyncImage.loadImage(sfList.get(index).pic_url, playlist_bg_img, new QLAsyncImage.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null) {
					Bitmap blurDef = BitmapUtils.fastblur(m_context, bitmap, 80);
					BitmapDrawable bd = new BitmapDrawable(blurDef);
					playlist_bg_img.setBackgroundDrawable(bd);
					bgMap.put(index, blurDef);
				}
			}
		});
	}

	/**
	 * Shows the loading view, then asks the controller for page 1 with up to 200 tracks of the
	 * list at postion; the reply arrives in this fragment's onHttpRespondContent. An index beyond
	 * sfList sends nothing and leaves the loading view up. A second call, listen, passes the same
	 * resid with a listener that ignores the result.
	 */
	private void getPlayListSong(int postion) {
		setStatusLoading();
		if (sfList != null && sfList.size() > postion) {
			QueryBillBordDetailsRequest request = new QueryBillBordDetailsRequest();
			try {
				// 额外参数数据
				if (sfList != null && sfList.size() > postion) {
					playlist_likecount_tv.setText(sfList.get(postion).favorite_count + "");
				}

				if (sfList != null && sfList.size() > postion) {
					request.radioId = sfList.get(postion).resid + "";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Appending "" turns a null cacheKey into the text "null".
			request.cacheKey = cacheKey + "";
			request.portal = Constants.PORTAL;
			request.pageIndex = "1";// 分页请求第一页
			request.pageSize = "200";// 每页200数据

			ImusicApplication.getInstance().getController().QueryBillBordDetails(request, this);
			// listen
			try {
				// 额外参数数据
				if (sfList != null && sfList.size() > postion) {
					ImusicApplication.getInstance().getController().listen(sfList.get(postion).resid + "", new OnHttpPostListener() {
						@Override
						public void onHttpRespondContent(int what, int code, String content) {
						}

						@Override
						public void onException(int what, Exception e) {
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void refreshPlayListSong() {
		QueryBillBordDetailsRequest request = new QueryBillBordDetailsRequest();
		request.cacheKey = cacheKey + "";
		request.radioId = sfList.get(position).resid + "";
		request.portal = Constants.PORTAL;
		request.pageIndex = "1";// 分页请求第一页
		request.pageSize = "200";// 每页200数据

		ImusicApplication.getInstance().getController().QueryBillBordDetails(request, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				if (code == 200) {
					QueryBillBordDetailsResponse rsp = new QueryBillBordDetailsResponse();
					int error = JsonParser.parse(content, rsp);
					if (error == 0 && rsp.code.equals("0000")) {
						mMySongList = rsp.playList;
						playlist_likecount_tv.setText(sfList.get(position).favorite_count + "");
					}
				}
			}

			@Override
			public void onException(int what, Exception e) {
			}
		});
	}

	/**
	 * Holds the resid of the list sent to PraiseUtil from onClick.
	 */
	int id = 0;
	/**
	 * Any status other than 200 shows the failure view, whatever the request was. Only what 294 is
	 * handled, and it counts as success only when the parse returns 0 and rsp.code is "0000".
	 */
	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		if (code != 200) {
			setStatusLoadFaile();
		} else {
			switch (what) {
			case 294:
				if (294 == what) {
					QueryBillBordDetailsResponse rsp = new QueryBillBordDetailsResponse();
					int error = JsonParser.parse(content, rsp);
					if (error == 0 && rsp.code.equals("0000")) {
						// Example: selecting page 2 and then page 3 before a reply gives the queue
						// [2, 3], with only 2 requested. This reply requests 3 and empties the
						// queue, and the rows show this reply's songs until the reply for 3
						// arrives with an empty queue. With a single entry such as [2], that page
						// is requested a second time.
						if (songJobList != null && songJobList.size() > 0) {
							System.out.println("执行了位置:" + String.valueOf(songJobList.get(songJobList.size() - 1)));
							getPlayListSong(songJobList.get(songJobList.size() - 1));
							songJobList.clear();
						}
						mMySongList = rsp.playList;
						InitMusicList();
						setStatusLoadSuccess();
					} else {
						Toast.makeText(m_context, "请求数据失败,请稍后再试", Toast.LENGTH_LONG).show();
						setStatusLoadFaile();
					}
				}
				break;

			default:
				break;
			}

		}
	}

	@Override
	public void onException(int what, Exception e) {
		setStatusLoadFaile();
	}

	// * called after load success
	private void InitMusicList() {
		System.out.println("init===");
		// The row whose song matches the player's resID is marked, with 0 used when no play model
		// exists. Each row's tag is the list it was built from, and vState keeps it by index so
		// refresh can update it in place.
		long playing = 0;
		if (musicPlayManager.getPlayModel() != null) {
			playing = musicPlayManager.getPlayModel().resID;
		}

		// An empty list clears the rows already on screen.
		if (mMySongList != null) {
			play_list_ll.removeAllViews();
			if (mMySongList.size() == 0) { // 不做处理
			} else {
				for (int j = 0; j < mMySongList.size(); j++) {
					PlayList_Musics newMusicCtrl = new PlayList_Musics(m_context);
					if (mMySongList.get(j) != null) {
						newMusicCtrl.SetData(mMySongList.get(j), j, playing);
					}
					newMusicCtrl.setOnClickListener(newsongPlay);
					newMusicCtrl.setTag(mMySongList);
					play_list_ll.addView(newMusicCtrl);

					vState.put(j, newMusicCtrl);
				}
			}
			System.out.println("done===");
		}
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		// Runs on every page change, including the setCurrentItem call in initEvents and the
		// pre/next callbacks. A cached background is shown at once; otherwise the load is posted
		// 500 ms later through handler, so it runs on the main thread that created handler, not on
		// the new Thread.
		@Override
		public void onPageSelected(final int pageIndex) {
			position = pageIndex;
			tvTitle.setText(sfList.get(position).songlistname);
			final HashMap<Integer, Bitmap> weakMap = bgMap;
			// Goes through the queue, so a selection made while a request is pending is held back
			// rather than sent at once.
			doGetPlayListSongJob(pageIndex);
			if (weakMap.get(pageIndex) != null) {
				Bitmap bitmap = weakMap.get(pageIndex);
				if (bitmap != null) {
					BitmapDrawable bd = new BitmapDrawable(bitmap);
					playlist_bg_img.setBackgroundDrawable(bd);
				}
			} else {
				new Thread() {
					public void run() {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								loadTittleBackgroundImg(pageIndex);
							}
						}, 500);
					};
				}.start();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibReturnBtn:
			AppUtils.hideInputKeyboard(getActivity());
			getFragmentManager().beginTransaction().remove(PlayListActivity.this).commit();
			MusicLib_Ranking.iscanDo =true;
			MusicLib_SongList.iscanDo = true;
			break;
		case R.id.ibshareBtn:
			
			break;
		case R.id.linchoose://多选 
			// Needs a non-empty list and a HomeMainAcitivity host, and drops clicks for which
			// EventHelper.isRubbish returns true. The songs are copied into a new
			// Constants.mMySongList before BatchChooseSongsActivity starts, so replacing
			// mMySongList here later does not change that copy.
			if (mMySongList == null || mMySongList.size() == 0)
				return;
			if (m_context instanceof HomeMainAcitivity) {
				if (EventHelper.isRubbish(m_context, "player_goto_plist", 700))
					break;
				Intent intent = new Intent(m_context, BatchChooseSongsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Constants.mMySongList = new ArrayList<MySong>();
				Constants.mMySongList.addAll(mMySongList);
				Bundle b = new Bundle();
				intent.putExtra("Bundle", b);
				intent.putExtra("fromAct", fromAct);
				startActivity(intent);
				m_context.overridePendingTransition(R.anim.bottom_to_top_anim, R.anim.top_to_bottom_anim);
				MobclickAgent.onEvent(m_context, "activity_list_batch_all", fromAct);
			} else {
				AppUtils.showToastWarn(m_context, "抱歉，无法跳转！");
			}
			break;	
		case R.id.imgplay:
		case R.id.imgplay_text:
			PlayUtil.playAllMusic(getActivity(), 0, mMySongList);
			break;
		case R.id.reloading_btn:
			// The retry button reloads the current page directly, bypassing songJobList.
			getPlayListSong(position);
			break;
		case R.id.zan_album_ll:
			// On success the shown like count is replaced by the count PraiseUtil returns; on
			// failure it stays as it was.
			if (sfList != null && sfList.size() > position) {
				try {
					id = sfList.get(position).resid;
				} catch (Exception e) {
					e.printStackTrace();
				}
				PraiseUtil.praiseAlbum(id + "", new PraiseUtil.PraiseCallBack() {
					@Override
					public void success(String counts) {
						playlist_likecount_tv.setText(counts + "");
						AppUtils.showToast(m_context, getResources().getString(R.string.praise_sucess));
					}

					@Override
					public void faile() {
					}
				});
			}

			break;
		}

	}

	/**
	 * Message code posted by the play-model listener; mHandler acts on no other code.
	 */
	private static final int UPDATE_PLAYLIST = 13;
	private HashMap<Integer, PlayList_Musics> vState = new HashMap<Integer, PlayList_Musics>();// 控件保存
	/**
	 * Plays the list stored in the row's tag, starting at that row's m_currentindex, so a row
	 * plays the list it was built with even if mMySongList has been replaced since. Clicks for
	 * which EventHelper.isRubbish returns true are ignored, and exceptions are printed, not
	 * rethrown.
	 */
	View.OnClickListener newsongPlay = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if (EventHelper.isRubbish(m_context, "zx_recommand_play", 200))
					return;
				PlayList_Musics ctrl = (PlayList_Musics) v;
				if (ctrl != null) {
					List<MySong> songs = (List<MySong>) v.getTag();
					PlayUtil.playAllMusic(getActivity(), ctrl.m_currentindex, songs);
					// umeng+
					MobclickAgent.onEvent(m_context, "activity_source_online", fromAct);
					Log.d("MobclickAgent.onEvent", "activity_source_online onClick="+fromAct);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == UPDATE_PLAYLIST) {
					refresh();
				}
			}
		};
	}

	/**
	 * Updates rows in place instead of rebuilding them: for each index of the current list, the
	 * row saved in vState gets that song and the playing resID. Indices with no saved row are
	 * skipped.
	 */
	private void refresh() {
		long playing = 0;
		if (musicPlayManager.getPlayModel() != null) {
			playing = musicPlayManager.getPlayModel().resID;
		}
		if (mMySongList != null) {
			if (mMySongList.size() == 0) {
			} else {
				for (int j = 0; j < mMySongList.size(); j++) {
					if (vState.get(j) != null)
						vState.get(j).fresh(mMySongList.get(j), playing);
				}
			}
		}
	}

	private ArrayList<Integer> songJobList = new ArrayList<Integer>();

	/**
	 * Every selection is appended, but a request goes out only when the queue was empty before,
	 * e.g. [] → [4] sends page 4, while [4] → [4, 6] only waits. The queue empties when a
	 * successful reply drains it or when a load fails.
	 */
	private void doGetPlayListSongJob(int postion) {
		System.out.println("加了位置:" + postion);
		songJobList.add(postion);
		if (songJobList != null && songJobList.size() > 1) {
			// 有在读的数据但整个数据图流程还没结束，保留数据。
			return;
		} else {
			getPlayListSong(postion);
		}
	}

}
