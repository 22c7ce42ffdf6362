/*
 * Shows the song results for one search keyword as a horizontal list, and keeps the playing song
 * marked in it. The constructor inflates the layout, then sets up the handler, then the listeners,
 * then sends the search request. The response callback turns each result item into a PlayModel and
 * builds a PlayListAdapter over them. It toggles the loading layout, the results view and one of
 * two "no music" images, chosen by the language setting. When the player's current PlayModel
 * changes, the listener posts a message, and the handler asks the adapter to refresh the entry
 * matching the playing resID.
 */
package com.fenberen.mengwen.ui.search;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.SingerList;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.model.SearchSong;
import com.fenberen.mengwen.ui.adapter.MusicEvent;
import com.fenberen.mengwen.ui.adapter.PlayListAdapter;
import com.fenberen.mengwen.ui.adapter.PlayListHorizontalLayout;
import com.fenberen.mengwen.ui.controls.CustomHorizonScrollView;
import com.fenberen.mengwen.util.JsonParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search_Details_Song extends LinearLayout {
	/**
	 * Message code sent by the play-change listener and the only code the handler acts on.
	 */
	private static final int REFRESH_PLAYLIST = 14;
	int currentIndex = -1;
	private Context mContext;
	String keyword;	// 搜索关键词
	/**
	 * Stays null until a successful response has been parsed; the item click listener passes this
	 * same list to MusicEvent.
	 */
	private List<PlayModel> songList;
	private List<SingerList> list;
	private PlayListAdapter adapter;
	private TitleBar title;
	private CustomHorizonScrollView scrollview_container;
	private PlayListHorizontalLayout layout_container;
	private LinearLayout loading_layout;
	private ImageView imageview_no_music;
	private ImageView imageview_no_music_meng;

	private MusicPlayManager musicPlayManager;
	private MusicPlayManager.PlayModelChangeListener playModelChangeListener;
	private Handler mHandler;
	
	/**
	 * initHandler runs before initEvent, so mHandler exists before the play-change listener can
	 * post to it.
	 */
	public Search_Details_Song(Context context, String key) {
		super(context);
		mContext = context;
		keyword = key;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.play_list_normal, this);
		scrollview_container = (CustomHorizonScrollView) findViewById(R.id.scrollview_container);
		layout_container = (PlayListHorizontalLayout) findViewById(R.id.layout_container);
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		imageview_no_music = (ImageView) findViewById(R.id.imageview_no_music);
		imageview_no_music_meng = (ImageView) findViewById(R.id.imageview_no_music_meng);
		initHandler();
		initEvent();
		initData();
	}

	private void initData() {
		// Show the loading layout and hide the results until the request ends.
		loading_layout.setVisibility(View.VISIBLE);
		scrollview_container.setVisibility(View.GONE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		// The keyword is URL-encoded twice with the default charset: a space first becomes "+",
		// and the second pass turns that into "%2B".
		params.put("keyword", URLEncoder.encode(URLEncoder.encode(keyword)));
		params.put("type", "1");
		// Requests only the first page of at most 30 results.
		params.put("pageIndex", "1");
		params.put("pageSize", "30");
		params.put("isProductId", "1");
		
		ImusicApplication.getInstance().getController().searchSong(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				try {
					// Anything but HTTP 200 with a success result is thrown as a JSONException, so
					// the catch below shows the no-music image.
					if(code == 200 && JsonParser.isSuccessResult(content)) {
						
						System.out.println("~~~~~content~~~");
						// A missing or null result list also goes to the catch rather than showing
						// an empty list.
						if(new JSONObject(content).isNull("qryMusicItemList")){
							throw new JSONException("no qryMusicItemList");
						}else{
							JSONArray ansList = new JSONObject(content).getJSONArray("qryMusicItemList");
							songList = new ArrayList<PlayModel>();
							
							if (ansList != null) {
								for(int i = 0;i < ansList.length();i++){
									JSONObject json = new JSONObject(ansList.get(i).toString());
									SearchSong searchSong = new SearchSong();
									if(json.isNull("singer")){
									}else{
										// Html.fromHtml reduces HTML-formatted text to plain text,
										// e.g. "&amp;" becomes "&"; a null singer leaves the
										// singer unset.
										searchSong.setSinger(Html.fromHtml(json.getString("singer")).toString());
									}
									searchSong.setTitle(Html.fromHtml(json.getString("title")).toString());
									
									// Without a business music list, both ids become "-1" and
									// mdmcMusicId stays unset.
									if(json.isNull("cmsBizMusicList")){
										searchSong.setId("-1");
										searchSong.setMdmcId("-1");
									}
									else{
										JSONArray ansList1 = json.getJSONArray("cmsBizMusicList");
										if (ansList1 != null && ansList1.length() > 0) {
											// Only the first entry of the list supplies the ids.
											JSONObject jsonx = new JSONObject(ansList1.get(0).toString());
											searchSong.setId(jsonx.getString("contentId"));
											// An empty mdmcId or mdmcMusicId is replaced by "-1".
											searchSong.setMdmcId(jsonx.getString("mdmcId") != null && !"".equals(jsonx.getString("mdmcId"))
																	? jsonx.getString("mdmcId") : "-1");
											searchSong.setMdmcMusicId(jsonx.getString("mdmcMusicId") != null && !"".equals(jsonx.getString("mdmcMusicId"))
																	? jsonx.getString("mdmcMusicId") : "-1");
										}
									}
									
									searchSong.setHasHQ(json.optString("hasHQ"));
									System.out.println("===========contentId="+searchSong.getId()+""+searchSong.getMdmcId());
									PlayModel playModel = new PlayModel();
									// resID is set only when mdmcMusicId holds a value; a "-1"
									// from above gives resID -1, and an unset one leaves the field
									// at its default.
									if (searchSong!= null && searchSong.getMdmcMusicId()!= null 
											&& !searchSong.getMdmcMusicId().equals("") 
											&& !searchSong.getMdmcMusicId().equals("null"))
										playModel.resID=Long.parseLong(searchSong.getMdmcMusicId());
									playModel.type=1;
									playModel.contentId=searchSong.getId();	// ID
									playModel.hasHQ = searchSong.getHasHQ();
									playModel.musicName=searchSong.getTitle();	// 歌名
									playModel.songerName=searchSong.getSinger();	// 歌手
									playModel.musicType=0;
									playModel.isPlaying=false;
									playModel.coloringID = searchSong.getMdmcId();
									
									songList.add(playModel);
								}
							}
							// A non-empty list gets an adapter bound to the scroll view; an empty
							// one shows a no-music image instead.
							if(songList.size() > 0){
								adapter = new PlayListAdapter(mContext, songList, true, false, false, true, true);
								layout_container.setHorizonScrollView(scrollview_container);
								layout_container.setAdapter(adapter);
								imageview_no_music.setVisibility(View.GONE);
								imageview_no_music_meng.setVisibility(View.GONE);
							}else{
								// The "chinese" setting selects imageview_no_music; any other
								// language selects the _meng image.
								if (SettingManager.getInstance().getLanguageKind(mContext).equals("chinese")) {
									imageview_no_music.setVisibility(View.VISIBLE);
									imageview_no_music_meng.setVisibility(View.GONE);
								}else{
									imageview_no_music.setVisibility(View.GONE);
									imageview_no_music_meng.setVisibility(View.VISIBLE);
								}
							}
							// Loading is hidden and the results view is shown whether or not any
							// song was found.
							loading_layout.setVisibility(View.GONE);
							scrollview_container.setVisibility(View.VISIBLE);
						}
					} else {
						throw new JSONException("search failed: " + code);
					}
				} catch (JSONException e) {
					// Any JSONException, including the ones thrown above, hides the loading layout
					// but leaves the results view hidden.
					loading_layout.setVisibility(View.GONE);
					if (SettingManager.getInstance().getLanguageKind(mContext).equals("chinese")) {
						imageview_no_music.setVisibility(View.VISIBLE);
						imageview_no_music_meng.setVisibility(View.GONE);
					}else{
						imageview_no_music.setVisibility(View.GONE);
						imageview_no_music_meng.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onException(int what, Exception e) {
				// A failed request is handled the same way as a bad response.
				loading_layout.setVisibility(View.GONE);
				if (SettingManager.getInstance().getLanguageKind(mContext).equals("chinese")) {
					imageview_no_music.setVisibility(View.VISIBLE);
					imageview_no_music_meng.setVisibility(View.GONE);
				}else{
					imageview_no_music.setVisibility(View.GONE);
					imageview_no_music_meng.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void initEvent() {
		layout_container.setOnItemClickListener(new PlayListHorizontalLayout.OnHorizontalItemClickListener() {
			@Override
			public void onItemClickListener(int position, View v, CustomHorizonScrollView parentView) {
				// The tapped position and the whole result list go to MusicEvent, so playback can
				// move through the other results.
				MusicEvent.getInstance().PlayListModel(mContext, position, songList, true);
			}
		});
		
		musicPlayManager = MusicPlayManager.getInstance(mContext);
        playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {  
          @Override  
          public void playModelChange(PlayModel playModel) {
        	  // Posts a message instead of touching the adapter here, so the update runs on the
        	  // thread whose Looper the handler was created on.
        	  mHandler.sendEmptyMessage(REFRESH_PLAYLIST);
          }  
        };
        musicPlayManager.addPlayModelChangeListener(playModelChangeListener);
	}
	
	private void initHandler() {
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what==REFRESH_PLAYLIST) {
					// Skips the refresh when nothing is playing or no adapter was built, as with
					// an empty or failed search.
					if (musicPlayManager.getPlayModel()!=null
							&& adapter!=null) {
						long playingId = musicPlayManager.getPlayModel().resID;
						// The adapter locates the entry by resID, so results whose resID was never
						// set from an id cannot be matched this way.
						adapter.upDateSingleViewByModelResid(playingId);
					}
				}
			}
		};
	}
}
