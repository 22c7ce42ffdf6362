/*
 * Binds a list of MySong entries to rows inflated from musiclist_normal_item, and keeps track of
 * which row shows the song that is playing so that row can be recoloured. Each getView call fills
 * a MusicListHolder and records two lookups: song resId to position in modelsIdMap, and position
 * to a soft reference to the holder in viewMap. upDateSingleViewByModelResid uses both maps to
 * find the rows to recolour, and oldModelResId remembers the row highlighted last. Constructor
 * flags choose which parts of a row appear. The language setting picks between the
 * song_name/singer_name views and the meng views, and quku mode overrides that choice. The row
 * buttons go to MusicEvent and FavoriteUtil, and setMoreClickLayout keeps at most one "more" panel
 * open by tracking lastPosition.
 */
package com.fenberen.mengwen.ui.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.fenberen.mengwen.util.FavoriteUtil.ResultListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MusicLibraryListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MySong> data;

	boolean isShowImage = true;
	boolean isShowRanking = true;
	boolean isShowSinger = true;
	boolean isShowMore = true;
	/**
	 * Holder bound most recently by getView, kept only through a soft reference.
	 */
	private SoftReference<MusicListHolder> sfViewHolder;
	private LayoutInflater layoutInflater;
	boolean isQuku = false;
	/**
	 * Position to "more" panel, filled by setMoreClickLayout so it can close the panel that was
	 * opened before.
	 */
	private Map<Integer, View> rlMoreCacheMap = new HashMap<Integer, View>();
	/**
	 * Position whose "more" panel was toggled last. It starts at 0 before any click.
	 */
	private int lastPosition;
	/**
	 * Song resId to the position it was last bound at. A resId bound at two positions keeps the
	 * later one.
	 */
	private HashMap<Long, Integer> modelsIdMap = new HashMap<Long, Integer>();
	/**
	 * Position to the holder last bound at that position, read by upDateSingleViewByModelResid.
	 */
	private HashMap<Integer, SoftReference<MusicListHolder>> viewMap = new HashMap<Integer, SoftReference<MusicListHolder>>();
	private int currentIndex = -1;

	/**
	 * resID of the current play model. It stays 0 while MusicPlayManager has no play model.
	 */
	private Long playingResId = 0l;
	/**
	 * resId whose row is highlighted now. -1 means no row has been highlighted yet.
	 */
	private Long oldModelResId = -1l;

	/**
	 * Returns the live map, which getView keeps writing to.
	 */
	public HashMap<Long, Integer> getModelsIdMap() {
		return modelsIdMap;
	}

	public HashMap<Integer, SoftReference<MusicListHolder>> getAllViews() {
		return viewMap;
	}

	/**
	 * Replaces the position-to-holder map that later highlight lookups read.
	 */
	public void updateAllViews(HashMap<Integer, SoftReference<MusicListHolder>> viewMap) {
		this.viewMap = viewMap;
	}

	/**
	 * Resets the text colour of the previously highlighted row and highlights the row of the given song.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void upDateSingleViewByModelResid(long newId){
		// The Long is unboxed and compared numerically, so the reset is skipped until one
		// highlight has succeeded.
		if (oldModelResId != -1) {
			if (modelsIdMap.get(oldModelResId) != null) {
				int oldViewMapKey = modelsIdMap.get(oldModelResId);
				// Wraps the holder that getView last stored for that position.
				SoftReference<MusicListHolder> oldViewHolder = new SoftReference<MusicLibraryListAdapter.MusicListHolder>(viewMap.get(oldViewMapKey).get());
				oldViewHolder.get().textview_singer_name.setTextColor(context.getResources().getColor(R.color.music_name_normal_color));
				oldViewHolder.get().textview_song_name.setTextColor(context.getResources().getColor(R.color.music_name_normal_color));
				oldViewHolder.get().textview_singer_meng_name.setTextColor(context.getResources().getColor(R.color.music_name_normal_color));
				oldViewHolder.get().textview_music_meng_name.setTextColor(context.getResources().getColor(R.color.music_name_normal_color));
			}
		}

		// If the song has never been bound to a row, nothing is highlighted and oldModelResId
		// keeps its previous value. Example: resId 42 bound at position 3 gives modelsIdMap{42→3}.
		// Calling with 42 colours holder 3 and stores 42, and a later call with 57 first resets
		// holder 3.
		if (modelsIdMap.get(newId) != null) {
			int newViewMapKey = modelsIdMap.get(newId);
			SoftReference<MusicListHolder> newViewHolder = new SoftReference<MusicLibraryListAdapter.MusicListHolder>(viewMap.get(newViewMapKey).get());
			newViewHolder.get().textview_singer_name.setTextColor(context.getResources().getColor(R.color.text_hightlight_lrc_color));
			newViewHolder.get().textview_song_name.setTextColor(context.getResources().getColor(R.color.text_hightlight_lrc_color));
			newViewHolder.get().textview_singer_meng_name.setTextColor(context.getResources().getColor(R.color.text_hightlight_lrc_color));
			newViewHolder.get().textview_music_meng_name.setTextColor(context.getResources().getColor(R.color.text_hightlight_lrc_color));
			oldModelResId = newId;
		}
	}
	public MusicLibraryListAdapter(Context context, ArrayList<MySong> data, boolean isquku, boolean isShowImage, boolean isShowRanking, boolean isShowSinger,
			boolean isShowMore) {
		this.context = context;
		this.data = data;
		this.isQuku = isquku;
		this.isShowImage = isShowImage;
		this.isShowRanking = isShowRanking;
		this.isShowSinger = isShowSinger;
		this.isShowMore = isShowMore;
		// Seeds the playing id so the first bind can already highlight the current song.
		if(MusicPlayManager.getInstance(context).getPlayModel()!= null){
			playingResId = MusicPlayManager.getInstance(context).getPlayModel().resID;
		}
	}

	public int getCount() {
		return data == null ? 0 : data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * The row position doubles as the item id.
	 */
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		MusicListHolder holder;
		// New rows are inflated with no parent and get a fresh holder stored as the tag. Recycled
		// rows reuse the holder already in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.musiclist_normal_item, null);
			holder = new MusicListHolder();
			getMusicListHolder(convertView, holder);

			convertView.setTag(holder);

		} else {
			holder = (MusicListHolder) convertView.getTag();
		}

		final MySong info = data.get(position);

		// Both maps are written on every bind, so they always point at the latest binding of each
		// song and position.
		modelsIdMap.put(info.resId, position);

		sfViewHolder = new SoftReference<MusicLibraryListAdapter.MusicListHolder>(holder);

		viewMap.put(position, sfViewHolder);
		if (isShowImage) {
			if (info.pic_url != null && !info.pic_url.equals("")) {
				ImageCacheManager.getInstance().setImageUrl(holder.circleImageView, info.pic_url);
			} else {
				// Clears any url left over from a recycled row before the default background is
				// shown.
				holder.circleImageView.setImageUrl(null, null);
				holder.circleImageView.setBackgroundResource(R.drawable.default_list_img_bg);
			}
		} else {
			holder.circleImageView.setVisibility(View.GONE);
			// Replaces the logo's layout params: wrap content, centred, with a 40-pixel bottom
			// margin.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 0, 40);
			lp.gravity = Gravity.CENTER;
			holder.layout_logo.setLayoutParams(lp);
		}
		if (isShowRanking) {
			holder.layout_ranking_num.setVisibility(View.VISIBLE);
			// Positions 0 to 2 get their own badge shapes and show 1 to 3. Other positions show
			// position + 1, so position 9 shows "10".
			switch (position) {
			case 0:
				holder.layout_ranking_num.setBackgroundResource(R.drawable.ranking_layoutshape1);
				holder.textview_ranking_num.setText("1");
				break;
			case 1:
				holder.layout_ranking_num.setBackgroundResource(R.drawable.ranking_layoutshape2);
				holder.textview_ranking_num.setText("2");
				break;
			case 2:
				holder.layout_ranking_num.setBackgroundResource(R.drawable.ranking_layoutshape3);
				holder.textview_ranking_num.setText("3");
				break;

			default:
				holder.layout_ranking_num.setBackgroundResource(R.drawable.ranking_layoutshape4);
				holder.textview_ranking_num.setText(new StringBuilder(String.valueOf((position + 1))).toString());
				break;
			}
		} else {
			holder.layout_ranking_num.setVisibility(View.GONE);
		}

		holder.textview_song_name.setText(info.song_name);
		holder.textview_singer_name.setText(info.singer_name);
		holder.textview_music_meng_name.setText(info.song_meng_name);
		holder.textview_singer_meng_name.setText(info.singer_meng_name);
		// Read again on every bind, so the highlight follows the song that is playing now.
		if(MusicPlayManager.getInstance(context).getPlayModel()!= null){
			playingResId = MusicPlayManager.getInstance(context).getPlayModel().resID;
		}
		// The playing row is coloured through upDateSingleViewByModelResid, which also resets the
		// row highlighted before it. Other rows are reset explicitly, because a recycled view may
		// still carry the highlight colour.
		if(info.resId == playingResId){
			upDateSingleViewByModelResid(info.resId);
		} else {
			holder.textview_singer_name.setTextColor(context.getResources().getColor(R.color.music_name_normal_color));
			holder.textview_song_name.setTextColor(context.getResources().getColor(R.color.music_name_normal_color));
			holder.textview_singer_meng_name.setTextColor(context.getResources().getColor(R.color.music_name_normal_color));
			holder.textview_music_meng_name.setTextColor(context.getResources().getColor(R.color.music_name_normal_color));
		}
		// Hides a "more" panel left visible on a recycled view, unless this is the row whose panel
		// was toggled last.
		if (position != lastPosition && holder.layout_more.getVisibility() == View.VISIBLE) {
			holder.layout_more.setVisibility(View.INVISIBLE);
		}

		if (isShowSinger) {
			holder.textview_singer_name.setVisibility(View.VISIBLE);
			holder.textview_singer_meng_name.setVisibility(View.VISIBLE);
		} else {
			holder.textview_singer_name.setVisibility(View.GONE);
			holder.textview_singer_meng_name.setVisibility(View.GONE);
		}

		if (isShowMore) {
			holder.imageview_share.setVisibility(View.VISIBLE);
		} else {
			holder.imageview_share.setVisibility(View.GONE);
		}
		// The favourite icon is taken from FavoriteUtil's stored state on each bind.
		if (!FavoriteUtil.isCollectSong(info.resId)) {
			holder.imageview_fav.setImageResource(R.drawable.fav_normal);
		} else {
			holder.imageview_fav.setImageResource(R.drawable.fav_active);
		}

		// The "chinese" setting shows song_name/singer_name. Any other value shows the meng views.
		// This block sets all four visibilities, so it settles what the singer flag block above
		// set.
		if (SettingManager.getInstance().getLanguageKind(context).equals("chinese")) {
			holder.textview_song_name.setVisibility(View.VISIBLE);
			holder.textview_singer_name.setVisibility(isShowSinger ? View.VISIBLE : View.GONE);
			holder.textview_music_meng_name.setVisibility(View.GONE);
			holder.textview_singer_meng_name.setVisibility(View.GONE);
		} else {
			holder.textview_song_name.setVisibility(View.GONE);
			holder.textview_singer_name.setVisibility(View.GONE);
			holder.textview_music_meng_name.setVisibility(View.VISIBLE);
			holder.textview_singer_meng_name.setVisibility(isShowSinger ? View.VISIBLE : View.GONE);
		}
		// Overrides the language choice, so this mode always shows the song_name view and, when
		// singers are shown, the singer_name view.
		if (isQuku) {
			holder.textview_song_name.setVisibility(View.VISIBLE);
			holder.textview_singer_name.setVisibility(isShowSinger ? View.VISIBLE : View.GONE);
			holder.textview_music_meng_name.setVisibility(View.GONE);
			holder.textview_singer_meng_name.setVisibility(View.GONE);
		}
		// Listeners are set again on each bind, so their closures capture this row's song and
		// position.
		initEvent(info, holder, position);
		return convertView;
	}

	/**
	 * Wires the five row buttons. Each handler works on the song and holder captured at bind time.
	 */
	private void initEvent(final MySong info, final MusicListHolder holder, final int position) {
		holder.imageview_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setMoreClickLayout(holder, position);
			}
		});
		holder.imageview_down.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The download icon changes only when download reports true.
				PlayModel model = MusicEvent.getInstance().changeToPlayModel(context, info, isQuku);
				boolean isDown = MusicEvent.getInstance().download(context, model);
				if (isDown) {
					holder.imageview_down.setImageResource(R.drawable.down_active);
				}
			}
		});
		holder.imageview_fav.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Adds or removes the favourite depending on the stored state at click time. The
				// icon changes only in onSuccess. The context must be an Activity, or the cast
				// throws.
				PlayModel model = MusicEvent.getInstance().changeToPlayModel(context, info, isQuku);
				if (!FavoriteUtil.isCollectSong(info.resId)) {
					FavoriteUtil.favoriteSong((Activity) context, model, new ResultListener() {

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
					FavoriteUtil.deleteFavoriteSong((Activity) context, model, new ResultListener() {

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
		holder.imageview_coloring.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				MusicEvent.getInstance().buyColorRing(context, info, null);
			}
		});
		holder.imageview_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Converts the song to a PlayModel and passes both forms to the share action.
				PlayModel model = MusicEvent.getInstance().changeToPlayModel(context, info, isQuku);
				MusicEvent.getInstance().ShowShare(context, model, info);
			}
		});

	}

	/**
	 * Toggles the "more" panel of the clicked row and hides the one opened before it.
	 */
	private void setMoreClickLayout(MusicListHolder holder, int position) {

		// Example: the first click on row 2 finds the map empty, shows the panel and stores 2. A
		// click on row 5 hides row 2's panel if it is visible and shows row 5's. Clicking row 5
		// again finds the same panel visible and hides it.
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
		// Records the clicked row, so the next click can tell whether the same panel is being
		// toggled.
		lastPosition = position;
		rlMoreCacheMap.put(position, holder.layout_more);
	}

	/**
	 * Looks up each sub-view of a freshly inflated row once. The two meng views also get the
	 * application's fontFace typeface.
	 */
	void getMusicListHolder(View convertView, MusicListHolder holder) {

		holder.circleImageView = (CricleNetworkImageView) convertView.findViewById(R.id.circleImageView);

		holder.layout_logo = (RelativeLayout) convertView.findViewById(R.id.layout_logo);
		holder.layout_content = (LinearLayout) convertView.findViewById(R.id.layout_content);
		holder.layout_ranking_num = (LinearLayout) convertView.findViewById(R.id.layout_ranking_num);
		holder.layout_text = (LinearLayout) convertView.findViewById(R.id.layout_text);

		holder.layout_item = (RelativeLayout) convertView.findViewById(R.id.layout_item);
		holder.layout_more = (RelativeLayout) convertView.findViewById(R.id.layout_more);

		holder.textview_ranking_num = (TextView) convertView.findViewById(R.id.textview_ranking_num);

		holder.textview_song_name = (VerticalHorTextView) convertView.findViewById(R.id.textview_song_name);
		holder.textview_singer_name = (VerticalHorTextView) convertView.findViewById(R.id.textview_singer_name);
		holder.textview_music_meng_name = (VerticalTextView) convertView.findViewById(R.id.textview_music_meng_name);
		holder.textview_singer_meng_name = (VerticalTextView) convertView.findViewById(R.id.textview_singer_meng_name);
		holder.textview_music_meng_name.setTypeface(ImusicApplication.fontFace);
		holder.textview_singer_meng_name.setTypeface(ImusicApplication.fontFace);
		holder.imageview_more = (ImageView) convertView.findViewById(R.id.imageview_more);
		holder.imageview_fav = (ImageView) convertView.findViewById(R.id.imageview_fav);
		holder.imageview_down = (ImageView) convertView.findViewById(R.id.imageview_down);
		holder.imageview_coloring = (ImageView) convertView.findViewById(R.id.imageview_coloring);
		holder.imageview_share = (ImageView) convertView.findViewById(R.id.imageview_share);
		holder.line_right = convertView.findViewById(R.id.line_right);
	}

	/**
	 * Sub-views of one row, cached in the row's tag so findViewById runs only when a row is
	 * inflated.
	 */
	class MusicListHolder {

		CricleNetworkImageView circleImageView;
		LinearLayout layout_ranking_num, layout_content, layout_text;
		RelativeLayout layout_logo, layout_item, layout_more;
		TextView textview_ranking_num;
		VerticalTextView textview_music_meng_name, textview_singer_meng_name;
		VerticalHorTextView textview_song_name, textview_singer_name;
		ImageView imageview_more, imageview_fav, imageview_down, imageview_coloring, imageview_share;
		View line_right;
	}
}
