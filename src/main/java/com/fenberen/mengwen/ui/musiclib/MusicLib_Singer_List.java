/*
 * Activity that shows a horizontal list of singers passed in the launching Intent, without making
 * any network request. onCreate sets the layout, uses the TitleBar saved by initTitleBar to set
 * the title and playing icon, finds the views and calls initData. initData reads the singers and
 * either fills a SingerListAdapter or shows a no-music image chosen by the language setting.
 */
package com.fenberen.mengwen.ui.musiclib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.SingerList;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.ui.adapter.SingerListAdapter;
import com.fenberen.mengwen.ui.adapter.SingerListHorizontalLayout;
import com.fenberen.mengwen.ui.controls.CustomHorizonScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Description: 歌手列表界面
 * </p>
 */
public class MusicLib_Singer_List extends BaseActivity {
	private SingerListAdapter adapter;
	int resId = 0;
	public ArrayList<MySong> songList = new ArrayList<MySong>();
	private List<SingerList> list;
	int currentIndex = -1;
	private Context mContext;
	private TitleBar title;
    private CustomHorizonScrollView scrollview_container;
    private SingerListHorizontalLayout layout_container;
    private ImageView imageview_no_music;
    private ImageView imageview_no_music_meng;
    
	@Override
	public void initTitleBar(TitleBar titleBar) {
		// The saved bar is used in onCreate after super.onCreate, so it has to be assigned by
		// then.
		title = titleBar;
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.musiclib_singer_list);
		Intent intent = getIntent();
		mContext = this;
		// Falls back to 0 when the Intent carries no "resId" extra.
		resId = intent.getIntExtra("resId", 0);
		title.showPlayingIcon();
		title.setTitle("歌\n手", "\ue30e\ue26c\ue2ec\ue291\ue317\ue27e\ue2b5", true);
		this.scrollview_container = (CustomHorizonScrollView) this.findViewById(R.id.scrollview_container);
		this.layout_container = (SingerListHorizontalLayout) this.findViewById(R.id.layout_container);
		this.imageview_no_music = (ImageView) this.findViewById(R.id.imageview_no_music);
		this.imageview_no_music_meng = (ImageView) this.findViewById(R.id.imageview_no_music_meng);
		initData();
	}
	
	private void initData(){
		Bundle data = getIntent().getBundleExtra("singerList");
	    // The launching Intent must carry a Bundle under "singerList"; its "singerData" entry is
	    // cast to List<SingerList> without a type check.
	    list = (List<SingerList>) data.getSerializable("singerData");
		
		// A null or empty list leaves the layout without an adapter and shows one placeholder:
		// imageview_no_music for language "chinese", imageview_no_music_meng for any other value.
		if(list != null && list.size() > 0){
        	adapter = new SingerListAdapter(mContext, list);
	        layout_container.setHorizonScrollView(scrollview_container);
	        layout_container.setAdapter(adapter);
        	imageview_no_music.setVisibility(View.GONE);
        	imageview_no_music_meng.setVisibility(View.GONE);
        	}else{
        		if (SettingManager.getInstance()
                .getLanguageKind(mContext).equals("chinese")) {
            	imageview_no_music.setVisibility(View.VISIBLE);
            	imageview_no_music_meng.setVisibility(View.GONE);
        		}else{
            	imageview_no_music.setVisibility(View.GONE);
            	imageview_no_music_meng.setVisibility(View.VISIBLE);
        		}
        	}
	}
}
