/*
 * Shows MV search results for a keyword in a pull-to-refresh list, loading them from the server on
 * the first refresh callback. The owner gets the callback from getCallBackMVFresh and calls
 * freshView. After 200 ms, the first such call runs getSearchMV, which sends one Search request,
 * and the response listener then switches which panel is visible. The flag isHasLoad, the list and
 * the adapter are shared between that callback and the listener. The visibility helpers decide
 * which of the list, the loading panel, the failure panel and the two no-result images is on
 * screen.
 */
package com.fenberen.mengwen.ui.search;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.view.listview.QLXListView;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.model.MVInfo;
import com.fenberen.mengwen.model.ZXUser;
import com.fenberen.mengwen.ui.adapter.MVListAdapter;
import com.fenberen.mengwen.util.JsonParser;
import com.fenberen.mengwen.util.ZXUserUtil;
import com.fenberen.mengwen.view.GifView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索MV
 */
public class Search_Details_MV extends LinearLayout implements View.OnClickListener,
		QLXListView.IXListViewListener {
	/**
	 * Page number sent as pageNo; nothing in this class changes it from 1, so refresh and
	 * load-more both request the first page.
	 */
	private int page = 1;
	private int pageSize = 20;
	private QLXListView mListView;
	private MVListAdapter mvAdapter;

	private View loading_faile_ll;
	private View loading_default_ll;
	private GifView loadingdefault;
	private ImageView imageview_no_music;
	private ImageView imageview_no_music_meng;

	private Button reloading_btn;

	private ArrayList<MVInfo> mvList;

	private TitleBar title;
	/**
	 * Set once the first delayed freshView run has started a request, so later freshView calls do
	 * nothing; onRefresh and onLoadMore still request directly.
	 */
	private boolean isHasLoad = false;
	private Context mContext;

	String keyword;
	private LinearLayout loading_layout;
	private Search_Details.CallBackSearchFresh mCallBackFresh;

	public Search_Details_MV(Context context,String keyword) {
		super(context);
		mContext = context;
		this.keyword = keyword;
		LayoutInflater.from(context).inflate(R.layout.search_mv_list, this);
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		initView();
		mCallBackFresh = new Search_Details.CallBackSearchFresh() {
			
			@Override
			public void freshView() {
				// The Handler binds to the looper of the thread that calls freshView, so the
				// search starts 200 ms later on that thread. Runnables on one looper run in turn,
				// so two quick calls still start only one search.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (!isHasLoad) {
							getSearchMV(page);
							isHasLoad = true;
						}
					}
				}, 200);
			}
		};
	}

	public Search_Details.CallBackSearchFresh getCallBackMVFresh() {
		return mCallBackFresh;
	}

	private void initView() {
		mListView = (QLXListView) findViewById(R.id.listview);
		mListView.setPullLoadEnable(false, true);
		mListView.setXListViewListener(this);
		mvAdapter = new MVListAdapter();
		mListView.setAdapter(mvAdapter);

		loading_faile_ll = findViewById(R.id.loading_faile_ll);
		loading_default_ll = findViewById(R.id.loading_default_ll);
		loadingdefault = (GifView) findViewById(R.id.default_loading_gif);
		loadingdefault.setMovieResource(R.drawable.loading);
		reloading_btn = (Button) findViewById(R.id.reloading_btn);
		imageview_no_music = (ImageView) findViewById(R.id.imageview_no_music);
		imageview_no_music_meng = (ImageView) findViewById(R.id.imageview_no_music_meng);
		reloading_btn.setOnClickListener(this);

		// Taken together, these two calls leave both status panels hidden and the list visible.
		setStatusLoading();
		setStatusLoadSuccess();

	}

	/**
	 * 获取MV数据
	 * 
	 * @param page
	 */
	private void getSearchMV(int page) {
		// loading_layout stays visible until a server response or a JSON error hides it.
		loading_layout.setVisibility(View.VISIBLE);
		// The list stays hidden until a non-empty result arrives.
		mListView.setVisibility(View.GONE);
		ZXUser user = ZXUserUtil.getLastUser();
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		// The single-argument encode uses the platform default charset.
		params.put("keyWord", URLEncoder.encode(keyword));
		params.put("userId", user.getAccount());
		params.put("searchType", "3");
		params.put("type", "5");
		// Both paging values are sent as decimal strings, e.g. pageNo "1" and pageSize "20" on the
		// first request.
		params.put("pageNo", page + "");
		params.put("pageSize", pageSize + "");

		ImusicApplication.getInstance().getController()
				.Search(params, new OnHttpPostListener() {

					@Override
					public void onHttpRespondContent(int what, int statusCode,
							String content) {

						// Ends the list's refresh and load-more states before the result is
						// handled, whatever the outcome.
						onLoad();
						try {
							// A non-200 status or an unsuccessful result hides the loading layout
							// and shows the failure panel.
							if (statusCode == 200
									&& JsonParser.isSuccessResult(content)) {
								JSONObject object = new JSONObject(content);
								JSONArray array = object
										.getJSONArray("mvMusicInfoList");
								// A missing mvMusicInfoList key throws JSONException and lands in
								// the catch, which shows a no-result image rather than the failure
								// panel.
								mvList = JsonParser.parseSearchMVList(array);
								// On an empty list the no-result image is shown and
								// loading_layout is hidden.
								if((mvList.size()>0)){
									mvAdapter.setData(mContext, mvList, true);
									mvAdapter.notifyDataSetChanged();
									loading_layout.setVisibility(View.GONE);
									mListView.setVisibility(View.VISIBLE);
									imageview_no_music.setVisibility(View.GONE);
									imageview_no_music_meng.setVisibility(View.GONE);
								}else{
									loading_layout.setVisibility(View.GONE);
									// The Chinese language setting shows imageview_no_music and
									// any other setting shows imageview_no_music_meng, so at most
									// one of the two is visible.
									if (SettingManager.getInstance().getLanguageKind(mContext).equals("chinese")) {
										imageview_no_music.setVisibility(View.VISIBLE);
										imageview_no_music_meng.setVisibility(View.GONE);
									} else {
										imageview_no_music.setVisibility(View.GONE);
										imageview_no_music_meng.setVisibility(View.VISIBLE);
									}
								}
								
								
							} else {
								loading_layout.setVisibility(View.GONE);
								setStatusLoadFaile();
							}
						} catch (JSONException e) {
							loading_layout.setVisibility(View.GONE);
							if (SettingManager.getInstance().getLanguageKind(mContext).equals("chinese")) {
								imageview_no_music.setVisibility(View.VISIBLE);
								imageview_no_music_meng.setVisibility(View.GONE);
							} else {
								imageview_no_music.setVisibility(View.GONE);
								imageview_no_music_meng.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void onException(int what, Exception e) {
						// A transport failure shows the failure panel and leaves loading_layout as
						// it was.
						onLoad();
						setStatusLoadFaile();
					}
				});

	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh requests the page held in the field page again through getSearchMV,
		// which replaces the adapter data on success.
		getSearchMV(page);
	}

	@Override
	public void onLoadMore() {
		getSearchMV(page);
	}

	/**
	 * Called on both the response and the exception path, so the list leaves its refresh and
	 * load-more states after every request.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	private void setStatusLoading() {
		loading_default_ll.setVisibility(View.VISIBLE);
		loading_faile_ll.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
	}

	private void setStatusLoadFaile() {
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}

	private void setStatusLoadSuccess() {
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}

}
