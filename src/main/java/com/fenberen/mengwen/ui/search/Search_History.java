/*
 * Lists past search keywords, newest first, and lets the title-bar delete icon switch the adapter
 * into and out of delete mode. Keywords are read from one of two preference files chosen by the
 * language setting. title is assigned only in initTitleBar, so onCreate's title calls need that
 * method to have run first.
 */
package com.fenberen.mengwen.ui.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.MenuItem;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.ui.adapter.SearchHistoryAdapter;
import com.fenberen.mengwen.ui.controls.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class Search_History extends BaseActivity {
	private Context mContext;
	private List<String> historyKeyList = new ArrayList<String>();
	private SearchHistoryAdapter adapter;
	private HorizontalListView horListView;
	private TitleBar title;

	private SharedPreferences spf;
	/**
	 * Preference file for the "chinese" setting; PREFERENCE_MENG_NAME is used for every other
	 * language.
	 */
	private String PREFERENCE_NAME = "search_keyword";
	private String PREFERENCE_MENG_NAME = "search_meng_keyword";
	/**
	 * Mirrors the adapter's delete mode so each tap on the icon flips it.
	 */
	private boolean isDelete = false;
	@Override
	public void initTitleBar(TitleBar titleBar) {
		title = titleBar;
		title.addIcon("删除", R.drawable.title_delete_normal, new MenuItem.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(MenuItem menuItem) {
				// adapter is created only when the list has keywords, so checking the size here
				// also guarantees adapter is not null.
				if(historyKeyList.size() > 0){
					if(isDelete){
						adapter.setDelete(false);
						isDelete = false;
					}else{
						adapter.setDelete(true);
						isDelete = true;
					}
					adapter.notifyDataSetChanged();
				}else{
					AppUtils.showToast(mContext, "暂无历史数据");
				}
			}
		});
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_history_list);
		mContext = this;
		title.setTitle("", "",true);
		title.hiddenPlayingIcon();

		horListView = (HorizontalListView) findViewById(R.id.horListView);
		initData();
	}

	private void initData() {
		if (SettingManager.getInstance().getLanguageKind(mContext)
				.equals("chinese")) {
			spf = mContext.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
		}else{
			spf = mContext.getSharedPreferences(PREFERENCE_MENG_NAME, MODE_PRIVATE);
		}
		// Keywords are stored as one comma-joined string under the "keyword" key.
		String keyword = spf.getString("keyword", "");
		// split drops trailing empty strings: "a,b," gives ["a","b"], while "" gives [""], which
		// the loop skips.
		String[] lineNum = keyword.split(",");
		
		if(lineNum != null){
			int keywordNum = lineNum.length;
			// Walks backwards so the last keyword appended shows first: "a,b,c" is listed as c, b,
			// a.
			for(int i = keywordNum - 1;i >= 0;i--){
				if("".equals(lineNum[i])){
				}else{
					historyKeyList.add(lineNum[i].toString());
				}
			}
		}
			
		// With no keywords, no adapter is set, and the list stays empty.
		if(historyKeyList != null && historyKeyList.size() > 0){
			adapter = new SearchHistoryAdapter(mContext, historyKeyList,spf);
			horListView.setAdapter(adapter);
		}
	}
}
