/*
 * Activity for one singer: a header with name, picture and description, two tabs (songs and
 * albums) over a two-page vertical pager, and a play-all button. The singer arrives serialized in
 * the launching intent, and initData fills the header, attaches the pager adapter and requests up
 * to 50 songs into songList, which play-all uses. Tabs and pager stay in step because both tab
 * clicks and page swipes go through setMainTabSelected. Pager pages are built on first use and
 * kept in a soft-reference map, so they are rebuilt only after the runtime reclaims them.
 */
package com.fenberen.mengwen.ui.musiclib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.imagecache.ImageCacheManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.CricleNetworkImageView;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.SingerList;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.communication.response.QuerySingerSongResponse;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.ui.adapter.MusicEvent;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalPagerAdapter;
import com.fenberen.mengwen.ui.controls.VerticalTextView;
import com.fenberen.mengwen.ui.controls.VerticalViewPager;
import com.fenberen.mengwen.util.JsonParser;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class MusicLib_Singer_Details extends BaseActivity implements
		View.OnClickListener, VerticalViewPager.OnPageChangeListener {
	
	/**
	 * Set to this activity in onCreate, before any method that uses it runs.
	 */
	private Context mContext;
	/**
	 * PAGE_SONG and PAGE_ALBUM serve as pager positions, tab indices for setMainTabSelected, and
	 * keys into SingerDetailViewMaps.
	 */
	private static final int PAGE_SONG = 0;
	private static final int PAGE_ALBUM = 1;

	SingerList singer;
	/**
	 * Maps a pager position to its page view; the soft reference lets the runtime reclaim an
	 * off-screen page under memory pressure, after which instantiateItem builds it again.
	 */
	private HashMap<Integer, SoftReference<View>> SingerDetailViewMaps = new HashMap<Integer, SoftReference<View>>(); // 缓存用
	
	/**
	 * Replaced wholesale when the song request succeeds; until then it is empty, so an early tap
	 * on play-all shows the no-songs toast.
	 */
	public ArrayList<MySong> songList = new ArrayList<MySong>();

	SingerDetailsPagerAdapter adapter;
	CricleNetworkImageView circleImageView;
	ImageView imageview_share,imageview_playall;
	LinearLayout layout_text_desc,layout_song,layout_album;
	TextView textview_desc;
	VerticalTextView textview_musicCount, textview_albumCount;
	VerticalHorTextView textview_singer_title_name,textview_music_title_name,textview_album_title_name;
	VerticalTextView textview_singer_title_meng_name,textview_album_title_meng_name,textview_music_title_meng_name;
	VerticalViewPager viewPager;

	private TitleBar title;
	
	/**
	 * onCreate uses title right after super.onCreate returns, so this must have been called by
	 * then.
	 */
	@Override
	public void initTitleBar(TitleBar titleBar) {
        title = titleBar;
    }
	
	@Override
	protected void onDestroy() {
		// System.gc is only a hint to the runtime; it may clear the soft references held in
		// SingerDetailViewMaps.
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public boolean isShowTitleBar() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the layout must be set before initView looks up views, and views,
		// listeners and the adapter must all exist before setMainTabSelected colors the tabs and
		// moves the pager.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.musiclib_singer_details);
		
		mContext = this;
		title.showPlayingIcon();
		title.setTitle("", "", true);
		initView();
		initEvent();
		initData();
		setMainTabSelected(0);
	}

	private void initView() {
		circleImageView = (CricleNetworkImageView) findViewById(R.id.circleImageView);
		imageview_playall = (ImageView) findViewById(R.id.imageview_playall);

		layout_song = (LinearLayout) findViewById(R.id.layout_song);
		layout_album = (LinearLayout) findViewById(R.id.layout_album);

		textview_desc = (TextView) findViewById(R.id.textview_desc);
		textview_singer_title_name = (VerticalHorTextView) findViewById(R.id.textview_singer_title_name);
		textview_music_title_name = (VerticalHorTextView) findViewById(R.id.textview_music_title_name);
		textview_album_title_name = (VerticalHorTextView) findViewById(R.id.textview_album_title_name);
		
		textview_singer_title_meng_name = (VerticalTextView) findViewById(R.id.textview_singer_title_meng_name);
		textview_music_title_meng_name = (VerticalTextView) findViewById(R.id.textview_music_title_meng_name);
		textview_album_title_meng_name = (VerticalTextView) findViewById(R.id.textview_album_title_meng_name);

		textview_musicCount = (VerticalTextView) findViewById(R.id.textview_musicCount);
		textview_albumCount = (VerticalTextView) findViewById(R.id.textview_albumCount);
        
        textview_singer_title_meng_name.setTypeface(ImusicApplication.fontFace);
		textview_music_title_meng_name.setTypeface(ImusicApplication.fontFace);
		textview_album_title_meng_name.setTypeface(ImusicApplication.fontFace);
		
		textview_musicCount.setTypeface(ImusicApplication.fontFace);
		textview_albumCount.setTypeface(ImusicApplication.fontFace);

		viewPager = (VerticalViewPager) findViewById(R.id.verViewPager);

	}

	private void initEvent() {
		imageview_playall.setOnClickListener(this);
		layout_song.setOnClickListener(this);
		layout_album.setOnClickListener(this);
	}

	/**
	 * Requires the intent to carry a Bundle under "data" holding a SingerList under "singer"; the
	 * header is filled only when that singer is present.
	 */
	private void initData() {
		Bundle bundle = getIntent().getBundleExtra("data"); // 取出Bundle
		singer = (SingerList) bundle.getSerializable("singer");

		if (singer != null) {
			textview_singer_title_name.setText(singer.singerName);
			textview_singer_title_meng_name.setText(singer.singerName);
			textview_albumCount.setText("(" + singer.albumTotal + ")");
			textview_musicCount.setText("(" + singer.songTotal + ")");
			if (singer.imageUrl != null && !singer.imageUrl.equals("")) {
				ImageCacheManager.getInstance().setImageUrl(circleImageView,singer.imageUrl);
			}
			// Html.fromHtml turns markup in the description into styled text rather than showing
			// the tags.
			textview_desc.setText(Html.fromHtml(singer.singerDesc));
			
			textview_music_title_meng_name.setText("");
			textview_album_title_meng_name.setText("");
			
			// With "chinese", every title uses the horizontal-text view; otherwise the singer name
			// stays horizontal while both tab titles switch to the vertical views that use the app
			// font.
			if (SettingManager.getInstance().getLanguageKind(mContext).equals("chinese")) {
				textview_singer_title_name.setVisibility(View.VISIBLE);
				textview_music_title_name.setVisibility(View.VISIBLE);
				textview_album_title_name.setVisibility(View.VISIBLE);
				textview_singer_title_meng_name.setVisibility(View.GONE);
				textview_music_title_meng_name.setVisibility(View.GONE);
				textview_album_title_meng_name.setVisibility(View.GONE);
			}else{
				textview_singer_title_name.setVisibility(View.VISIBLE);
				textview_music_title_name.setVisibility(View.GONE);
				textview_album_title_name.setVisibility(View.GONE);
				textview_singer_title_meng_name.setVisibility(View.GONE);
				textview_music_title_meng_name.setVisibility(View.VISIBLE);
				textview_album_title_meng_name.setVisibility(View.VISIBLE);
			}
			
			// The counts are written above but hidden in both languages, so they only show if
			// something later makes them visible.
			textview_musicCount.setVisibility(View.GONE);
			textview_albumCount.setVisibility(View.GONE);
		}

		adapter = new SingerDetailsPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		
		initSongList();
	}
	
	/**
	 * A single request for page 1 with page size 50; later pages are never fetched here, so
	 * play-all works from this first batch only.
	 */
	private void initSongList() {
		Map<String,String> params = new HashMap<String, String>();
		params.put("singerId", singer.singerId + "");
		params.put("portal", Constants.PORTAL);
		params.put("pageIndex", "1");
		params.put("pageSize", "50");
	
		ImusicApplication.getInstance().getController()
				.querySingerById(params, new OnHttpPostListener() {
			
							@Override
							public void onHttpRespondContent(int what, int errorCode, String json) {
									if (errorCode == 200) {
										QuerySingerSongResponse rsp = new QuerySingerSongResponse();
										int ret = JsonParser.parseSigerSong(json,rsp);
										// Both a zero parser return and a "0000" code are needed;
										// any other outcome after a 200 shows an empty long toast,
										// and non-200 statuses are ignored.
										if (ret == 0 && rsp.code.equals("0000")) {
											songList = rsp.playList;
									}else{
										Toast.makeText(mContext, "", Toast.LENGTH_LONG).show();
									}
							
								}
							}
					
							// Failures are swallowed, leaving songList as it was (empty unless an
							// earlier response filled it).
							@Override
							public void onException(int requestId, Exception e) {
								
							}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_playall:// 播放当前
			// Playback always starts at index 0 of the whole list, and only after checking that
			// the first entry is not null.
			if (songList != null && songList.size() > 0) {
				MySong model = songList.get(0);
				if (model != null) {
					MusicEvent.getInstance().PlayMusic(mContext, 0, songList, true);
					AppUtils.showToast(mContext, "开始播放当前歌曲");
				}
			} else {
				AppUtils.showToast(mContext, "当前歌手没有歌曲");
			}
			break;
		case R.id.layout_song:
			setMainTabSelected(0);
			break;
		case R.id.layout_album:
			setMainTabSelected(1);
			break;
		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}
	
	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case PAGE_SONG:
			setMainTabSelected(PAGE_SONG);
			break;
		case PAGE_ALBUM:
			setMainTabSelected(PAGE_ALBUM);
			break;
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * First resets both tabs to the inactive background and text color, then highlights one and
	 * moves the pager with smooth scrolling. For example, pageIndex 1 paints layout_album with
	 * tab_current_bg_color, turns the album texts white and scrolls to page 1; any other value
	 * leaves both tabs inactive and the pager where it was.
	 */
	private void setMainTabSelected(int pageIndex) {
		layout_song.setBackgroundColor(getResources().getColor(R.color.tab_other_bg_color));
		layout_album.setBackgroundColor(getResources().getColor(R.color.tab_other_bg_color));

		textview_music_title_name.setTextColor(getResources().getColor(R.color.tab_current_bg_color));
		textview_music_title_meng_name.setTextColor(getResources().getColor(R.color.tab_current_bg_color));
		textview_musicCount.setTextColor(getResources().getColor(R.color.tab_current_bg_color));
		textview_album_title_name.setTextColor(getResources().getColor(R.color.tab_current_bg_color));
		textview_album_title_meng_name.setTextColor(getResources().getColor(R.color.tab_current_bg_color));
		textview_albumCount.setTextColor(getResources().getColor(R.color.tab_current_bg_color));
		
		switch (pageIndex) {
		case PAGE_SONG:
			layout_song.setBackgroundColor(getResources().getColor(R.color.tab_current_bg_color));
			textview_music_title_name.setTextColor(getResources().getColor(R.color.white));
			textview_music_title_meng_name.setTextColor(getResources().getColor(R.color.white));
			textview_musicCount.setTextColor(getResources().getColor(R.color.white));
			viewPager.setCurrentItem(PAGE_SONG, true);
			break;
		case PAGE_ALBUM:
			layout_album.setBackgroundColor(getResources().getColor(R.color.tab_current_bg_color));
			textview_album_title_name.setTextColor(getResources().getColor(R.color.white));
			textview_album_title_meng_name.setTextColor(getResources().getColor(R.color.white));
			textview_albumCount.setTextColor(getResources().getColor(R.color.white));
			viewPager.setCurrentItem(PAGE_ALBUM, true);
			break;
		}
	}

	class SingerDetailsPagerAdapter extends VerticalPagerAdapter {

		public String musickey = "MusicLib";

		@Override
		public int getCount() {
			// The page count is fixed at two, matching PAGE_SONG and PAGE_ALBUM.
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Reuses the cached page view if its soft reference still holds it, and otherwise builds a
		 * new songs or albums view for the singer's id and caches it. For example, the first visit
		 * to position 0 creates MusicLib_Singer_Details_Song, and later visits re-add that same
		 * instance until it is reclaimed.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			switch (position) {
			case PAGE_SONG:
				if (SingerDetailViewMaps.get(0) == null
						|| SingerDetailViewMaps.get(0).get() == null) {
					MusicLib_Singer_Details_Song songlist = new MusicLib_Singer_Details_Song(
							mContext, singer.singerId);
					SingerDetailViewMaps.put(0, new SoftReference<View>(songlist));
				}
				Constants.um_column_name = "";
				break;
			case PAGE_ALBUM:
				if (SingerDetailViewMaps.get(1) == null
						|| SingerDetailViewMaps.get(1).get() == null) {
					MusicLib_Singer_Details_Album albumlist = new MusicLib_Singer_Details_Album(
							mContext, singer.singerId);
					SingerDetailViewMaps.put(1, new SoftReference<View>(albumlist));
				}
				Constants.um_column_name = "";
				break;
			default:
				break;
			}
			// If the reference has been cleared, nothing is added and null is returned as the page
			// key.
			View v = SingerDetailViewMaps.get(position).get();
			if (v != null) {
				container.addView(v);
			}
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof View) {
				container.removeView((View) object);
			}
		}
	}
}
