/*
 * Shows one album: a header built from the SongForm passed in the intent and a horizontally
 * scrolling song list fetched by album id. onCreate runs initView, initEvent and initData in that
 * order, because the later two use the views the first looks up. initData fills the header and
 * calls initList, which requests the songs and, on success, replaces songList and binds it to the
 * horizontal layout. Tapping a song plays the list from that position and flies a note image from
 * the tapped item, while the play-all button plays from the first song. When the request fails or
 * returns no songs, the no-music image for the current language is shown.
 */
package com.fenberen.mengwen.ui.musiclib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.imagecache.ImageCacheManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.view.CricleNetworkImageView;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.ui.adapter.MusicEvent;
import com.fenberen.mengwen.ui.adapter.MusicLibraryListAdapter;
import com.fenberen.mengwen.ui.adapter.MusicLibraryListHorizontalLayout;
import com.fenberen.mengwen.ui.anim.PlayListAnimHelper;
import com.fenberen.mengwen.ui.controls.CustomHorizonScrollView;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;
import com.fenberen.mengwen.ui.controls.VerticalViewPager;
import com.fenberen.mengwen.util.JsonParser;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class MusicLib_Album_Details extends BaseActivity implements View.OnClickListener {
	/**
	 * Album passed in by the caller; when it is null the header stays empty and no request is
	 * made.
	 */
	SongForm album;
	private MusicLibraryListAdapter adapter;
	ImageView imageview_playall;
	ImageView imageview_share;
	TextView textview_desc;
	VerticalHorTextView textview_album_title_name;
	VerticalHorTextView textview_album_play_count;
	VerticalTextView textview_album_title_meng_name;
	VerticalTextView textview_album_meng_play_count;
	VerticalTextView textview_album_meng_number;
	CricleNetworkImageView circleImageView;
	VerticalViewPager viewPager;
	/**
	 * Album id sent to the server; it stays 0 until initData reads resid.
	 */
	int albumId = 0;
	/**
	 * Replaced as a whole by initList on a successful reply; both click paths read this field, so
	 * they use the server list once it has arrived.
	 */
	public ArrayList<MySong> songList = new ArrayList<MySong>();
	private MusicLibraryListHorizontalLayout layout_container;
	private LinearLayout loading_layout;
	private PlayListAnimHelper animHelper;
	private HashMap<Integer, SoftReference<View>> SingerDetailViewMaps = new HashMap<Integer, SoftReference<View>>();
	private Context mContext;
	private CustomHorizonScrollView scrollview_container;
	private ImageView imageview_no_music;
	private ImageView imageview_no_music_meng;
	private TitleBar title;
	@Override
	public void initTitleBar(TitleBar titleBar) {
		title = titleBar;
	}
	
	
	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}


	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.musiclib_album_details);
		animHelper = PlayListAnimHelper.getInstance();
		mContext = this;
		// title is assigned only in initTitleBar, so that must have run by this point or this line
		// throws NullPointerException.
		title.showPlayingIcon();
		title.setTitle("", "", true);
		 
		// Order matters: initEvent and initData dereference views that initView looks up.
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		circleImageView = (CricleNetworkImageView) findViewById(R.id.circleImageView);
		imageview_playall = (ImageView) findViewById(R.id.imageview_playall);
		textview_desc = (TextView) findViewById(R.id.textview_desc);
		textview_album_title_name = (VerticalHorTextView) findViewById(R.id.textview_album_title_name);
		textview_album_play_count = (VerticalHorTextView) findViewById(R.id.textview_album_play_count);
		textview_album_title_meng_name = (VerticalTextView) findViewById(R.id.textview_album_title_meng_name);
		textview_album_meng_play_count = (VerticalTextView) findViewById(R.id.textview_album_meng_play_count);
		textview_album_meng_number = (VerticalTextView) findViewById(R.id.textview_album_meng_number);
		//添加蒙古文字体
		textview_album_title_meng_name.setTypeface(ImusicApplication.fontFace);
		textview_album_meng_play_count.setTypeface(ImusicApplication.fontFace);
		scrollview_container = (CustomHorizonScrollView) findViewById(R.id.scrollview_container);
		layout_container = (MusicLibraryListHorizontalLayout) findViewById(R.id.layout_container);
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		imageview_no_music = (ImageView) findViewById(R.id.imageview_no_music);
		imageview_no_music_meng = (ImageView) findViewById(R.id.imageview_no_music_meng);
	}

	private void initEvent() {
		imageview_playall.setOnClickListener(this);
		layout_container.setOnItemClickListener(new MusicLibraryListHorizontalLayout.OnHorizontalItemClickListener() {

			@Override
			public void onItemClickListener(int position, View v, CustomHorizonScrollView parentView) {
				// The tap is dropped whenever EventHelper.isRubbish returns true for the
				// onItemClick key with a 1000 ms argument.
				if (EventHelper.isRubbish(mContext, "onItemClick", 1 * 1000)) {
					return;
				}
				// position indexes songList directly, so the layout's items must line up with that
				// list.
				MySong model = songList.get(position);
				if (model != null) {
					MusicEvent.getInstance().PlayMusic(mContext, position, songList, true);
					int[] start_location = new int[2];
					int scrollX = parentView.getScrollX();
					// Horizontal centre of the tapped item within the visible scroll area: right
					// 600, scroll 200 and width 160 give 600 - 200 - 80 = 320.
					int trueX = v.getRight() - scrollX - v.getWidth() / 2;
					start_location[0] = trueX;
					// The vertical start is the item's bottom edge divided by 1.5; a bottom of 300
					// gives 200.
					start_location[1] = (int) ((v.getBottom()) / 1.5);
					System.out.println(v.getRight() + "~~~" + scrollX + "~~~" + trueX);
					ImageView image_anim = new ImageView(mContext);
					image_anim.setImageResource(R.drawable.music_anim);
					// A fresh ImageView is created for each tap, so each animation has its own
					// view.
					animHelper.setAnim((Activity) mContext, image_anim, start_location);
				}
			}
		});

	}

	private void initData() {
		// Expects a bundle extra named data that holds a serializable album; a missing bundle
		// throws NullPointerException.
		album = (SongForm) getIntent().getBundleExtra("data").getSerializable("album");
		if (album != null) {
			albumId = album.resid;
			// 专辑名字
			textview_album_title_name.setText(album.songlistname);
			textview_album_title_meng_name.setText(album.songlistname);
			textview_album_meng_number.setText(album.listen_count+"");
			// The cover loads only for a non-empty URL.
			if (album.pic_url != null && !album.pic_url.equals("")) {
				ImageCacheManager.getInstance().setImageUrl(circleImageView, album.pic_url);

			}

			// 描述
			if (album.songlistdes != null) {
				textview_desc.setText(Html.fromHtml(album.songlistdes));
			} 
			// The horizontal name and count views are shown and the vertical ones hidden, whatever
			// language is set.
			textview_album_title_name.setVisibility(View.VISIBLE);
			textview_album_play_count.setVisibility(View.VISIBLE);
			textview_album_title_meng_name.setVisibility(View.GONE);
			textview_album_meng_play_count.setVisibility(View.GONE);
			
			//获取歌曲列表
			initList();
		}
	}
	
	
	private void initList() {
		// The loading panel replaces the list until the reply arrives.
		loading_layout.setVisibility(View.VISIBLE);
		scrollview_container.setVisibility(View.GONE);
		
        Map<String, String> params = new HashMap<String, String>();
        params.put("albumId", albumId+"");
        params.put("portal", Constants.PORTAL);
        params.put("channelId", "");
        ImusicApplication.getInstance().getController().queryAlbumDetailsById(params, new OnHttpPostListener() {
			
			@Override
			public void onException(int what, Exception e) {
				loading_layout.setVisibility(View.GONE);
				// The language setting picks between the two no-music images; any value other than
				// chinese shows the second one.
				if(SettingManager.getInstance().getLanguageKind(mContext).equals("chinese"))
				{
					imageview_no_music.setVisibility(View.VISIBLE);
					imageview_no_music_meng.setVisibility(View.GONE);
				}
				else
				{
					imageview_no_music.setVisibility(View.GONE);
					imageview_no_music_meng.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onHttpRespondContent(int what, int statusCode, String value) {
				try {
					// A non-200 status or an unsuccessful result returns here and leaves the views
					// as they are.
					if(statusCode != 200) {
						return;
					}
					
					if(!JsonParser.isSuccessResult(value)) {
						return;
					}
					
					JSONObject object = new JSONObject(value);
					JSONArray musicArray = object.getJSONArray("albumSongList");
					// Replaces the list field, so play-all and item taps use this parsed list from
					// now on.
					songList = (ArrayList<MySong>) JsonParser.parseAlbumSongList(musicArray);
					if(songList.size() > 0) {
						// The adapter and scroll view are wired only when songs exist; an empty
						// list goes to the no-music branch instead.
						adapter = new MusicLibraryListAdapter(mContext, songList, true,false,false,false, true);
						layout_container.setHorizonScrollView(scrollview_container);
						layout_container.setAdapter(mContext, adapter);
						imageview_no_music.setVisibility(View.GONE);
						imageview_no_music_meng.setVisibility(View.GONE);
					} else {
						if(SettingManager.getInstance().getLanguageKind(mContext).equals("chinese"))
						{
							imageview_no_music.setVisibility(View.VISIBLE);
							imageview_no_music_meng.setVisibility(View.GONE);
						}
						else
						{
							imageview_no_music.setVisibility(View.GONE);
							imageview_no_music_meng.setVisibility(View.VISIBLE);
						}
					}
					
					// Reached for both a filled and an empty list, so the scroll container becomes
					// visible in either case.
					loading_layout.setVisibility(View.GONE);
					scrollview_container.setVisibility(View.VISIBLE);
				} catch(JSONException e) {
					Toast.makeText(mContext, "", Toast.LENGTH_LONG).show();
				}
			}
		});
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_playall:// 播放全部按钮
			// The guard makes an empty or not yet loaded list show a message instead of starting
			// playback.
			if(songList != null && songList.size() > 0) {
				MySong model = songList.get(0);
				if (model != null) {
					// Starts playback at index 0 of the whole list.
					MusicEvent.getInstance().PlayMusic(mContext, 0, songList, true);
					AppUtils.showToast(mContext, "\u5f00\u59cb\u64ad\u653e\u5f53\u524d\u4e13\u8f91");
				}
			} else {
				AppUtils.showToast(mContext, "\u5f53\u524d\u4e13\u8f91\u627e\u4e0d\u5230\u6b4c\u66f2");
			}
			break;
		}
	}
}
