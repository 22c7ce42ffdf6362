/*
 * Shows the songs of one billboard, whose radio id and logo arrive as the intent extras "resId"
 * and "logo". onCreate sets up the title bar, finds the horizontal list views and requests page 1
 * with up to 200 songs. A reply that parses with code "0000" and a non-empty play list is wrapped
 * in a MusicLibraryListAdapter and placed into the horizontal layout, which is tied to its scroll
 * view.
 */
package com.fenberen.mengwen.ui.musiclib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.communication.request.QueryBillBordDetailsRequest;
import com.fenberen.mengwen.communication.response.QueryBillBordDetailsResponse;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.ui.adapter.MusicLibraryListAdapter;
import com.fenberen.mengwen.ui.adapter.MusicLibraryListHorizontalLayout;
import com.fenberen.mengwen.ui.controls.CustomHorizonScrollView;
import com.fenberen.mengwen.util.JsonParser;

import java.util.ArrayList;

public class MusicLib_Newest_List extends BaseActivity {
	private Context mContext;
	private CustomHorizonScrollView scrollview_container;
	private MusicLibraryListHorizontalLayout layout_container;
	/*接收的参数*/
	int resId = 0;
	String logo;
	private MusicLibraryListAdapter adapter;
	public ArrayList<MySong> songList = new ArrayList<MySong>(); // 待加入列表里面的歌曲们
	int currentIndex = -1;
	/**
	 * Set only by initTitleBar. onCreate uses it after super.onCreate, so initTitleBar must have
	 * been called by then.
	 */
	private TitleBar title;
	
	@Override
	public void initTitleBar(TitleBar titleBar) {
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
		mContext = this;
		Intent i = getIntent();
		logo = i.getStringExtra("logo");
		// Defaults to 0 when the extra is missing, and that 0 is then sent as the radio id.
		resId = i.getIntExtra("resId", 0);
		title.showPlayingIcon();
		title.showMainLogo(logo);
		scrollview_container = (CustomHorizonScrollView) findViewById(R.id.scrollview_container);
		layout_container = (MusicLibraryListHorizontalLayout) findViewById(R.id.layout_container);
		initData();
	}
	
	
	private void initData() {
		QueryBillBordDetailsRequest tQueryBillBordDetailsRequest = new QueryBillBordDetailsRequest();
		tQueryBillBordDetailsRequest.cacheKey = "1804";
		tQueryBillBordDetailsRequest.portal = Constants.PORTAL;
		// The request carries every field as a string, so the int id is turned into text here.
		tQueryBillBordDetailsRequest.radioId = resId+"";
		tQueryBillBordDetailsRequest.pageIndex = "1";
		tQueryBillBordDetailsRequest.pageSize = "200";
		ImusicApplication.getInstance().getController().QueryBillBordDetails(tQueryBillBordDetailsRequest, new OnHttpPostListener() {
			public void onHttpRespondContent(int id, int status, String content) {
				if(status == 200){
					QueryBillBordDetailsResponse response = new QueryBillBordDetailsResponse();
					int state = JsonParser.parse(content, response);
					// The toast appears only when the status is 200 but parsing fails or the code
					// is not "0000". A non-200 status or an exception shows nothing.
					if(state == 0&&response.code.equals("0000")){
						songList = response.playList;
						// An empty play list leaves the container empty and shows no message.
						if(songList.size()>0){
							adapter = new MusicLibraryListAdapter(mContext, songList, false,true,false,true,true);
							// The layout is given its scroll view before the adapter is set.
							layout_container.setHorizonScrollView(scrollview_container);
							layout_container.setAdapter(mContext, adapter);
						}
					}else{
						Toast.makeText(mContext, "请求数据失败,请稍后再试",Toast.LENGTH_LONG).show();
					}
				}
			}
			public void onException(int id, Exception ex) {
				
			}
		});
	}

}
