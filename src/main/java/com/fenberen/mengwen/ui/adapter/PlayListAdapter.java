/*
 * Binds a list of PlayModel tracks to rows of the musiclist_normal_item layout, each showing a
 * cover image, a rank badge, Chinese or Mongolian song and singer names, and a hidden action bar
 * with favourite, download, ring and share buttons. Each getView call records the track's resID
 * against its position in modelsIdMap, and that position against a soft reference to the row's
 * holder in viewMap. upDateSingleViewByModelResid follows these two maps to recolour the
 * previously playing row and the new one without rebinding the list. The playing id starts as the
 * play manager's current model, and getView calls the highlight method for the row that matches
 * it. lastPosition and rlMoreCacheMap are shared by getView and setMoreClickLayout, so opening one
 * action bar hides the one opened before it.
 */
package com.fenberen.mengwen.ui.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.playerpage.PlayerAdapter;
import com.telmerex.imusic.imagecache.ImageCacheManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.CricleNetworkImageView;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;
import com.fenberen.mengwen.util.AnimaUtil;
import com.fenberen.mengwen.util.FavoriteUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayListAdapter extends BaseAdapter {

	private Context context;
	private boolean isMongol;
	private LayoutInflater layoutInflater;
	private List<PlayModel> data;
	/**
	 * Soft reference to the holder most recently bound in getView; the same reference is also
	 * stored in viewMap under that row's position.
	 */
	private SoftReference<PlayListHolder> sfViewHolder;
	/**
	 * These four flags are set once by the constructor and choose which parts of each row are
	 * shown: cover, rank badge, singer names and the "more" button.
	 */
	boolean isShowImage = true;
	boolean isShowRanking = true;
	boolean isShowSinger = true;
	boolean isShowMore = true;
	/**
	 * Position of the row whose action bar was toggled last. It starts at 0, so before any tap the
	 * cache lookup for it returns null.
	 */
	private int lastPosition;
	/**
	 * Maps a position to the layout_more view that was at that position when it was tapped, so the
	 * open bar can be found again and closed.
	 */
	private Map<Integer, View> rlMoreCacheMap = new HashMap<Integer, View>();
	/**
	 * Maps a track resID to the position where it was last bound. If two tracks share a resID, the
	 * later bind wins.
	 */
	private HashMap<Long, Integer> modelsIdMap = new HashMap<Long, Integer>();
	/**
	 * Maps a position to the holder last bound there. Because convert views are recycled, one
	 * holder can be stored under several positions at once.
	 */
	private HashMap<Integer, SoftReference<PlayListHolder>> viewMap = new HashMap<Integer, SoftReference<PlayListHolder>>();

	/**
	 * These accessors hand out the live maps rather than copies, so any change made by a caller
	 * affects how highlighting finds rows.
	 */
	public HashMap<Long, Integer> getModelsIdMap() {
		return modelsIdMap;
	}

	public HashMap<Integer, SoftReference<PlayListHolder>> getAllViews() {
		return viewMap;
	}

	public void updateAllViews(HashMap<Integer, SoftReference<PlayListHolder>> viewMap) {
		this.viewMap = viewMap;
	}

	private PlayerAdapter.AdapterType adapterType = PlayerAdapter.AdapterType.LISTEN_HISTORY;

	private int currentIndex = -1;

	/**
	 * Id of the track to highlight. It starts at 0 and is replaced in the constructor and on every
	 * call to upDateSingleViewByModelResid.
	 */
	private Long playingResId = 0L;

	/**
	 * -1 means no row has been highlighted yet, so there is nothing to reset.
	 */
	private Long oldModelResId = Long.valueOf(-1);
	/**
	 * When true, the Chinese names are shown whatever the language setting is.
	 */
	boolean isQuku;
	public PlayListAdapter(Context context, List<PlayModel> data,
						   boolean isQuku, boolean isShowImage, boolean isShowRanking,
						   boolean isShowSinger, boolean isShowMore) {
		this.context = context;
		this.data = data;
		this.isQuku = isQuku;
		this.isShowImage = isShowImage;
		this.isShowRanking = isShowRanking;
		this.isShowSinger = isShowSinger;
		this.isShowMore = isShowMore;
		// Reads the currently playing model so its row is highlighted on the first bind; if
		// nothing is playing, playingResId stays 0.
		if (MusicPlayManager.getInstance(context).getPlayModel() != null) {
			playingResId = MusicPlayManager.getInstance(context).getPlayModel().resID;
		}
	}

	/* 高亮显示 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void upDateSingleViewByModelResid(long newId) {
		// Stored first so that later getView calls highlight the row even if it has not been bound
		// yet and modelsIdMap has no entry for it.
		playingResId = newId;

		// 先取消上一个高亮
		if (oldModelResId.longValue() != -1L && modelsIdMap.get(oldModelResId) != null) {
			// The old row's holder is found by following resID to position, then position to
			// holder.
			int oldViewMapKey = modelsIdMap.get(oldModelResId);
			// Wrapping the referent in a new SoftReference and calling get at once returns the
			// same holder that viewMap's reference holds.
			PlayListHolder oldViewHolder = new SoftReference<PlayListHolder>(viewMap.get(oldViewMapKey).get()).get();
			oldViewHolder.textview_singer_name.setTextColor(context.getResources().getColor(R.color.music_name_normal_color));//演唱者名
			oldViewHolder.textview_song_name.setTextColor(context.getResources().getColor(R.color.music_name_normal_color));//音乐名
			oldViewHolder.textview_singer_meng_name.setTextColor(context.getResources().getColor(R.color.music_name_normal_color));//蒙文演唱者名
			oldViewHolder.textview_music_meng_name.setTextColor(context.getResources().getColor(R.color.music_name_normal_color));//蒙文音乐名
		}

		// 高亮新的view
		if (modelsIdMap.get(newId) != null) {
			int newViewMapKey = modelsIdMap.get(newId);
			PlayListHolder newViewHolder = new SoftReference<PlayListHolder>(viewMap.get(newViewMapKey).get()).get();
			newViewHolder.textview_singer_name.setTextColor(context.getResources().getColor(R.color.text_hightlight_lrc_color));//演唱者名
			newViewHolder.textview_song_name.setTextColor(context.getResources().getColor(R.color.text_hightlight_lrc_color));//音乐名
			newViewHolder.textview_singer_meng_name.setTextColor(context.getResources().getColor(R.color.text_hightlight_lrc_color));//蒙文演唱者名
			newViewHolder.textview_music_meng_name.setTextColor(context.getResources().getColor(R.color.text_hightlight_lrc_color));//蒙文音乐名
			oldModelResId = newId;
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids change whenever the data list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PlayListHolder holder;
		// A new row is inflated and its holder stored as the tag; a recycled row reuses the holder
		// from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.musiclist_normal_item, null);
			holder = new PlayListHolder();
			getMusicListHolder(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (PlayListHolder) convertView.getTag();
		}

		final PlayModel info = data.get(position);

		// Both maps are filled only here, so highlight lookups reach only rows that have been
		// bound at least once.
		modelsIdMap.put(info.resID, position);

		sfViewHolder = new SoftReference<PlayListHolder>(holder);
		viewMap.put(position, sfViewHolder);

		if (isShowImage) {
			if (info.picInfos != null && info.picInfos.size() > 0) {
				ImageCacheManager.getInstance().setImageUrl(
						holder.circleImageView,
						info.picInfos.get(0));
			} else {
				holder.circleImageView.setImageUrl(null, null);
				holder.circleImageView.setBackgroundResource(R.drawable.default_list_img_bg);
			}
		} else {
			holder.circleImageView.setVisibility(View.GONE);

			// With the image hidden, the logo area gets wrap-content params, a bottom margin of 40
			// and centred gravity.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 0, 40);
			lp.gravity = Gravity.CENTER;
			holder.layout_logo.setLayoutParams(lp);
		}
		if (isShowRanking) {
			holder.layout_ranking_num.setVisibility(View.VISIBLE);
			// The top three positions get their own badge shapes; all later positions share one.
			// For example, position 0 gives shape1 with "1", and position 7 gives shape4 with "8".
			switch (position) {
				case 0:
					holder.layout_ranking_num.setBackgroundResource(R.drawable.ranking_layoutshape1);
					holder.textview_ranking_num.setText("" + 1);
					break;
				case 1:
					holder.layout_ranking_num.setBackgroundResource(R.drawable.ranking_layoutshape2);
					holder.textview_ranking_num.setText("" + 2);
					break;
				case 2:
					holder.layout_ranking_num.setBackgroundResource(R.drawable.ranking_layoutshape3);
					holder.textview_ranking_num.setText("" + 3);
					break;
				default:
					holder.layout_ranking_num.setBackgroundResource(R.drawable.ranking_layoutshape4);
					holder.textview_ranking_num.setText("" + (position + 1));
					break;
			}
		}else{
			holder.layout_ranking_num.setVisibility(View.GONE);
		}

		holder.textview_song_name.setText(info.musicName);// 此处音乐名指中文名称
		holder.textview_singer_name.setText(info.songerName);// 此处演唱者名指中文名称
		holder.textview_music_meng_name.setText(info.mengName);// 蒙文音乐名
		holder.textview_singer_meng_name.setText(info.mengSinger);// 蒙文演唱者名

		// Only the playing row is highlighted here. Other rows are reset to the normal colour.
		if (info.resID == playingResId) {
			// modelsIdMap and viewMap were just pointed at this position and holder, so this call
			// first resets the previous playing row and then colours this one.
			upDateSingleViewByModelResid(info.resID);
		} else {
			holder.textview_singer_name.setTextColor(context.getResources().getColor(R.color.music_name_normal_color));
			holder.textview_song_name.setTextColor(context.getResources().getColor(R.color.music_name_normal_color));
			holder.textview_singer_meng_name.setTextColor(context.getResources().getColor(R.color.music_name_normal_color));
			holder.textview_music_meng_name.setTextColor(context.getResources().getColor(R.color.music_name_normal_color));
		}

		if (isShowSinger) {
			holder.textview_singer_name.setVisibility(View.VISIBLE);// 此处演唱者名指中文名称
			holder.textview_singer_meng_name.setVisibility(View.VISIBLE);
		} else {
			holder.textview_singer_name.setVisibility(View.GONE);// 此处演唱者名指中文名称
			holder.textview_singer_meng_name.setVisibility(View.GONE);
		}
		// A recycled row hides its action bar unless this is the last toggled position and the
		// cached bar is this holder's own bar. For example, if row 3's bar is open and row 3
		// rebinds with the same view, the bar stays as it was; with a different view it is hidden.
		if (position != lastPosition || rlMoreCacheMap.get(lastPosition) != holder.layout_more) {
			holder.layout_more.setVisibility(View.INVISIBLE);
		}
		if(isShowMore){
			holder.imageview_more.setVisibility(View.VISIBLE);
		}else{
			holder.imageview_more.setVisibility(View.GONE);
		}

		// The favourite icon shows the FavoriteUtil state at bind time; the click handler below
		// updates it later.
		if (!FavoriteUtil.isCollectSong(info.resID)) {
			holder.imageview_fav.setImageResource(R.drawable.fav_normal);
		} else {
			holder.imageview_fav.setImageResource(R.drawable.fav_active);
		}

		// These visibility settings run after the isShowSinger block, so they override its
		// choices. In Mongolian mode the Chinese names are shown when both singer strings are
		// equal, and TextUtils.equals also counts two nulls as equal.
		if (SettingManager.getInstance().getLanguageKind(context).equals("chinese")) {//中文环境
			holder.textview_song_name.setVisibility(View.VISIBLE);
			holder.textview_singer_name.setVisibility(View.VISIBLE);
			holder.textview_music_meng_name.setVisibility(View.GONE);
			holder.textview_singer_meng_name.setVisibility(View.GONE);
		} else {//蒙文
			if (TextUtils.equals(info.songerName, info.mengSinger)) {//蒙文歌手与中文歌手相同
				holder.textview_song_name.setVisibility(View.VISIBLE);
				holder.textview_singer_name.setVisibility(View.VISIBLE);
				holder.textview_music_meng_name.setVisibility(View.GONE);
				holder.textview_singer_meng_name.setVisibility(View.GONE);
			} else {
				holder.textview_song_name.setVisibility(View.GONE);
				holder.textview_singer_name.setVisibility(View.GONE);
				holder.textview_music_meng_name.setVisibility(View.VISIBLE);
				holder.textview_singer_meng_name.setVisibility(View.VISIBLE);
			}
		}
		// Applied last, so it overrides both the language branch and isShowSinger.
		if(isQuku)
		{
			holder.textview_song_name.setVisibility(View.VISIBLE);
			holder.textview_singer_name.setVisibility(View.VISIBLE);
			holder.textview_music_meng_name.setVisibility(View.GONE);
			holder.textview_singer_meng_name.setVisibility(View.GONE);
		}
		// Listeners are set again on every bind because the reused holder now belongs to a
		// different track and position.
		initEvent(info,holder,position);
		return convertView;
	}

	/**
	 * Attaches the row's button handlers. Each one captures this bind's track, holder and
	 * position.
	 */
	private void initEvent(final PlayModel info,final PlayListHolder holder,final int position) {

		holder.imageview_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMoreClickLayout(holder, position);
			}
		});

		holder.imageview_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isDown = MusicEvent.getInstance().download(context,info);
				// The download icon is switched to active only when download reports success.
				if(isDown)  holder.imageview_down.setImageResource(R.drawable.down_active);
			}
		});
		holder.imageview_fav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!FavoriteUtil.isCollectSong(info.resID)) {
					// The context is cast to Activity here, so the adapter must be built with an
					// Activity for favouriting to work. The icon flips only in the success
					// callback.
					FavoriteUtil.favoriteSong((Activity) context, info, new FavoriteUtil.ResultListener() {
						@Override
						public void onSuccess() {
							AppUtils.showToast(context, "成功添加到我的喜欢");
							holder.imageview_fav.setImageResource(R.drawable.fav_active);
						}

						@Override
						public void onFail(String text) {
							AppUtils.showToast(context, text);
						}
					});
				} else {
					FavoriteUtil.deleteFavoriteSong((Activity) context, info, new FavoriteUtil.ResultListener() {
						@Override
						public void onSuccess() {
							AppUtils.showToast(context, "成功取消我的喜欢");
							holder.imageview_fav.setImageResource(R.drawable.fav_normal);
						}
						@Override
						public void onFail(String text) {
							AppUtils.showToast(context, text);
						}

					});
				}
			}
		});
		holder.imageview_coloring.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicEvent.getInstance().buyColorRing(context,null,info);
			}
		});
		holder.imageview_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A resID of 0 or a missing contentId is treated as a local track: a toast is
				// shown and sharing stops.
				if(info.resID == 0 || info.contentId==null){
					AppUtils.showToast(context,"亲，本地音乐无法分享。");
					return;
				}
				MySong mySong = MusicEvent.getInstance().changeToSong(info);
				MusicEvent.getInstance().ShowShare(context, info, mySong);
			}
		});
	}

	// 切换"更多"操作栏的显示，同时收起上一次展开的那一个
	private void setMoreClickLayout(PlayListHolder holder, int position) {
		// There are three cases. With no cached bar, this bar opens. If another row's bar is
		// cached, that bar is hidden if it was visible and this one opens. If the cached bar is
		// this one, it toggles.
		if (rlMoreCacheMap.get(lastPosition) != null) {

			if (rlMoreCacheMap.get(lastPosition) != holder.layout_more) {
				if (rlMoreCacheMap.get(lastPosition).getVisibility() == View.VISIBLE) {
					rlMoreCacheMap.get(lastPosition).setVisibility(View.INVISIBLE);
					rlMoreCacheMap.get(lastPosition).startAnimation(AnimaUtil.getInstance().getForgHidden());
				}
				holder.layout_more.setVisibility(View.VISIBLE);
				holder.layout_more.startAnimation(AnimaUtil.getInstance().getForgShown());
			} else {
				if (holder.layout_more.getVisibility() == View.VISIBLE) {
					rlMoreCacheMap.get(lastPosition).setVisibility(View.INVISIBLE);
					rlMoreCacheMap.get(lastPosition).startAnimation(AnimaUtil.getInstance().getForgHidden());
				} else {
					holder.layout_more.setVisibility(View.VISIBLE);
					holder.layout_more.startAnimation(AnimaUtil.getInstance().getForgShown());
				}
			}
		} else {
			holder.layout_more.setVisibility(View.VISIBLE);
			holder.layout_more.startAnimation(AnimaUtil.getInstance().getForgShown());
		}
		// Remembered so the next tap, and getView, can tell which bar was opened last.
		lastPosition = position;
		rlMoreCacheMap.put(position, holder.layout_more);
	}

	/**
	 * Looks up each row widget once per inflated view. The two Mongolian text views get the
	 * application's font.
	 */
	void getMusicListHolder(View view, PlayListHolder holder) {
		holder.circleImageView = (CricleNetworkImageView) view.findViewById(R.id.circleImageView);
		holder.layout_logo = (RelativeLayout) view.findViewById(R.id.layout_logo);
		holder.layout_content = (LinearLayout) view.findViewById(R.id.layout_content);
		holder.layout_ranking_num = (LinearLayout) view.findViewById(R.id.layout_ranking_num);
		holder.layout_text = (LinearLayout) view.findViewById(R.id.layout_text);
		holder.layout_more = (RelativeLayout) view.findViewById(R.id.layout_more);
		holder.textview_ranking_num = (TextView) view.findViewById(R.id.textview_ranking_num);
		holder.textview_song_name = (VerticalHorTextView) view.findViewById(R.id.textview_song_name);
		holder.textview_singer_name = (VerticalHorTextView) view.findViewById(R.id.textview_singer_name);
		holder.textview_music_meng_name = (VerticalTextView) view.findViewById(R.id.textview_music_meng_name);
		holder.textview_singer_meng_name = (VerticalTextView) view.findViewById(R.id.textview_singer_meng_name);
		holder.textview_music_meng_name.setTypeface(ImusicApplication.fontFace);
		holder.textview_singer_meng_name.setTypeface(ImusicApplication.fontFace);
		holder.imageview_more = (ImageView) view.findViewById(R.id.imageview_more);
		holder.imageview_fav = (ImageView) view.findViewById(R.id.imageview_fav);
		holder.imageview_down = (ImageView) view.findViewById(R.id.imageview_down);
		holder.imageview_coloring = (ImageView) view.findViewById(R.id.imageview_coloring);
		holder.imageview_share = (ImageView) view.findViewById(R.id.imageview_share);
		holder.line_right = view.findViewById(R.id.line_right);
	}

	/**
	 * Caches a row's widgets. It is stored as the row view's tag and reused when the view is
	 * recycled.
	 */
	class PlayListHolder {
		ImageView imageview_fav;
		ImageView imageview_coloring;
		ImageView imageview_down;
		CricleNetworkImageView circleImageView;
		RelativeLayout layout_logo;
		LinearLayout layout_ranking_num;
		LinearLayout layout_content;
		LinearLayout layout_text;
		RelativeLayout layout_more;
		TextView textview_ranking_num;
		ImageView imageview_more;
		VerticalTextView textview_singer_meng_name;
		VerticalHorTextView textview_singer_name;
		VerticalTextView textview_music_meng_name;
		VerticalHorTextView textview_song_name;
		ImageView imageview_share;
		View line_right;
	}

}
