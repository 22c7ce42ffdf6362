/*
 * Builds the recommendation page of the music library as a scroll view holding banner ads, a list
 * of new songs, a grid of category topics, a grid of playlists and an MV grid. The Activity
 * constructor inflates the layout, registers for play-state changes, draws the banner from JSON
 * cached in shared preferences, then requests fresh data from the network 250 ms later. A
 * successful response with code 0000 rebuilds the banner and replaces the cached JSON for the next
 * start. Play-state changes arrive through MusicPlayManager and are posted to mHandler, which
 * updates the new-song rows kept in vState. Three views (loading, failure, content) are switched
 * to show the load state.
 */
package com.fenberen.mengwen.ui.musiclib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.utils.SizeUtils;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.adapter.Adapter_RecommendMv;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.communication.response.QueryBillBordDetailsResponse;
import com.fenberen.mengwen.communication.response.RecommandResponse;
import com.fenberen.mengwen.model.MVInfo;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.model.RecommandBannerModel;
import com.fenberen.mengwen.model.TopicModel;
import com.fenberen.mengwen.ui.HomeMainAcitivity;
import com.fenberen.mengwen.ui.groupitem.Ctrl_MusicAblums;
import com.fenberen.mengwen.ui.groupitem.Ctrl_MusicTopic;
import com.fenberen.mengwen.ui.groupitem.Ctrl_Myad;
import com.fenberen.mengwen.ui.groupitem.Recommand_NewMusics;
import com.fenberen.mengwen.util.CommonData;
import com.fenberen.mengwen.util.JsonParser;
import com.fenberen.mengwen.util.PlayUtil;
import com.fenberen.mengwen.util.SharedPreferencesUtil;
import com.fenberen.mengwen.view.Ctrl_MVGridView;
import com.fenberen.mengwen.view.GifView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicLib_Recommand extends ScrollView implements OnHttpPostListener {

	/**
	 * Public static flag that is set back to true whenever a response or a network exception
	 * arrives.
	 */
	public static boolean isCanOut = true;
	
	private Activity m_context;

	// 获取播放音乐
	private MusicPlayManager musicPlayManager;
	/**
	 * Songs behind the new-song rows; InitNewMusic and refresh both return early when it is null
	 * or empty.
	 */
	private List<MySong> playingsongs;
	private MusicPlayManager.PlayModelChangeListener playModelChangeListener;
	private Handler mHandler;
	/**
	 * Message codes read by the handler from initHandler; REFRESH_PLAYLIST updates the existing
	 * new-song rows, and UPDATE_PLAYLIST rebuilds them.
	 */
	private static final int UPDATE_PLAYLIST = 13;
	private static final int REFRESH_PLAYLIST = 14;

	// 控件
	private LinearLayout linad;
	private LinearLayout linnewmusic;
	private LinearLayout linmusicalbum;
	private LinearLayout linmusicalbum2;
	private LinearLayout linmusicclassify;
	private LinearLayout linmusicclassify2;

	private TextView txtmoralbum;

	private RelativeLayout rel_head_ablum;

	private View content_ll;
	private View loading_faile_ll;
	private View loading_default_ll;
	private GifView loadingdefault;
	private Button reloading_btn;

	private Ctrl_MVGridView grvmv;

	private RelativeLayout rel_head_mv;

	private List<SongForm> songformList;

	/**
	 * Maps each row index to its new-song view, so refresh can update rows in place instead of
	 * rebuilding linnewmusic.
	 */
	private HashMap<Integer, Recommand_NewMusics> vState = new HashMap<Integer, Recommand_NewMusics>();

	/**
	 * Inflates the layout into this view and looks up every child; the Activity constructor relies
	 * on this having run first.
	 */
	public MusicLib_Recommand(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.musiclibrary_ctrl_activity, this, true);
		linad = (LinearLayout) findViewById(R.id.linad);
		linnewmusic = (LinearLayout) findViewById(R.id.linnewmusics);
		linmusicalbum = (LinearLayout) findViewById(R.id.linmusicalbum);
		linmusicalbum2 = (LinearLayout) findViewById(R.id.linmusicalbum2);
		linmusicclassify = (LinearLayout) findViewById(R.id.linmusicclassify);
		linmusicclassify2 = (LinearLayout) findViewById(R.id.linmusicclassify2);
		rel_head_ablum = (RelativeLayout) findViewById(R.id.rel_head_ablum);
		txtmoralbum = (TextView) findViewById(R.id.txtmoralbum);
		content_ll = findViewById(R.id.content_ll);
		loading_faile_ll = findViewById(R.id.loading_faile_ll);
		loading_default_ll = findViewById(R.id.loading_default_ll);
		loadingdefault = (GifView) findViewById(R.id.default_loading_gif);
		loadingdefault.setMovieResource(R.drawable.loading);
		reloading_btn = (Button) findViewById(R.id.reloading_btn);
		grvmv = (Ctrl_MVGridView) findViewById(R.id.grvmv);
		rel_head_mv = (RelativeLayout) findViewById(R.id.rel_head_mv);
		reloading_btn.setOnClickListener(Clicker);
		txtmoralbum.setOnClickListener(Clicker);
		// The banner container takes focus so that focus starts at the top of the page rather than
		// on a later child.
		linad.setFocusable(true);
		linad.setFocusableInTouchMode(true);
		linad.requestFocus();
	}

	// 查询首页信息
	public void queryRecommandInfo() {
		// HashMap keeps only the last value for a key, so the second portal put replaces
		// Constants.PORTAL and the request is sent with portal 2.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", "1");
		params.put("portal", Constants.PORTAL);
		params.put("categoryId", Constants.MUSICLIB_RECOMMAND_CATEGORY);
		params.put("channelId", Constants.CHANNELID);
		params.put("portal", "2");
		// This view is the listener, so the reply comes back through onHttpRespondContent or
		// onException.
		ImusicApplication.getInstance().getController().QueryHomeInfo(params, this);
	}

	public MusicLib_Recommand(Activity context) {
		this(context, null);
		try {
			// m_context must be set before initEvents, because MusicPlayManager.getInstance is
			// called with it there.
			this.m_context = context;
			setStatusLoading();
			// initEvents creates mHandler, so it must run before the postDelayed call below, which
			// would otherwise throw a NullPointerException.
			initEvents();
			// The cached banner is drawn before the network request is sent, so the page has
			// content while the request is in flight.
			preLoadData();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					queryRecommandInfo();
				}
			}, 250);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by all new-song rows; every row carries the whole song list as its tag, and its own
	 * m_currentindex picks where playback starts.
	 */
	OnClickListener newsongPlay = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				Recommand_NewMusics ctrl = (Recommand_NewMusics) v;
				if (ctrl != null) {
					// 防误点
					if (EventHelper.isRubbish(m_context,
							"zx_recommand_play", 300)) {
						return;
					}
					List<MySong> songs = (List<MySong>) v.getTag();
					playAllMusic(ctrl.m_currentindex, songs);
					Constants.um_column_name = "推荐";
					MobclickAgent.onEvent(m_context,
							"activity_source_online", "推荐");
					Log.d("MobclickAgent.onEvent",
							"activity_source_online onClick 推荐");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The reload button sends the home query again; the more-albums text and image only record an
	 * analytics event.
	 */
	View.OnClickListener Clicker = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reloading_btn:
				queryRecommandInfo();
				break;
			case R.id.imgmorealbum:
			case R.id.txtmoralbum:
				Constants.um_column_name = "推荐";
				MobclickAgent.onEvent(m_context, "page_featured_more");
				break;
			}
		}
	};

	// 播放所有音乐 从这开始播放
	public void playAllMusic(int index, List<MySong> songs) {
		// Turns each MySong into a PlayModel. The URL comes from the first m_qqlist entry, or is
		// an empty string when that list is empty.
		List<PlayModel> playModels = new ArrayList<PlayModel>();

		for (MySong ring : songs) {
			PlayModel playModel = new PlayModel();
			playModel.resID = ring.resId;
			playModel.parentId = ring.parentId;
			playModel.type = ring.resType;
			playModel.contentId = ring.contentId;
			playModel.musicName = ring.song_name;
			playModel.songerName = ring.singer_name;
			playModel.musicUrl = ring.m_qqlist.size() > 0 ? ring.m_qqlist
					.get(0).url : "";
			playModel.musicType = 0;
			playModel.isPlaying = false;
			playModels.add(playModel);
		}
		// An empty list shows a toast and plays nothing. Otherwise index must lie inside songs:
		// for three songs and index 1, the second model is flagged as playing and the whole queue
		// goes to playAll.
		if (playModels.size() == 0) {
			Toast.makeText(m_context, "没有可播放的歌曲!", 500).show();
		} else {
			playModels.get(index).isPlaying = true;
			MusicPlayManager.getInstance(m_context).playAll(playModels, true);
		}
	}

	/**
	 * 初始化新歌首发
	 */
	private void InitNewMusic() {
		// 获取正在播放的model
		long playing = 0;
		// playing stays 0 when nothing is playing; each row compares this resID with its own song.
		if (musicPlayManager.getPlayModel() != null) {
			playing = musicPlayManager.getPlayModel().resID;
		}
		if ((playingsongs == null) || (playingsongs.size() == 0)) {
			return;
		}
		// Old rows are removed before the loop so that a rebuild does not add the list twice;
		// vState entries are overwritten by index.
		linnewmusic.removeAllViews();
		for (int j = 0; j < playingsongs.size(); j++) {
			Recommand_NewMusics newMusicCtrl = new Recommand_NewMusics(
					m_context);
			newMusicCtrl.SetData(playingsongs.get(j), j, playing);
			newMusicCtrl.setOnClickListener(newsongPlay);
			newMusicCtrl.setTag(playingsongs);
			// The last row hides its divider line.
			if (j == (playingsongs.size() - 1)) {
				newMusicCtrl.invisibleLine();
			}
			linnewmusic.addView(newMusicCtrl);
			vState.put(j, newMusicCtrl);
		}
	}

	/**
	 * 初始化轮播广告
	 * 
	 * @param lists
	 */
	private void InitAd(List<RecommandBannerModel> lists) {
		// A null or empty banner list keeps any banner already shown, for example the one drawn
		// from the cached JSON.
		if ((lists == null) || (lists.size() <= 0)) {
			return;
		}
		linad.removeAllViews();
		Ctrl_Myad myad = new Ctrl_Myad(m_context, lists);
		linad.addView(myad);
	}

	/**
	 * 初始化分类点播
	 * 
	 * @param ablum
	 */
	private void Initclassify(List<TopicModel> ablum) {
		if (ablum == null) {
			return;
		}
		linmusicclassify.removeAllViews();
		linmusicclassify2.removeAllViews();
		// Tile side is the screen width minus 32 dp, split into three. At density 3 on a 1080 px
		// screen, 32 dp is 96 px, so w = (1080 - 96) / 3 = 328 px.
		float fPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
				getResources().getDisplayMetrics());
		int iPx = Math.round(fPx);
		int w = (m_context.getResources().getDisplayMetrics().widthPixels - iPx)
				/ 3;
		LinearLayout.LayoutParams par;
		Ctrl_MusicTopic ablumCtrl;
		// rel_head_ablum is also toggled by InitAlbums, so whichever of the two runs last decides
		// whether it is visible.
		if (ablum.size() == 0) {
			rel_head_ablum.setVisibility(View.GONE);
		} else {
			rel_head_ablum.setVisibility(View.VISIBLE);
			int margin_dip = SizeUtils.getInstance(m_context).getDip2Int(2);
			for (int i = 0; i < ablum.size(); i++) {
				TopicModel album = ablum.get(i);
				// The index string is later joined with the topic name to build the analytics
				// label in runtoClassify, for example "0_" plus the name.
				album.sPosition = String.valueOf(i);
				// Indexes 0 to 2 fill the first row with a 2 dp gap on each side of the middle
				// tile. Indexes 3 and above go to the second row; from index 6 on, tiles keep zero
				// margins.
				if (i < 3) {
					ablumCtrl = new Ctrl_MusicTopic(m_context);
					par = new LinearLayout.LayoutParams(w, w);
					ablumCtrl.framablbum.setLayoutParams(par);
					if (i == 0) {
						par.setMargins(0, 0, margin_dip, 0);
					} else if (i == 1) {
						par.setMargins(margin_dip, 0, margin_dip, 0);
					} else if (i == 2) {
						par.setMargins(margin_dip, 0, 0, 0);
					}
					ablumCtrl.SetData(album.imgUrl,
							String.valueOf(album.topicCode), album.topicName);
					ablumCtrl.setTag(album);
					ablumCtrl.setOnClickListener(runtoClassify);
					linmusicclassify.addView(ablumCtrl);
				}
				if (i > 2) {
					ablumCtrl = new Ctrl_MusicTopic(m_context);
					par = new LinearLayout.LayoutParams(w, w);
					ablumCtrl.framablbum.setLayoutParams(par);
					if (i == 3) {
						par.setMargins(0, 0, margin_dip, 0);
					} else if (i == 4) {
						par.setMargins(margin_dip, 0, margin_dip, 0);
					} else if (i == 5) {
						par.setMargins(margin_dip, 0, 0, 0);
					}
					ablumCtrl.SetData(album.imgUrl,
							String.valueOf(album.topicCode), album.topicName);
					ablumCtrl.setTag(album);
					ablumCtrl.setOnClickListener(runtoClassify);
					linmusicclassify2.addView(ablumCtrl);
				}
			}
		}
	}

	View.OnClickListener runtoClassify = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks that EventHelper.isRubbish flags for this key and 600 ms interval are
			// dropped. Navigation runs only when the host is HomeMainAcitivity; any other host
			// gets a warning toast.
			if (EventHelper.isRubbish(m_context,
					"zx_recommand_ocl", 600)) {
				return;
			}
			try {
				if (m_context instanceof HomeMainAcitivity) {
					TopicModel mTopicModel = (TopicModel) v.getTag();
					CommonData.RunToClassifyMusic(m_context, mTopicModel);
					Constants.um_column_name = "推荐";
					String tttSongName = String.valueOf(mTopicModel.sPosition)
							.concat("_").concat(mTopicModel.getTopicName());
					MobclickAgent.onEvent(m_context,
							"page_rank_re", tttSongName);
					Log.d("MobclickAgent.onEvent", "page_rank_re onClick="
							+ tttSongName);
				} else {
					AppUtils.showToastWarn(m_context, "抱歉，无法跳转！");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 初始化歌单推荐
	 * 
	 * @param ablum
	 */
	private void InitAlbums(List<QueryBillBordDetailsResponse> ablum) {
		if (ablum == null) {
			return;
		}
		linmusicalbum.removeAllViews();
		linmusicalbum2.removeAllViews();
		// songformList is built from the same list as the tiles, so a tile's integer tag is also
		// its position in songformList.
		songformList = PlayUtil.convertQBRspToSongForm(ablum);
		// Same sizing as the topic grid but with 36 dp subtracted: at density 3 on a 1080 px
		// screen, w = (1080 - 108) / 3 = 324 px.
		float fPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
				getResources().getDisplayMetrics());
		int iPx = Math.round(fPx);
		int w = (m_context.getResources().getDisplayMetrics().widthPixels - iPx)
				/ 3;
		LinearLayout.LayoutParams par;
		Ctrl_MusicAblums ablumCtrl;
		if (ablum.size() == 0) {
			rel_head_ablum.setVisibility(View.GONE);
		} else {
			rel_head_ablum.setVisibility(View.VISIBLE);
			int margin_dip = SizeUtils.getInstance(m_context).getDip2Int(2);
			for (int i = 0; i < ablum.size(); i++) {
				QueryBillBordDetailsResponse album = ablum.get(i);
				if (i < 3) {
					ablumCtrl = new Ctrl_MusicAblums(m_context);
					par = new LinearLayout.LayoutParams(w, w);
					ablumCtrl.framablbum.setLayoutParams(par);
					// Only the middle tile of each row gets a 2 dp margin on both sides; the outer
					// tiles have none.
					if (i == 0) {
						par.setMargins(0, 0, 0, 0);
					} else if (i == 1) {
						par.setMargins(margin_dip, 0, margin_dip, 0);
					} else if (i == 2) {
						par.setMargins(0, 0, 0, 0);
					}
					ablumCtrl.SetData(album.image,
							String.valueOf(album.listenCount), album.title);
					ablumCtrl.setTag(i);
					ablumCtrl.setOnClickListener(runtoAlbumDetail);
					linmusicalbum.addView(ablumCtrl);
				}
				if (i > 2) {
					ablumCtrl = new Ctrl_MusicAblums(m_context);
					par = new LinearLayout.LayoutParams(w, w);
					ablumCtrl.framablbum.setLayoutParams(par);
					if (i == 3) {
						par.setMargins(0, 0, 0, 0);
					} else if (i == 4) {
						par.setMargins(margin_dip, 0, margin_dip, 0);
					} else if (i == 5) {
						par.setMargins(0, 0, 0, 0);
					}
					ablumCtrl.SetData(album.image,
							String.valueOf(album.listenCount), album.title);
					ablumCtrl.setTag(i);
					ablumCtrl.setOnClickListener(runtoAlbumDetail);
					linmusicalbum2.addView(ablumCtrl);
				}
			}
		}
	}

	/**
	 * 初始化 推荐MV
	 * 
	 * @param recommendmv
	 */
	private void InitRecommandMV(List<MVInfo> recommendmv) {
		// A non-empty list gets a new adapter and shows the MV header; an empty list only hides
		// the header.
		if (recommendmv.size() == 0) {
			rel_head_mv.setVisibility(View.GONE);
		} else {
			grvmv.setAdapter(new Adapter_RecommendMv(m_context, recommendmv));
			rel_head_mv.setVisibility(View.VISIBLE);
		}
	}

	View.OnClickListener runtoAlbumDetail = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (EventHelper.isRubbish(m_context,
					"zx_recommand_ocl", 600)) {
				return;
			}
			try {
				if (m_context instanceof HomeMainAcitivity) {
					// The tag is the tile index set in InitAlbums, and it is used both to open the
					// playlist and to build the analytics label.
					int partags = (Integer) v.getTag();
					CommonData.RunToPlayListForRecommand(m_context, partags,
							songformList);

					String tttAlbumSongName = String.valueOf(partags).concat(
							"_");
					// If the lookup fails, the label stays as just the index and an underscore,
					// and the event is still sent.
					try {
						tttAlbumSongName = tttAlbumSongName
								.concat(songformList.get(partags).songlistname);
					} catch (Exception e) {
						// 上边为防Exception
					}
					Constants.um_column_name = "推荐";
					MobclickAgent.onEvent(m_context,
							"page_featured_re", tttAlbumSongName);
				} else {
					AppUtils.showToastWarn(m_context, "抱歉，无法跳转！");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 音乐库推荐 返回
	 * 
	 * @param what
	 * @param code
	 * @param content
	 */
	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		// The flag is reset before any status check, so it is true again after success and after
		// failure alike.
		MusicLib_Recommand.isCanOut = true;
		if (code != 200) {
			setStatusLoadFaile();
			return;
		}
		switch (what) {
		// 首页信息
		case 257:
			RecommandResponse mRecommandResponse = new RecommandResponse();
			// A non-zero return from JsonParser, or a body code other than 0000, counts as a
			// failure and shows the retry view.
			int isError = JsonParser.parse(content, mRecommandResponse);
			if (isError != 0 || !mRecommandResponse.code.equals("0000")) {
				setStatusLoadFaile();
				return;
			}
			if (mRecommandResponse.code.equals("0000")) {
				setStatusLoadSuccess();
				try {
					// This response only rebuilds the banner, and a null bannerList keeps the
					// current one.
					if (mRecommandResponse.bannerList != null) {
						InitAd(mRecommandResponse.bannerList);
					}
					// The raw JSON is kept so that preLoadData can draw the banner on the next
					// start before the network answers.
					SharedPreferencesUtil.saveString(
							Constants.LIB_RECOMMAND_FLAG, content);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				setStatusLoadFaile();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 网络访问失败
	 * 
	 * @param what
	 * @param e
	 */
	@Override
	public void onException(int what, Exception e) {
		// The flag is reset and the failure view with its retry button is shown.
		MusicLib_Recommand.isCanOut = true;
		setStatusLoadFaile();
	}

	/**
	 * 预加载数据
	 */
	private void preLoadData() {
		// Reads the JSON saved by onHttpRespondContent and applies the same parse and code checks;
		// nothing is drawn when the cache is empty or invalid.
		String content = SharedPreferencesUtil.getString(
				Constants.LIB_RECOMMAND_FLAG, "");
		if ((content == null) || (content.equals(""))) {
			return;
		}
		System.out.println("预加载数据");
		RecommandResponse mRecommandResponse = new RecommandResponse();
		int isError = JsonParser.parse(content, mRecommandResponse);
		if ((isError == 0) && (mRecommandResponse.code.equals("0000"))) {
			if (mRecommandResponse.bannerList != null) {
				InitAd(mRecommandResponse.bannerList);
			}
		}
	}

	/**
	 * 初始化线程 控制UI
	 */
	private void initHandler() {
		// A Handler built without a Looper uses the looper of the constructing thread, so the
		// messages run on the thread that created this view.
		this.mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == UPDATE_PLAYLIST) {
					InitNewMusic();
				}
				if (msg.what == REFRESH_PLAYLIST) {
					refresh();
				}
			}
		};
	}

	/**
	 * Unlike InitNewMusic, only existing rows in vState are updated with the song at the same
	 * index and the current playing resID, and rows with no entry are skipped.
	 */
	private void refresh() {
		// 获取正在播放的model
		long playing = 0;
		if (musicPlayManager.getPlayModel() != null) {
			playing = musicPlayManager.getPlayModel().resID;
		}
		if ((playingsongs == null) || (playingsongs.size() == 0)) {
			return;
		}
		for (int j = 0; j < playingsongs.size(); j++) {
			if (vState.get(j) != null) {
				vState.get(j).fresh(playingsongs.get(j), playing);
			}
		}
	}

	/**
	 * 初始化事件
	 */
	private void initEvents() {
		musicPlayManager = MusicPlayManager.getInstance(m_context);
		initHandler();
		// Play-model changes are posted as REFRESH_PLAYLIST instead of touching the views
		// directly, so the row updates run on the handler's thread.
		playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {
			@Override
			public void playModelChange(PlayModel playModel) {
				mHandler.sendEmptyMessage(REFRESH_PLAYLIST);
			}
		};
		musicPlayManager.addPlayModelChangeListener(playModelChangeListener);
	}

	/**
	 * Delegates to setStatusLoadSuccess, so the content layout is shown at once and the loading
	 * animation view stays hidden while the first request runs.
	 */
	private void setStatusLoading() {
		setStatusLoadSuccess();
	}

	/**
	 * Shows only the failure layout with its reload button and hides both the loading and content
	 * views.
	 */
	private void setStatusLoadFaile() {
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.VISIBLE);
		content_ll.setVisibility(View.GONE);
	}

	private void setStatusLoadSuccess() {
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.GONE);
		content_ll.setVisibility(View.VISIBLE);
	}
}
