/*
 * Renders one song row in one of three modes: a ranking entry with cover and rank badge, a list
 * entry with cover, or a text-only list entry. It also handles taps on the row's more, favorite,
 * download and share icons. Each Set* method fills the texts, picks which name pair is shown and
 * sets icon and divider visibility. It then stores the Handler and attaches the click listener, so
 * the icons react only after one Set* call has run. The more icon reveals the hidden action panel
 * and posts the row's resource id to that Handler. The other three icons act on the model
 * currently held by PlayerActivity's static player manager, not on the row's own data.
 */
package com.fenberen.mengwen.ui.groupitem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.imagecache.ImageCacheManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.CricleNetworkImageView;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;
import com.fenberen.mengwen.ui.player.PlayerActivity;
import com.fenberen.mengwen.util.AnimaUtil;
import com.fenberen.mengwen.util.DownLoadSongUtil;
import com.fenberen.mengwen.util.FavoriteUtil;
import com.fenberen.mengwen.util.PlayListMenuUtil;
import com.fenberen.mengwen.util.PlayUtil;

@SuppressLint("ResourceAsColor")
public class Music_Normal_Item extends LinearLayout implements View.OnClickListener {

	CricleNetworkImageView circleImageView;

	RelativeLayout layout_logo;
	LinearLayout layout_ranking_num;
	RelativeLayout layout_more;
	TextView textview_ranking_num;
	VerticalHorTextView textview_song_name;
	VerticalHorTextView textview_singer_name;
	VerticalTextView textview_music_meng_name;
	VerticalTextView textview_singer_meng_name;
	ImageView imageview_more;
	ImageView imageview_fav;
	ImageView imageview_down;
	ImageView imageview_share;
	View line_right;

	/**
	 * Read from the view tag in SetMusicListData; when it is non-null, its resID wins over song's
	 * in the more-click message.
	 */
	PlayModel model;
	/**
	 * Read from the view tag in SetRankingListData, so the caller must setTag a MySong before that
	 * call or the cast throws.
	 */
	MySong song;
	/**
	 * Receives the message posted by the more icon; it is supplied by each Set* call, so that tap
	 * needs a prior Set* call with a non-null handler.
	 */
	Handler mHandler;
	boolean isShowMore = false;
	/**
	 * Row index; it stays -1 unless SetRankingListData stored one, and getPosition reports it.
	 */
	private int position=-1;

	private MusicPlayManager musicPlayManager;

	/**
	 * Set only by the Activity constructor; it stays null when the Context constructor is used.
	 */
	Activity context;
	/**
	 * Used for toasts and cast to Activity for favorite, download and share, so those taps need an
	 * Activity here.
	 */
	Context mContext;
	/**
	 * Holds the last id sent by the more icon; it starts at 0 and keeps its previous value if
	 * neither song nor model is set.
	 */
	private int resId=0;
	/**
	 * Inflates the row into this view with attachToRoot true, looks up every child and applies the
	 * shared application typeface to the two meng-name views.
	 */
	public Music_Normal_Item(Activity context) {
		super(context);
		this.context = context;
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.musiclist_normal_item,
				this, true);

		circleImageView = (CricleNetworkImageView) findViewById(R.id.circleImageView);
		layout_logo = (RelativeLayout) findViewById(R.id.layout_logo);
		layout_ranking_num = (LinearLayout) findViewById(R.id.layout_ranking_num);
		layout_more = (RelativeLayout) findViewById(R.id.layout_more);
		textview_ranking_num = (TextView) findViewById(R.id.textview_ranking_num);
		textview_song_name = (VerticalHorTextView) findViewById(R.id.textview_song_name);
		textview_singer_name = (VerticalHorTextView) findViewById(R.id.textview_singer_name);
		textview_music_meng_name = (VerticalTextView) findViewById(R.id.textview_music_meng_name);
		textview_singer_meng_name = (VerticalTextView) findViewById(R.id.textview_singer_meng_name);
		textview_music_meng_name.setTypeface(ImusicApplication.fontFace);
		textview_singer_meng_name.setTypeface(ImusicApplication.fontFace);
		imageview_more = (ImageView) findViewById(R.id.imageview_more);
		imageview_fav = (ImageView) findViewById(R.id.imageview_fav);
		imageview_down = (ImageView) findViewById(R.id.imageview_down);
		imageview_share = (ImageView) findViewById(R.id.imageview_share);
		line_right = findViewById(R.id.line_right);
		

	}
	
	/**
	 * Same setup as the Activity constructor, but it leaves the context field unset.
	 */
	public Music_Normal_Item(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.musiclist_normal_item,
				this, true);

		circleImageView = (CricleNetworkImageView) findViewById(R.id.circleImageView);
		layout_logo = (RelativeLayout) findViewById(R.id.layout_logo);
		layout_ranking_num = (LinearLayout) findViewById(R.id.layout_ranking_num);
		layout_more = (RelativeLayout) findViewById(R.id.layout_more);
		textview_ranking_num = (TextView) findViewById(R.id.textview_ranking_num);
		textview_song_name = (VerticalHorTextView) findViewById(R.id.textview_song_name);
		textview_singer_name = (VerticalHorTextView) findViewById(R.id.textview_singer_name);
		textview_music_meng_name = (VerticalTextView) findViewById(R.id.textview_music_meng_name);
		textview_singer_meng_name = (VerticalTextView) findViewById(R.id.textview_singer_meng_name);
		textview_music_meng_name.setTypeface(ImusicApplication.fontFace);
		textview_singer_meng_name.setTypeface(ImusicApplication.fontFace);
		imageview_more = (ImageView) findViewById(R.id.imageview_more);
		imageview_fav = (ImageView) findViewById(R.id.imageview_fav);
		imageview_down = (ImageView) findViewById(R.id.imageview_down);
		imageview_share = (ImageView) findViewById(R.id.imageview_share);
		line_right = findViewById(R.id.line_right);
		

	}

	/**
	 * Binds a ranking row, and the tag must already hold a MySong. Example: rankingNum 7 falls to
	 * the default case, which gives the fourth badge shape and the text "7".
	 */
	public void SetRankingListData(int position,String imageUrl, String musicName, String singer,
			String mengName, String mengSinger, int rankingNum,
			boolean hiddenMengWen, boolean hiddenMore, boolean hiddenRightLine,
			Handler handler) {
		this.position=position;
		song = (MySong) getTag();
		// The placeholder background stays behind the cover while ImageCacheManager loads
		// imageUrl.
		circleImageView.setBackgroundResource(R.drawable.mini_playbg);
		ImageCacheManager.getInstance().setImageUrl(circleImageView, imageUrl);
		textview_song_name.setText(musicName);
		textview_singer_name.setText(singer);
		textview_music_meng_name.setText(mengName);
		textview_singer_meng_name.setText(mengSinger);
		// true shows the plain song and singer names and hides the meng versions; false does the
		// reverse.
		if (hiddenMengWen) {
			textview_song_name.setVisibility(View.VISIBLE);
			textview_singer_name.setVisibility(View.VISIBLE);
			textview_music_meng_name.setVisibility(View.GONE);
			textview_singer_meng_name.setVisibility(View.GONE);
		} else {
			textview_song_name.setVisibility(View.GONE);
			textview_singer_name.setVisibility(View.GONE);
			textview_music_meng_name.setVisibility(View.VISIBLE);
			textview_singer_meng_name.setVisibility(View.VISIBLE);
		}

		// Ranks 1 to 3 get their own badge shapes; any other value, including 0 or a negative,
		// uses the fourth shape and prints the number.
		switch (rankingNum) {
		case 1:
			layout_ranking_num
					.setBackgroundResource(R.drawable.ranking_layoutshape1);
			textview_ranking_num.setText("1");
			break;
		case 2:
			layout_ranking_num
					.setBackgroundResource(R.drawable.ranking_layoutshape2);
			textview_ranking_num.setText("2");
			break;
		case 3:
			layout_ranking_num
					.setBackgroundResource(R.drawable.ranking_layoutshape3);
			textview_ranking_num.setText("3");
			break;
		default:
			layout_ranking_num
					.setBackgroundResource(R.drawable.ranking_layoutshape4);
			textview_ranking_num.setText(rankingNum + "");
			break;
		}

		// Hiding collapses both the icon and its action panel; showing reveals only the icon and
		// leaves the panel as the last more tap left it.
		if (hiddenMore) {
			imageview_more.setVisibility(View.GONE);
			layout_more.setVisibility(View.GONE);
		} else {
			imageview_more.setVisibility(View.VISIBLE);
		}

		if (hiddenRightLine) {
			line_right.setVisibility(View.GONE);
		} else {
			line_right.setVisibility(View.VISIBLE);
		}
		mHandler = handler;
		// Listeners are attached only after the handler is stored.
		initEvent();
	}

	/**
	 * Like SetRankingListData but without position, tag read or rank: the rank badge is removed,
	 * and the cover plus names are shown.
	 */
	public void SetMusicListPicData(String imageUrl, String musicName,
			String singer, String mengName, String mengSinger,
			boolean hiddenMengWen, boolean hiddenMore, boolean hiddenRightLine,
			Handler handler) {
		circleImageView.setBackgroundResource(R.drawable.mini_playbg);
		ImageCacheManager.getInstance().setImageUrl(circleImageView, imageUrl);
		textview_song_name.setText(musicName);
		textview_singer_name.setText(singer);
		textview_music_meng_name.setText(mengName);
		textview_singer_meng_name.setText(mengSinger);
		if (hiddenMengWen) {
			textview_song_name.setVisibility(View.VISIBLE);
			textview_singer_name.setVisibility(View.VISIBLE);
			textview_music_meng_name.setVisibility(View.GONE);
			textview_singer_meng_name.setVisibility(View.GONE);
		} else {
			textview_song_name.setVisibility(View.GONE);
			textview_singer_name.setVisibility(View.GONE);
			textview_music_meng_name.setVisibility(View.VISIBLE);
			textview_singer_meng_name.setVisibility(View.VISIBLE);
		}
		layout_ranking_num.setVisibility(View.GONE);

		if (hiddenMore) {
			imageview_more.setVisibility(View.GONE);
			layout_more.setVisibility(View.GONE);
		} else {
			imageview_more.setVisibility(View.VISIBLE);
		}

		if (hiddenRightLine) {
			line_right.setVisibility(View.GONE);
		} else {
			line_right.setVisibility(View.VISIBLE);
		}
		mHandler = handler;
		initEvent();
	}

	/**
	 * Text-only binding: reads a PlayModel from the tag, hides the cover and rank badge, then
	 * applies name visibility.
	 */
	public void SetMusicListData(String musicName, String singer,
			String mengName, String mengSinger, boolean hiddenSinger,
			boolean hiddenMengWen, boolean hiddenMore, boolean hiddenRightLine,
			Handler handler) {
		model = (PlayModel) getTag();
		layout_logo.setVisibility(View.GONE);
		layout_ranking_num.setVisibility(View.GONE);

		textview_song_name.setText(musicName);
		textview_music_meng_name.setText(mengName);
		textview_singer_name.setText(singer);
		textview_singer_meng_name.setText(mengSinger);

		if (hiddenMengWen) {
			textview_song_name.setVisibility(View.VISIBLE);
			textview_singer_name.setVisibility(View.VISIBLE);
			textview_music_meng_name.setVisibility(View.GONE);
			textview_singer_meng_name.setVisibility(View.GONE);
		} else {
			textview_song_name.setVisibility(View.GONE);
			textview_singer_name.setVisibility(View.GONE);
			textview_music_meng_name.setVisibility(View.VISIBLE);
			textview_singer_meng_name.setVisibility(View.VISIBLE);
		}

		// hiddenSinger overrides the earlier singer visibility. Example: with hiddenSinger false
		// and hiddenMengWen false, the plain singer stays hidden and the meng singer is shown.
		if (hiddenSinger) {
			textview_singer_name.setVisibility(View.GONE);
			textview_singer_meng_name.setVisibility(View.GONE);
		} else

		{
			if (hiddenMengWen) {
				textview_singer_name.setVisibility(View.VISIBLE);
				textview_singer_meng_name.setVisibility(View.GONE);

			} else {
				textview_singer_name.setVisibility(View.GONE);
				textview_singer_meng_name.setVisibility(View.VISIBLE);

			}
		}

		if (hiddenMore) {
			imageview_more.setVisibility(View.GONE);
			layout_more.setVisibility(View.GONE);
		} else {
			imageview_more.setVisibility(View.VISIBLE);
		}

		if (hiddenRightLine) {
			line_right.setVisibility(View.GONE);
		} else {
			line_right.setVisibility(View.VISIBLE);
		}
		mHandler = handler;
		initEvent();
	}

	/**
	 * Called at the end of every Set* method, so the same listener is reassigned on each rebind.
	 */
	private void initEvent() {
		imageview_more.setOnClickListener(this);
		imageview_fav.setOnClickListener(this);
		imageview_down.setOnClickListener(this);
		imageview_share.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_more:
			// Reveals the panel, then posts message code 1234 with the row's id as obj; the long
			// id is cast to int, so values beyond int range wrap.
			shownFuncAnima();
			if(song != null){
				resId=(int) song.resId;
			}
			// Checked after song, so a set model replaces song's id.
			if(model != null){
				resId=(int) model.resID;
			}
			mHandler.obtainMessage(1234, resId).sendToTarget();

			break;
		case R.id.imageview_fav:
			System.out.println("~~~musicPlayManager~~~"+PlayerActivity.musicPlayManager);
			// musicType 1 is refused with a toast; otherwise the favorite state toggles, removing
			// an already collected id and adding any other.
			if (PlayerActivity.musicPlayManager.getPlayModel() != null&&PlayerActivity.musicPlayManager.getPlayModel().musicType==1) {
				AppUtils.showToast(mContext, "该歌曲不能收藏");
			}
			else if (PlayerActivity.musicPlayManager.getPlayModel() != null) {
				if (FavoriteUtil.isCollectSong(PlayerActivity.musicPlayManager.getPlayModel().resID)) {
					// Both outcomes of the delete and the add are reported as toasts from the
					// result callbacks.
					FavoriteUtil.deleteFavoriteSong((Activity)mContext, PlayerActivity.musicPlayManager.getPlayModel(), new FavoriteUtil.ResultListener() {
						
						@Override
						public void onSuccess() {
							AppUtils.showToast(mContext, getResources().getString(R.string.collect_faile));
							
						}
						
						@Override
						public void onFail(String text) {
							AppUtils.showToast(mContext, "操作失败！");
							
						}
					});
				}else {
					FavoriteUtil.favoriteSong((Activity)mContext, PlayerActivity.musicPlayManager.getPlayModel(), new FavoriteUtil.ResultListener() {
						
						@Override
						public void onSuccess() {
							AppUtils.showToast(mContext, getResources().getString(R.string.collect_success));
						}
						
						@Override
						public void onFail(String text) {
							AppUtils.showToast(mContext, "操作失败！");
						}
					});
				}
			}
			break;
		case R.id.imageview_down:
			
			// A type-1 model with resID 0 is refused, and any model with a non-zero resID is
			// downloaded; a zero resID with another type does nothing.
			if (PlayerActivity.musicPlayManager.getPlayModel() != null&&PlayerActivity.musicPlayManager.getPlayModel().resID==0&&PlayerActivity.musicPlayManager.getPlayModel().musicType==1) {
				AppUtils.showToast(mContext,"无法下载该歌曲！");
			}
			else if (PlayerActivity.musicPlayManager.getPlayModel() != null&&PlayerActivity.musicPlayManager.getPlayModel().resID!=0) {
				DownLoadSongUtil.download((Activity)mContext,PlayerActivity.musicPlayManager.getPlayModel());
			}
			
			break;
		case R.id.imageview_share:
			// Sharing needs both a non-zero resID and a contentId; the menu gets the model and a
			// MySong converted from it.
			if (PlayerActivity.musicPlayManager.getPlayModel() != null) {
				if (PlayerActivity.musicPlayManager.getPlayModel().resID==0||PlayerActivity.musicPlayManager.getPlayModel().contentId==null) {
					AppUtils.showToast(mContext,"亲，本地音乐无法分享。");
				}else {
					PlayListMenuUtil.showShareListMenu((Activity) mContext,
							PlayerActivity.musicPlayManager.getPlayModel(), PlayUtil.convertModelToSong(PlayerActivity.musicPlayManager.getPlayModel()),PlayListMenuUtil.getShareListMenuData());
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 显示
	 */
	public void shownFuncAnima() {
		// Made visible before the animation starts, so the animation runs on a shown view.
		layout_more.setVisibility(View.VISIBLE);
		layout_more.startAnimation(AnimaUtil.getInstance().getForgShown());
	}

	/**
	 * 隐藏
	 */
	public void hiddenFuncAnima() {
		layout_more.startAnimation(AnimaUtil.getInstance().getForgHidden());
		layout_more.setVisibility(View.GONE);
	}

	/**
	 * Switches the action panel with animation: true reveals it, false hides it.
	 */
	public void setCurrentMoreState(boolean isShow) {
		if (isShow) {
			shownFuncAnima();
		} else {
			hiddenFuncAnima();
		}

	}

	/**
	 * Highlights all four name views in one shared color; setOtherTextColor restores separate name
	 * and singer colors.
	 */
	public void setCurrentTextColor() {
		textview_song_name.setTextColor(getResources().getColor(R.color.main_title_click_color));
		textview_singer_name.setTextColor(getResources().getColor(R.color.main_title_click_color));
		textview_music_meng_name.setTextColor(getResources().getColor(R.color.main_title_click_color));
		textview_singer_meng_name.setTextColor(getResources().getColor(R.color.main_title_click_color));
	}

	public void setOtherTextColor() {
		textview_song_name.setTextColor(getResources().getColor(R.color.music_name_color));
		textview_singer_name.setTextColor(getResources().getColor(R.color.music_singer_color));
		textview_music_meng_name.setTextColor(getResources().getColor(R.color.music_name_color));
		textview_singer_meng_name.setTextColor(getResources().getColor(R.color.music_singer_color));
	}
	
	public int getPosition() {
		return position;
	}
}
