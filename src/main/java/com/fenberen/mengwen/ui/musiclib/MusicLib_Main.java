/*
 * Shows a music-library recommendation page with a banner area and a catalog of billboard entries.
 * The Activity constructor shows the loading state and registers a play-model listener. It then
 * fills the views from a cached JSON reply, if one parses, and 250 ms later asks the app
 * controller for fresh home info, with this view as the listener. A good reply rebuilds the banner
 * and the catalog and caches its raw text for the next preload. Other replies, and exceptions,
 * either leave the views as they are or hide the loading layout and show a no-music image picked
 * by the language setting.
 */
package com.fenberen.mengwen.ui.musiclib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.SettingManager;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.communication.response.QueryBillBordDetailsResponse;
import com.fenberen.mengwen.communication.response.RecommandResponse;
import com.fenberen.mengwen.model.RecommandBannerModel;
import com.fenberen.mengwen.ui.groupitem.Ctrl_Myad;
import com.fenberen.mengwen.ui.groupitem.MusicLib_Catalog_Item;
import com.fenberen.mengwen.ui.groupitem.Recommand_NewMusics;
import com.fenberen.mengwen.util.JsonParser;
import com.fenberen.mengwen.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicLib_Main extends RelativeLayout implements OnHttpPostListener{

	/**
	 * Set only by the Activity constructor, so a view built with the two-argument constructor
	 * alone keeps it null. Item creation and startActivity both use it.
	 */
	private Activity m_context;
	private LinearLayout layout_AD;
	private LinearLayout layout_catalog;
	private LinearLayout loading_layout;//加载动画
	private static final int UPDATE_PLAYLIST = 13;
	private static final int REFRESH_PLAYLIST = 14;
	private MusicPlayManager musicPlayManager;
	private Handler mHandler;
	private MusicPlayManager.PlayModelChangeListener playModelChangeListener;

	private HashMap<Integer, Recommand_NewMusics> vState = new HashMap<Integer, Recommand_NewMusics>(); // layout
	// 状态
	private ImageView imageview_no_music;
	private ImageView imageview_no_music_meng;
	
	public MusicLib_Main(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.musiclibrary_recommand, this, true);
		layout_AD = (LinearLayout) findViewById(R.id.layout_AD);
		layout_catalog = (LinearLayout) findViewById(R.id.layout_catalog);
		// Edits the catalog's existing LayoutParams object in place so the catalog fills its
		// parent's height.
		android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) layout_catalog.getLayoutParams();
		lp.height = LinearLayout.LayoutParams.FILL_PARENT;
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		
		// Gives the banner area focus as soon as the view is built, in touch mode too.
		layout_AD.setFocusable(true);
		layout_AD.setFocusableInTouchMode(true);
		layout_AD.requestFocus();
		
		imageview_no_music = (ImageView)findViewById(R.id.imageview_no_music);
		imageview_no_music_meng = (ImageView)findViewById(R.id.imageview_no_music_meng);

	}

	public MusicLib_Main(Activity context) {
		this(context, null); 
		try {
			// Must be assigned before preLoadData, because InitAd and InitCatalog build their
			// child views with m_context.
			this.m_context = context;
			// Hides the banner and catalog and shows the loading layout until cached or network
			// data arrives.
			setStatusLoading();
			initEvents();
			preLoadData();
			// mHandler exists only after initEvents has run initHandler, so this post must come
			// after it. The 250 ms delay lets the cached views show before the network request
			// starts.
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
	 * A null or empty list returns at once and keeps the current banner. Otherwise every child is
	 * replaced by one Ctrl_Myad built from the whole list.
	 */
	private void InitAd(List<RecommandBannerModel> lists) {
		if (lists != null && lists.size() > 0) {
			layout_AD.removeAllViews();
			Ctrl_Myad adItem = new Ctrl_Myad(this.m_context, lists);
			layout_AD.addView(adItem);

		}
	}

	/**
	 * Builds one catalog item per entry. Each item is tagged with its entry so catalog_itemClick
	 * can read it back. A null or empty list keeps the old items.
	 */
	private void InitCatalog(List<QueryBillBordDetailsResponse> list) {
		if (list == null || list.size() <= 0)
			return;
		layout_catalog.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			MusicLib_Catalog_Item catalogItem = new MusicLib_Catalog_Item(m_context);
			catalogItem.SetData(list.get(i).image, list.get(i).title, list.get(i).mongolianTitle, false);
			catalogItem.setTag(list.get(i));
			catalogItem.setOnClickListener(catalog_itemClick);
			layout_catalog.addView(catalogItem);
			((android.widget.LinearLayout.LayoutParams) catalogItem.getLayoutParams()).weight = 1;
		}
	}

	public void queryRecommandInfo() {
		Map<String, String> taps = new HashMap<String, String>();
		taps.put("categoryId", Constants.MUSICLIB_RECOMMAND_CATEGORY);
		taps.put("channelId", "");
		taps.put("portal", Constants.PORTAL);
		// The reply comes back to onHttpRespondContent, or to onException, on this view.
		ImusicApplication.getInstance().getController().QueryHomeInfo(taps, this);
	}

	View.OnClickListener Clicker = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Lets a reload button send the home-info query again.
			case R.id.reloading_btn:
				queryRecommandInfo();
				break;

			default:
				break;
			}
		}
	};

	View.OnClickListener catalog_itemClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			QueryBillBordDetailsResponse model = (QueryBillBordDetailsResponse) v.getTag();
			Intent intent = new Intent();
			// radioId must be a decimal string, or parseInt throws. Entry "3644" opens MusicLib_MV
			// and every other entry opens MusicLib_Common_List.
			intent.putExtra("resId", Integer.parseInt(model.radioId));
			intent.putExtra("logo", model.image);
			if(model.radioId.equals("3644")){
				intent.setClass(m_context,MusicLib_MV.class);
			}else{
				intent.setClass(m_context,MusicLib_Common_List.class);
			}
			m_context.startActivity(intent);
		}
	};
	
	@Override
	public void onHttpRespondContent(int requestCode, int state, String content) {
		// Set to true before any branch, so every reply, good or bad, sets it.
		isCanOut = true;
		if (state == 200) {
			switch (requestCode) {
			case 257:
				RecommandResponse mRecommandResponse = new RecommandResponse();
				int isError = JsonParser.parse(content, mRecommandResponse);
				// Both checks are needed: the parse must return 0 and code must equal "0000".
				// Anything else goes to setStatusLoadFaile.
				if (isError == 0 && mRecommandResponse.code.equals("0000")) {
					if (mRecommandResponse.code.equals("0000") == true) {
						// The views are made visible before they are filled, so if building them
						// throws, the catch only hides the loading layout and the banner and
						// catalog stay visible.
						setStatusLoadSuccess();
						try {
							if (mRecommandResponse.bannerList != null) {
								InitAd(mRecommandResponse.bannerList);
							}
							if (mRecommandResponse.billBoardList != null) {
								InitCatalog(mRecommandResponse.billBoardList);
							}
							// The raw reply is cached only after both views are built without an
							// exception. preLoadData replays this same string on the next
							// construction.
							SharedPreferencesUtil.saveString(Constants.LIB_RECOMMAND_FLAG, content);
						} catch (Exception e) {
							loading_layout.setVisibility(View.GONE);
							// A language kind of "chinese" shows imageview_no_music, and any other
							// value shows the meng image. The same choice is repeated below.
							if(SettingManager.getInstance().getLanguageKind(getContext()).equals("chinese")){
								imageview_no_music.setVisibility(View.VISIBLE);
								imageview_no_music_meng.setVisibility(View.GONE);
							}else{
								imageview_no_music.setVisibility(View.GONE);
								imageview_no_music_meng.setVisibility(View.VISIBLE);
							}
						}
					} else {
						setStatusLoadFaile();
					}
				} else {
					setStatusLoadFaile();
				}

				break;

			// Any request code other than 257 that arrives with status 200 is treated as having no
			// music.
			default:
				loading_layout.setVisibility(View.GONE);
				if(SettingManager.getInstance().getLanguageKind(getContext()).equals("chinese")){
					imageview_no_music.setVisibility(View.VISIBLE);
					imageview_no_music_meng.setVisibility(View.GONE);
				}else{
					imageview_no_music.setVisibility(View.GONE);
					imageview_no_music_meng.setVisibility(View.VISIBLE);
				}
				break;
			}
		} else {
			setStatusLoadFaile();
		}
	}
	@Override
	public void onException(int requestCode, Exception e) {
		// Unlike a bad status, an exception always hides the loading layout and shows a no-music
		// image.
		isCanOut = true;
		loading_layout.setVisibility(View.GONE);
		if(SettingManager.getInstance().getLanguageKind(getContext()).equals("chinese")){
			imageview_no_music.setVisibility(View.VISIBLE);
			imageview_no_music_meng.setVisibility(View.GONE);
		}else{
			imageview_no_music.setVisibility(View.GONE);
			imageview_no_music_meng.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 预加载
	 */
	private void preLoadData() {
		// Cached data fills the views and shows them at once. A good network reply replaces them
		// later.
		String msg = SharedPreferencesUtil.getString(Constants.LIB_RECOMMAND_FLAG, "");
		// An empty or missing cache leaves the loading state on until the network reply comes. A
		// cached string that fails to parse or lacks code "0000" does the same.
		if (msg != null && !msg.equals("")) {
			System.out.println("预加载数据");
			RecommandResponse mRecommandResponse = new RecommandResponse();
			int isError = JsonParser.parse(msg, mRecommandResponse);
			if (isError == 0 && mRecommandResponse.code.equals("0000")) {
				if (mRecommandResponse.bannerList != null) {
					InitAd(mRecommandResponse.bannerList);
				}
				if (mRecommandResponse.billBoardList != null) {
					InitCatalog(mRecommandResponse.billBoardList);
				}
				setStatusLoadSuccess();
			}
		}
	}

	private void initHandler() {
		// The no-argument Handler binds to the looper of the thread running the constructor.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case UPDATE_PLAYLIST:
					break;
				}
			}
		};
	}

	private void initEvents() {
		// mHandler is created before the listener is registered, so a play-model change that
		// arrives at once finds it.
		musicPlayManager = MusicPlayManager.getInstance(m_context);
		initHandler();
		playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {
			@Override
			public void playModelChange(PlayModel playModel) {
				// Moves each play-model change from the manager's callback onto mHandler's thread.
				mHandler.sendEmptyMessage(REFRESH_PLAYLIST);
			}
		};
		musicPlayManager.addPlayModelChangeListener(playModelChangeListener);
	}
	
	private void setStatusLoading(){
		loading_layout.setVisibility(View.VISIBLE);
		layout_AD.setVisibility(View.GONE);
		layout_catalog.setVisibility(View.GONE);
	}
	
	private void setStatusLoadFaile(){
		
	}
	
	/**
	 * Hides the loading layout and shows both content areas, whether or not they have children
	 * yet.
	 */
	private void setStatusLoadSuccess(){
		loading_layout.setVisibility(View.GONE);
		layout_AD.setVisibility(View.VISIBLE);
		layout_catalog.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A static field, so all instances share it. Every reply and every exception on this view sets
	 * it to true.
	 */
	public static boolean isCanOut = true;
}
