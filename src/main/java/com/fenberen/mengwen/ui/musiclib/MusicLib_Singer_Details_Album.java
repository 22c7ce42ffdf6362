/*
 * Shows one singer's albums in a horizontal list inside a LinearLayout. The constructor inflates
 * the layout, finds its child views and calls initData, which shows the loading view and posts a
 * singer-album query through the application controller. The callback parses the singerAlbumList
 * array into SongForm items, fills the horizontal layout through an AlbumListAdapter, and opens
 * the album details screen when an item is tapped. On an empty list, a non-200 code, a JSON error
 * or a reported exception, the loader is hidden and one of two no-music images is shown, chosen by
 * the language setting.
 */
package com.fenberen.mengwen.ui.musiclib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmerex.imusic.service.SettingManager;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.ui.adapter.AlbumListAdapter;
import com.fenberen.mengwen.ui.adapter.AlbumListHorizontalLayout;
import com.fenberen.mengwen.ui.adapter.AlbumListHorizontalLayout.OnHorizontalItemClickListener;
import com.fenberen.mengwen.ui.controls.CustomHorizonScrollView;
import com.fenberen.mengwen.util.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌手详情页的专辑列表
 */
public class MusicLib_Singer_Details_Album extends LinearLayout {
	int resId = 0;
	private AlbumListAdapter adapter;
	public ArrayList<MySong> songList = new ArrayList<MySong>();
	/**
	 * Albums from the last successful response; the click listener indexes this same list, so item
	 * n of the adapter maps to entry n here.
	 */
	List<SongForm> list;
	int currentIndex = -1;
	int singerId = 0;
	private Context mContext;
    private CustomHorizonScrollView scrollview_container;
    private AlbumListHorizontalLayout layout_container;
    private LinearLayout loading_layout;
    private ImageView imageview_no_music;
    private ImageView imageview_no_music_meng;

	/**
	 * The findViewById calls must follow inflate, because they search this view's own inflated
	 * children, and initData needs those views to switch visibility.
	 */
	public MusicLib_Singer_Details_Album(Context context,int singerId) {
		super(context);
		this.mContext = context;
		this.singerId = singerId;
		LayoutInflater.from(context).inflate(R.layout.album_list_normal, this);
		this.scrollview_container = (CustomHorizonScrollView) this.findViewById(R.id.scrollview_container);
		this.layout_container = (AlbumListHorizontalLayout) this.findViewById(R.id.layout_container);
		this.loading_layout = (LinearLayout) this.findViewById(R.id.loading_layout);
		this.imageview_no_music = (ImageView) this.findViewById(R.id.imageview_no_music);
		this.imageview_no_music_meng = (ImageView) this.findViewById(R.id.imageview_no_music_meng);
		initData();
	}
	
	/**
	 * The request is asynchronous, so the loading view stays visible and the scroll view stays
	 * hidden until one of the two callbacks runs.
	 */
	private void initData(){
		loading_layout.setVisibility(View.VISIBLE);
		scrollview_container.setVisibility(View.GONE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("singerId", singerId + "");
		params.put("portal", Constants.PORTAL);
		params.put("channelId", "");
		ImusicApplication.getInstance().getController().querySingerAlbumById(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int what, int code, String json) {
				// Only HTTP 200 bodies are parsed; any other code is passed to onException so both
				// failure paths end in the same empty state.
				if(code == 200){
					try {
						// When isSuccessResult is false, the else branch hides the loader but
						// leaves the scroll view GONE.
						if(JsonParser.isSuccessResult(json)){
							JSONObject jsonObject = new JSONObject(json);
							JSONArray array = jsonObject.getJSONArray("singerAlbumList");
							list =  JsonParser.parseAlbumInfoList(array, 1);
							
							// The container is wired to its scroll view, adapter and click
							// listener only when at least one album was parsed.
							if(list != null && list.size() > 0){
				            	adapter = new AlbumListAdapter(mContext, list, true);
						        layout_container.setHorizonScrollView(scrollview_container);
						        layout_container.setAdapter(adapter);
								layout_container.setOnItemClickListener(new OnHorizontalItemClickListener() {
					        		@Override
					                public void onItemClickListener(int position) {
					        			// The position is used directly as an index into list, the
					        			// same list given to the adapter.
					        			SongForm data = list.get(position);
					        			if (data != null) {
					        				Intent i = new Intent();
                                            Bundle b = new Bundle();
                                            // The album goes into a Bundle under "album", and that
                                            // Bundle goes under "data"; the details activity has
                                            // to read both keys in that order.
                                            b.putSerializable("album", data);
					        				i.putExtra("data", b);
					        				i.setClass(mContext, MusicLib_Album_Details.class);
					        				mContext.startActivity(i);
										}
					                }
					            });
				            	imageview_no_music.setVisibility(View.GONE);
				            	imageview_no_music_meng.setVisibility(View.GONE);
				            	}else{
				            		// For an empty list, language "chinese" shows
				            		// imageview_no_music and any other value shows
				            		// imageview_no_music_meng, so exactly one placeholder is
				            		// visible.
				            		if (SettingManager.getInstance()
			                        .getLanguageKind(mContext).equals("chinese")) {
			                    	imageview_no_music.setVisibility(View.VISIBLE);
			                    	imageview_no_music_meng.setVisibility(View.GONE);
			                		}else{
			                    	imageview_no_music.setVisibility(View.GONE);
			                    	imageview_no_music_meng.setVisibility(View.VISIBLE);
			                		}
				            	}
							
					        	// Runs for both the empty and the non-empty list once
					        	// isSuccessResult passed, revealing the scroll view in either
					        	// case.
					        	loading_layout.setVisibility(View.GONE);
					    		scrollview_container.setVisibility(View.VISIBLE);
							}else{
			                	loading_layout.setVisibility(View.GONE);
			            		if (SettingManager.getInstance()
		                        .getLanguageKind(mContext).equals("chinese")) {
		                    	imageview_no_music.setVisibility(View.VISIBLE);
		                    	imageview_no_music_meng.setVisibility(View.GONE);
		                		}else{
		                    	imageview_no_music.setVisibility(View.GONE);
		                    	imageview_no_music_meng.setVisibility(View.VISIBLE);
		                		}
							}
								
						} catch (JSONException e) {
		                	// A malformed body or a missing singerAlbumList key lands here and
		                	// falls back to the same language-chosen placeholder.
		                	loading_layout.setVisibility(View.GONE);
		            		if (SettingManager.getInstance()
	                        .getLanguageKind(mContext).equals("chinese")) {
	                    	imageview_no_music.setVisibility(View.VISIBLE);
	                    	imageview_no_music_meng.setVisibility(View.GONE);
	                		}else{
	                    	imageview_no_music.setVisibility(View.GONE);
	                    	imageview_no_music_meng.setVisibility(View.VISIBLE);
	                		}
						}
				}else{
					// Passing null makes a non-200 code look like a network failure; onException
					// does not read the exception.
					onException(what, null);
				}
			}
			
			@Override
			public void onException(int what, Exception e) {
                	// Only the loader is hidden here; the scroll view keeps the GONE state set in
                	// initData.
                	loading_layout.setVisibility(View.GONE);
            		if (SettingManager.getInstance()
                    .getLanguageKind(mContext).equals("chinese")) {
                	imageview_no_music.setVisibility(View.VISIBLE);
                	imageview_no_music_meng.setVisibility(View.GONE);
            		}else{
                	imageview_no_music.setVisibility(View.GONE);
                	imageview_no_music_meng.setVisibility(View.VISIBLE);
            		}
			}
		});
	}
}
