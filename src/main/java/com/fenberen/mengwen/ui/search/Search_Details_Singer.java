/*
 * Shows singers matching a keyword in a horizontal strip and opens a singer details screen when
 * one is tapped. As in the MV view, the owner calls freshView on the callback from
 * getCallBackSingerFresh. After 200 ms, the first such call runs initData, which asks the server
 * for up to 40 singers. The response listener turns each qrySingerItem entry into a SearchSong,
 * stores the list in singerList and hands it to an adapter on layout_container. Clicks, wired by
 * initEvent in the constructor, read singerList by index, so they depend on a list having been
 * loaded.
 */
package com.fenberen.mengwen.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmerex.imusic.service.SettingManager;
import com.telmerex.net.imusic.element.SingerList;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.model.SearchSong;
import com.fenberen.mengwen.ui.adapter.SearchSingerListAdapter;
import com.fenberen.mengwen.ui.adapter.SearchSingerListHorizontalLayout;
import com.fenberen.mengwen.ui.controls.CustomHorizonScrollView;
import com.fenberen.mengwen.ui.musiclib.MusicLib_Singer_Details;
import com.fenberen.mengwen.util.JsonParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索歌手
 */
public class Search_Details_Singer extends LinearLayout {
	private CustomHorizonScrollView scrollview_container;
	private SearchSingerListHorizontalLayout layout_container;
	int resId = 0;
	/**
	 * Null until the first response parses, and replaced on each later successful parse. The item
	 * click listener reads it by position.
	 */
	private List<SearchSong> singerList;
	private SearchSingerListAdapter adapter;
	private boolean isHasLoad = false;
	int currentIndex = -1;
	private Context mContext;
	String keyword;
	private LinearLayout loading_layout;
	private ImageView imageview_no_music;
	private ImageView imageview_no_music_meng;
	private Search_Details.CallBackSearchFresh mCallBackFresh;
	public Search_Details_Singer(Context context,String keyword) {
		super(context);
		mContext = context;
		this.keyword = keyword;
		LayoutInflater.from(context).inflate(R.layout.search_singer_list, this);
		scrollview_container = (CustomHorizonScrollView) findViewById(R.id.scrollview_container);
		layout_container = (SearchSingerListHorizontalLayout) findViewById(R.id.layout_container);
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		imageview_no_music = (ImageView) findViewById(R.id.imageview_no_music);
		imageview_no_music_meng = (ImageView) findViewById(R.id.imageview_no_music_meng);
		mCallBackFresh = new Search_Details.CallBackSearchFresh() {
			
			@Override
			public void freshView() {
				// Delayed by 200 ms on the caller's looper; isHasLoad makes only the first run
				// call initData.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (!isHasLoad) {
							initData();
							isHasLoad = true;
						}
					}
				}, 200);
			}
		};
		initEvent();
	}
	
	public Search_Details.CallBackSearchFresh getCallBackSingerFresh(){
		return mCallBackFresh;
	}
	private void initData() {
		loading_layout.setVisibility(View.VISIBLE);
		scrollview_container.setVisibility(View.GONE);
		Map<String, String> param = new HashMap<String, String>();
		param.put("portal", Constants.PORTAL);
		param.put("keyword", URLEncoder.encode(keyword));
		param.put("pageIndex", "1");
		// Always page 1 with 40 entries; this class never asks for another page.
		param.put("pageSize", "40");
		ImusicApplication.getInstance().getController()
				.searchSinger(param, new OnHttpPostListener() {
					@Override
					public void onHttpRespondContent(int what, int code,
							String content) {
						try {
							// The HTTP code is not checked. An unsuccessful result, or a missing
							// or null qrySingerItem, is shown as an empty result.
							if (!JsonParser.isSuccessResult(content)
									|| new JSONObject(content).isNull("qrySingerItem")) {
								throw new JSONException("no qrySingerItem");
							}
							// The response text is parsed again here; the earlier check only
							// proved that qrySingerItem is present and not null.
							JSONArray ansList = new JSONObject(content)
									.getJSONArray("qrySingerItem");
							singerList = new ArrayList<SearchSong>();
							for (int i = 0; i < ansList.length(); i++) {
								// Each entry is re-parsed from its string form. getString and
								// getInt throw JSONException on a missing field, so one bad entry
								// makes the whole search show as empty.
								JSONObject json = new JSONObject(ansList
										.get(i).toString());
								SearchSong ss = new SearchSong();
								ss.setId(json.getString("id"));
								// Html.fromHtml turns markup and entities in the name into plain
								// text, e.g. "A&amp;B" becomes "A&B".
								ss.setSinger(Html.fromHtml(
										json.getString("name")).toString());
								ss.setSingerPic(json
										.getString("singer_pic_href1"));
								ss.setLanguage(json.getString("language"));
								ss.setDesc(json.getString("singer_desc"));
								ss.setSumMusic(json.getInt("summusic"));
								ss.setSumAlbum(json.getInt("sumalbum"));
								singerList.add(ss);
							}
							if (singerList.size() > 0) {
								adapter = new SearchSingerListAdapter(mContext,singerList);
								// The scroll view is handed to the container before the adapter is
								// set.
								layout_container
										.setHorizonScrollView(scrollview_container);
								layout_container.setAdapter(adapter);
								loading_layout.setVisibility(View.GONE);
								scrollview_container.setVisibility(View.VISIBLE);
								imageview_no_music.setVisibility(View.GONE);
								imageview_no_music_meng.setVisibility(View.GONE);
							} else {
								loading_layout.setVisibility(View.GONE);
								if (SettingManager.getInstance().getLanguageKind(mContext).equals("chinese")) {
									imageview_no_music.setVisibility(View.VISIBLE);
									imageview_no_music_meng.setVisibility(View.GONE);
								} else {
									imageview_no_music.setVisibility(View.GONE);
									imageview_no_music_meng.setVisibility(View.VISIBLE);
								}
							}
						} catch (JSONException e) {
							// Parse failures and the thrown no-qrySingerItem case end here and
							// look the same as an empty result: the loading panel is hidden and
							// one language-specific no-result image is shown.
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
						// Request failures also show the no-result image, since this view has no
						// separate failure panel.
						loading_layout.setVisibility(View.GONE);
						if (SettingManager.getInstance().getLanguageKind(mContext).equals("chinese")) {
							imageview_no_music.setVisibility(View.VISIBLE);
							imageview_no_music_meng.setVisibility(View.GONE);
						} else {
							imageview_no_music.setVisibility(View.GONE);
							imageview_no_music_meng.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	private void initEvent() {
		layout_container
				.setOnItemClickListener(new SearchSingerListHorizontalLayout.OnHorizontalItemClickListener() {
					@Override
					public void onItemClickListener(int index) {
						// index is used directly as a position in singerList.
						SearchSong search = singerList.get(index);
						SingerList singer = new SingerList();
						if (search != null) {
							// Integer.parseInt throws NumberFormatException for an id that is not
							// a decimal integer. When search is null, the SingerList keeps its
							// default field values and is still sent.
							singer.singerId = Integer.parseInt(search.getId());
							singer.imageUrl = search.getSingerPic();
							singer.singerName = search.getSinger();
							singer.albumTotal = search.getSumAlbum();
							singer.languages = search.getLanguage();
							singer.singerDesc = search.getDesc();
							singer.songTotal = search.getSumMusic();
						}
						// The details screen receives a Bundle under the extra key "data", holding
						// the SingerList under "singer"; putSerializable requires SingerList to be
						// Serializable.
						Intent i = new Intent();
						Bundle b = new Bundle();
						b.putSerializable("singer", singer);
						i.putExtra("data", b);
						i.setClass(mContext, MusicLib_Singer_Details.class);
						mContext.startActivity(i);
					}
				});
	}
}
