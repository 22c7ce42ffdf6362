/*
 * An Activity that shows the search results for the keyword passed in its intent, split into three
 * vertically paged sections (songs, singers, MVs) with a tab layout for each. A tab click and a
 * page swipe both end in setMainTabSelected, which restyles the tabs and moves the pager. The
 * inner pager adapter builds each page view on first use, caches it in SearchDetailViewMaps and,
 * for the singer and MV pages, stores the refresh callbacks that onPageSelected calls. The class
 * also holds helpers for a search history list, a hot-word query and a grid adapter that lays hot
 * words out three per row.
 */
package com.fenberen.mengwen.ui.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.manager.SearchHistoryManager;
import com.fenberen.mengwen.model.SearchHistoryModel;
import com.fenberen.mengwen.ui.controls.VerticalEditText;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalPagerAdapter;
import com.fenberen.mengwen.ui.controls.VerticalTextView;
import com.fenberen.mengwen.ui.controls.VerticalViewPager;
import com.fenberen.mengwen.util.JsonParser;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果页面
 *
 */
@SuppressLint("NewApi")
public class Search_Details extends BaseActivity implements View.OnClickListener, VerticalViewPager.OnPageChangeListener {

	SearchDetailsPagerAdapter adapter;

	Activity context;
	VerticalEditText editText;
	LinearLayout layout_song;
	LinearLayout layout_singer;
	LinearLayout layout_mv;

	VerticalTextView textview_search_song_meng_name;//"歌曲"
	VerticalTextView textview_search_singer_meng_name;//"歌手"
	VerticalTextView textview_search_mv_meng_name;//"MV"

	VerticalHorTextView textview_search_song_name;//"歌曲"
	VerticalHorTextView textview_search_singer_name;//"歌手"
	private TitleBar title;

	VerticalViewPager viewPager;
	/**
	 * Maps a page index to a soft reference to its view, so the collector may reclaim a page under
	 * memory pressure; instantiateItem then rebuilds it.
	 */
	private HashMap<Integer,SoftReference<View>> SearchDetailViewMaps= new HashMap<Integer,SoftReference<View>>();

	/**
	 * These indexes are pager positions and also the switch keys in onPageSelected,
	 * setMainTabSelected and instantiateItem; getCount returns 3 to match.
	 */
	private static final int PAGE_SONG = 0;
	private static final int PAGE_SINGER = 1;
	private static final int PAGE_MV = 2;

	/**
	 * Lets a page view be asked to reload its content when its page becomes visible.
	 */
	public  interface CallBackSearchFresh{
		public void freshView();
	}
	public CallBackSearchFresh getmSelfFresh() {
		return mSelfFresh;
	}

	public void setmSelfFresh(CallBackSearchFresh mSelfFresh) {
		this.mSelfFresh = mSelfFresh;
	}
	public CallBackSearchFresh mSelfFresh;

	private Context mContext;
	/**
	 * Set by instantiateItem when the singer page view is built, and called by onPageSelected on
	 * each visit to that page; mSearchMVView works the same way for the MV page.
	 */
	public CallBackSearchFresh mSearchSingerView;
	public CallBackSearchFresh mSearchMVView;
	/**
	 * Chosen in onCreate by language kind: exactly "chinese" opens PREFERENCE_NAME, and any other
	 * value opens PREFERENCE_MENG_NAME.
	 */
	private SharedPreferences spf;
	private String PREFERENCE_NAME = "search_keyword";
	private String PREFERENCE_MENG_NAME = "search_meng_keyword";




	@Override
	public void initTitleBar(TitleBar titleBar) {
		this.title = titleBar;
	}

	@Override
	public boolean isShowTitleBar(){
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_detail);
		mContext = this;
		title.setTitle("搜结\n索果", "\ue2b1\ue276\ue2be\ue31d\ue27e\ue2f9", true);
		title.hiddenPlayingIcon();

		// The comparison is exact and case sensitive, so a value such as "Chinese" selects the
		// second preference file.
		if(SettingManager.getInstance().getLanguageKind(mContext).equals("chinese")){
			spf = mContext.getSharedPreferences(PREFERENCE_NAME, 0);
		}else{
			spf = mContext.getSharedPreferences(PREFERENCE_MENG_NAME, 0);
		}
		// Order matters: initEvent needs the layouts found by initView, and setMainTabSelected
		// needs both the views and the pager adapter that initData installs.
		initView();
		initEvent();
		initData();
		setMainTabSelected(PAGE_SONG);
	}

	@Override
	protected void onDestroy() {
		// Only a hint to the runtime; collection is not guaranteed.
		System.gc();
		super.onDestroy();
	}

	private void initView(){
		viewPager = (VerticalViewPager)findViewById(R.id.viewPager);

		textview_search_song_name = (VerticalHorTextView) findViewById(R.id.textview_search_song_name);
		textview_search_singer_name = (VerticalHorTextView) findViewById(R.id.textview_search_singer_name);

		textview_search_song_meng_name = (VerticalTextView) findViewById(R.id.textview_search_song_meng_name);
		textview_search_singer_meng_name = (VerticalTextView) findViewById(R.id.textview_search_singer_meng_name);
		textview_search_mv_meng_name = (VerticalTextView) findViewById(R.id.textview_search_mv_meng_name);

		layout_song = (LinearLayout) findViewById(R.id.layout_song);
		layout_singer = (LinearLayout) findViewById(R.id.layout_singer);
		layout_mv = (LinearLayout) findViewById(R.id.layout_mv);

	}


	private void initEvent(){
		layout_song.setOnClickListener(this);
		layout_singer.setOnClickListener(this);
		layout_mv.setOnClickListener(this);
	}

	String keyword;
	private void initData(){
		// The keyword is null if the intent carries no "keyword" extra; the adapter passes it
		// unchanged to each page view it builds.
		keyword = getIntent().getStringExtra("keyword");

		adapter = new SearchDetailsPagerAdapter(keyword);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);

		initHotword();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}
	@Override
	public void onPageSelected(int pos) {

		switch(pos){
			case PAGE_SONG:
				//Default
				setMainTabSelected(PAGE_SONG);
				break;
			case PAGE_SINGER:
				//freshsinger
				mSearchSingerView.freshView();
				setMainTabSelected(PAGE_SINGER);
				break;
			case PAGE_MV:
				//freshmv
				mSearchMVView.freshView();
				setMainTabSelected(PAGE_MV);
				break;
		}

	}


	@Override
	public void onPageScrollStateChanged(int arg0) {
	}


	/**
	 * Resets all three tab backgrounds and all five labels to the normal look first, so that only
	 * the chosen tab ends up active. The MV tab has a single label, so only one text colour
	 * changes for it. An index outside 0 to 2 leaves every tab normal and does not move the pager.
	 */
	private void setMainTabSelected(int pageIndex){
		layout_song.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_tab_shape_normal));
		layout_singer.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_tab_shape_normal));
		layout_mv.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_tab_shape_normal));

		textview_search_song_name.setTextColor(getResources().getColor(R.color.main_title_normal_color));
		textview_search_singer_name.setTextColor(getResources().getColor(R.color.main_title_normal_color));
		textview_search_song_meng_name.setTextColor(getResources().getColor(R.color.main_title_normal_color));
		textview_search_singer_meng_name.setTextColor(getResources().getColor(R.color.main_title_normal_color));
		textview_search_mv_meng_name.setTextColor(getResources().getColor(R.color.main_title_normal_color));
		switch(pageIndex){
			case PAGE_SONG:
				layout_song.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_tab_shape_active));
				textview_search_song_name.setTextColor(getResources().getColor(R.color.white));
				textview_search_song_meng_name.setTextColor(getResources().getColor(R.color.white));
				viewPager.setCurrentItem(PAGE_SONG, true);
				break;
			case PAGE_SINGER:
				layout_singer.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_tab_shape_active));
				textview_search_singer_name.setTextColor(getResources().getColor(R.color.white));
				textview_search_singer_meng_name.setTextColor(getResources().getColor(R.color.white));
				viewPager.setCurrentItem(PAGE_SINGER, true);
				break;
			case PAGE_MV:
				layout_mv.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_tab_shape_active));
				textview_search_mv_meng_name.setTextColor(getResources().getColor(R.color.white));
				viewPager.setCurrentItem(PAGE_MV, true);
				break;
		}

	}


	/**
	 * Always has three pages. updateKey only affects page views built later, because cached views
	 * keep the keyword they were created with.
	 */
	class SearchDetailsPagerAdapter extends VerticalPagerAdapter{

		public String musickey = "Search";
		String keyword;
		public SearchDetailsPagerAdapter(String key){
			keyword = key;
		}

		public void updateKey(String key){
			keyword = key;
		}

		@Override
		public int getCount() {

			return 3;
		}


		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			// Each page object is the page view itself, so identity is enough.
			return arg0 == arg1;
		}


		@Override
		public Object instantiateItem(ViewGroup container, int viewId){

			switch (viewId){
				case PAGE_SONG:
					if (SearchDetailViewMaps.get(PAGE_SONG) == null || SearchDetailViewMaps.get(PAGE_SONG).get() == null) {
						Search_Details_Song searchSong =new Search_Details_Song(mContext,keyword);
						SearchDetailViewMaps.put(PAGE_SONG,new SoftReference<View>(searchSong));
					}
					// Records the label of the last page instantiated, which is not necessarily
					// the page on screen.
					Constants.um_column_name = "歌曲";
				break;
				case PAGE_SINGER:
					if (SearchDetailViewMaps.get(PAGE_SINGER) == null || SearchDetailViewMaps.get(PAGE_SINGER).get() == null) {
						Search_Details_Singer searchSinger =new Search_Details_Singer(mContext,keyword);
						mSearchSingerView = searchSinger.getCallBackSingerFresh();
						SearchDetailViewMaps.put(PAGE_SINGER,new SoftReference<View>(searchSinger));
					}
					Constants.um_column_name = "歌手";
				break;
				case PAGE_MV:
					if (SearchDetailViewMaps.get(PAGE_MV) == null || SearchDetailViewMaps.get(PAGE_MV).get() == null) {
						Search_Details_MV searchMV =new Search_Details_MV(mContext,keyword);
						mSearchMVView = searchMV.getCallBackMVFresh();
						SearchDetailViewMaps.put(PAGE_MV,new SoftReference<View>(searchMV));
					}
					Constants.um_column_name = "MV";
				break;
			}
			View view = SearchDetailViewMaps.get(viewId).get();
			// The soft reference may already be cleared here, because the local strong reference
			// ended with its block; in that case nothing is added and null is returned.
			if (view != null) container.addView(view);
			return view;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof View) {
				container.removeView((View) object);
			}
		}
	}


	private SearchHistory history;
	static Handler updateHistory;


	private void initHotword(){
	}

	private void initHandler(){
		// The first message only constructs the history helper, and later messages reload its
		// list.
		updateHistory = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(history == null){
					history = new SearchHistory();
				}else{
					history.getHistories();
				}
			}

		};
	}

	/**
	 * Lists up to five recent search keywords, each with its own delete control, and handles the
	 * clear buttons. shm, listLayout and historyLayout must be set before any of its methods runs.
	 */
	private class SearchHistory implements View.OnClickListener{
		private final int historiesShowLimit = 5;
		private SearchHistoryManager shm;
		private LinearLayout listLayout;
		private View historyLayout;
		private TextView clearList;
		private SearchHistory(){
		}

		private void hide(){
			hideView(historyLayout);
		}

		private void show(){
			showView(historyLayout);
			getHistories();
		}

		/**
		 * Replaces the list with plain suggestion rows: their delete control is hidden and their
		 * row tag holds the suggestion text.
		 */
		private void showSearchKeyTips(List<String> tips){
			listLayout.removeAllViews();
			for(String tip : tips){
				addSearchKeyTip(tip);
			}
		}

		@SuppressLint("InflateParams")
		private void addSearchKeyTip(String tip){
			View listItem = LayoutInflater.from(context).inflate(R.layout.search_history_list_item, null);
			listItem.findViewById(R.id.search_history_clean_one).setVisibility(View.GONE);
			TextView tv = (TextView) listItem.findViewById(R.id.search_history_key_txt);
			tv.setText(tip);
			View linear = listItem.findViewById(R.id.search_history_key);
			linear.setTag(tip);
			listLayout.addView(listItem);
		}

		@SuppressLint("InflateParams")
		private void addListItem(SearchHistoryModel mod){
			View listItem = LayoutInflater.from(context).inflate(R.layout.search_history_list_item, null);
			View co = listItem.findViewById(R.id.search_history_clean_one);
			co.setOnClickListener(this);
			co.setTag(mod.getId());

			TextView tv = (TextView) listItem.findViewById(R.id.search_history_key_txt);
			tv.setText(mod.getSearchKey());
			View linear = listItem.findViewById(R.id.search_history_key);
			linear.setTag(mod.getSearchKey());
			linear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toSearchResult((String)v.getTag());
					MobclickAgent.onEvent(context, "activity_search_keyword_history");
				}
			});
			System.out.println(mod.getSearchKey());
			listLayout.addView(listItem);
		}

		/**
		 * Clears the rows, then asks the manager for at most five entries. The section is hidden
		 * directly, with no fade, when the list is empty.
		 */
		private void getHistories(){
			listLayout.removeAllViews();
			List<SearchHistoryModel> list = shm.getSearchHistories(historiesShowLimit);
			if(list == null || list.size() == 0){
				historyLayout.setVisibility(View.GONE);
			}else{
				historyLayout.setVisibility(View.VISIBLE);
			}
			for(SearchHistoryModel mod : list){
				addListItem(mod);
			}
		}




		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.search_history_clean_one:
					shm.deleteSearchHistory((Integer)v.getTag());
					getHistories();
					break;
				case R.id.clear_history:
				case R.id.search_clean_history_btn:
					listLayout.removeAllViews();
					shm.clearSearchHistoryAll();
					break;
				case R.id.search_clean_search_key:
					toSearchResult((String)v.getTag());
					break;
			}
		}
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {

			case R.id.layout_singer:
				setMainTabSelected(PAGE_SINGER);
				break;
			case R.id.layout_song:
				setMainTabSelected(PAGE_SONG);
				break;
			case R.id.layout_mv:
				setMainTabSelected(PAGE_MV);
				break;
		}
	}

	List<String> keyList;
	/**
	 * Requests hot words for Constants.PORTAL. On a successful response it takes the last element
	 * of listItems (with two elements, index 1), reads that element's listContent and collects
	 * each displayName into a new keyList. On a parse error it prints the stack trace and keyList
	 * is left as it was.
	 */
	private void getHotWords(){
		Map<String,String> params = new HashMap<String,String>();
		params.put("portal", Constants.PORTAL);
		ImusicApplication.getInstance().getController().QueryHotwords(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int id, int state, String content) {
				try {
					if (JsonParser.isSuccessResult(content)) {
						JSONObject object = new JSONObject(content);
						JSONArray ansList = object.getJSONArray("listItems");
						if (ansList != null) {
							object = new JSONObject(ansList.get(ansList.length()-1).toString());
							ansList = object.getJSONArray("listContent");
							keyList = new ArrayList<String>();
							for(int i=0;i<ansList.length();i++){
								object = new JSONObject(ansList.get(i).toString());
								keyList.add(object.getString("displayName"));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onException(int id, Exception e) {
			}
		});
	}


    /**
     * Caches the views of one hot-word row: three labels and their containers.
     */
    class Holder {

		public TextView key1;
		public TextView key2;
		public TextView key3;

		public View layout1;
		public View layout2;
		public View layout3;
	}



	/**
	 * Only builds the result fragment and stores the key under SEARCH_KEY in its arguments.
	 */
	public void toSearchResult(String key){
		SearchResultFragment shf = new SearchResultFragment();
		Bundle bundle = new Bundle();
		bundle.putString("SEARCH_KEY", key);
		shf.setArguments(bundle);

	}

	private void showView(View view) {
		// Returning early keeps an already visible view from replaying the fade-in; the view is
		// made visible before the animation starts so the fade can be seen.
		if(view.getVisibility() == View.VISIBLE) return;
		Animation show = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		view.setVisibility(View.VISIBLE);
		view.startAnimation(show);
	}

	private void hideView(final View view){
		// The view stays visible while the fade-out runs and becomes GONE in onAnimationEnd, so a
		// second call made during the fade passes this check and starts it again.
		if(view.getVisibility() == View.GONE) return;
		Animation hide = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		hide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}
		});
		view.startAnimation(hide);
	}

	/**
	 * Shows the hot words in rows of three; setData replaces the list, and null means no rows.
	 */
	private class HotWordsAdapter extends BaseAdapter{
		LayoutInflater inflate;
		public HotWordsAdapter(LayoutInflater inflate){
			this.inflate = inflate;
		}
		List<String> wordList;
		public void setData(List<String> worList){
			this.wordList = worList;
		}
		@Override
		public int getCount() {
			// three words per row; a partial last row counts as one more
			return wordList == null ? 0 : (wordList.size() % 3 == 0 ? wordList.size() / 3 : wordList.size() / 3 + 1);
		}

		@Override
		public Object getItem(int pos) {
			return wordList == null ? null :wordList.get(pos);
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			Holder holder;
			if(view == null){
				view = inflate.inflate(R.layout.search_history_item, null);
				holder = new Holder();
				getHolder(view, holder);
				view.setTag(holder);
			}else{
				holder = (Holder) view.getTag();
			}
			String word1 = wordList.get(pos * 3);
			holder.key1.setText(word1);
			if(pos * 3 + 1 < wordList.size()){
				holder.layout2.setVisibility(View.VISIBLE);
				holder.key2.setText(wordList.get(pos * 3 + 1));
				if(pos * 3 + 2 < wordList.size()){
					holder.layout3.setVisibility(View.VISIBLE);
					holder.key3.setText(wordList.get(pos * 3 + 2));
				}else{
					holder.layout3.setVisibility(View.INVISIBLE);
				}
			}else{
				holder.layout2.setVisibility(View.INVISIBLE);
				holder.layout3.setVisibility(View.INVISIBLE);
			}
			return view;
		}
	}

	/**
	 * Runs once for each newly inflated row; afterwards the filled holder is kept in the row's
	 * tag.
	 */
	void getHolder(View v, Holder hold){
		hold.key1 = (TextView) v.findViewById(R.id.key1);
		hold.key2 = (TextView) v.findViewById(R.id.key2);
		hold.key3 = (TextView) v.findViewById(R.id.key3);
		hold.layout1 = v.findViewById(R.id.layout1);
		hold.layout2 = v.findViewById(R.id.layout2);
		hold.layout3 = v.findViewById(R.id.layout3);
	}




}
