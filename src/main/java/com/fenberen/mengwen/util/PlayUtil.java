/*
 * Converts song records between the app's MySong model, the player's PlayModel and SongForm list
 * entries, and hands converted songs to the shared MusicPlayManager singleton for playback. The
 * play methods build PlayModel objects field by field, taking the first QQlist entry of each song
 * as its stream URL, then call play or playAll. Two gate methods check network, the stored user
 * and the device IMSI before an action, and show a toast or dialog or open LoginActivity when the
 * action must not go ahead. All methods are static and keep no state of their own.
 */
package com.fenberen.mengwen.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.imusic.dialog.CommonDialog;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.mengwen.communication.response.QueryBillBordDetailsResponse;
import com.fenberen.mengwen.login.LoginActivity;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.model.QQlist;
import com.fenberen.mengwen.model.RecommandBannerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放工具类
 */
public class PlayUtil {
	/**
	 * 播放列表
	 */
	public static void playAllMusic(Activity m_context, int position, List<MySong> mSongs) {
		/**
		 * 全部播放数据
		 */
		List<PlayModel> playList = new ArrayList<PlayModel>();
		// Each MySong maps to one PlayModel in the same order, so position still points at the
		// same song in playList.
		for (MySong my : mSongs) {
			PlayModel playModel = new PlayModel();
			playModel.resID = my.resId;
			playModel.parentId = my.parentId;
			playModel.type = my.resType;
			playModel.contentId = my.contentId;
			playModel.musicName = my.song_name;
			playModel.songerName = my.singer_name;
			// Only the first QQlist URL is used; an empty list gives an empty URL instead of an
			// exception, but a null list throws a NullPointerException on size().
			playModel.musicUrl = (my.m_qqlist.size()>0)?my.m_qqlist.get(0).url:"";
			playModel.hasHQ = my.hasHQ;
			playModel.musicType = 0;
			playModel.isPlaying = false;

			playList.add(playModel);
		}
		// With an empty input list a toast is shown and nothing is sent to the player.
		if (playList.size() == 0) {
			Toast.makeText(m_context, "", 500).show();
			return;
		} else {
			// Marks the chosen track as current before the whole list goes to playAll; position
			// must lie in 0..size-1 or get throws IndexOutOfBoundsException. For 3 songs and
			// position 1, the second model is flagged and all three are queued.
			playList.get(position).isPlaying = true;
			MusicPlayManager.getInstance(m_context).playAll(playList, true);
		}
	}
	/**
	 * 播放单首歌曲
	 */
	public static void playAllMusicOnlyContentId(Activity m_context, MySong my) {
		/**
		 * 播放数据
		 */
		PlayModel playModel = new PlayModel();
		playModel.resID = my.resId;
		playModel.parentId = my.parentId;
		playModel.type = my.resType;
		playModel.contentId = my.contentId;
		playModel.musicName = my.song_name;
		playModel.songerName = my.singer_name;
		playModel.musicUrl = (my.m_qqlist.size()>0)?my.m_qqlist.get(0).url:"";
		playModel.hasHQ = my.hasHQ;
		playModel.musicType = 0;
		playModel.isPlaying = false;
		// Hands over a single model through play instead of playAll, so no list is passed to the
		// player.
		MusicPlayManager.getInstance(m_context).play(playModel);
	
	}
	/**
	 * 播放歌曲
	 */
	public static void playMusic(Activity m_context,MySong my) {
		/**
		 * 播放数据
		 */
		PlayModel playModel = new PlayModel();
		playModel.resID = my.resId;
		playModel.parentId = my.parentId;
		playModel.type = my.resType;
		playModel.contentId = my.contentId;
		playModel.musicName = my.song_name;
		playModel.songerName = my.singer_name;
		playModel.musicUrl = (my.m_qqlist.size()>0)?my.m_qqlist.get(0).url:"";
		playModel.hasHQ = my.hasHQ;
		playModel.musicType = 0;
		playModel.isPlaying = false;
		// Builds and plays exactly as playAllMusicOnlyContentId does.
		MusicPlayManager.getInstance(m_context).play(playModel);
	
	}
	/**
	 * 将歌曲转换成播放model
	 */
	public static PlayModel convertSongToPlayModel(MySong my) {
		// Uses the same field mapping as the play methods but only returns the model, with
		// isPlaying left false.
		PlayModel playModel = new PlayModel();
		playModel.resID = my.resId;
		playModel.parentId = my.parentId;
		playModel.type = my.resType;
		playModel.contentId = my.contentId;
		playModel.musicName = my.song_name;
		playModel.songerName = my.singer_name;
		playModel.musicUrl = (my.m_qqlist.size()>0)?my.m_qqlist.get(0).url:"";
		playModel.hasHQ = my.hasHQ;
		playModel.musicType = 0;
		playModel.isPlaying = false;
		return playModel;
	}
	/**
	 * 将播放model转换成歌曲
	 */
	public static MySong convertModelToSong(PlayModel my) {
		MySong mysong = new MySong();
		mysong.resId = my.resID;
		mysong.parentId = my.parentId;
		mysong.resType = my.type;
		mysong.contentId = my.contentId;
		mysong.song_name = my.musicName;
		mysong.singer_name = my.songerName;
		mysong.hasHQ = my.hasHQ;
		// The reverse mapping always creates a one-item QQlist holding the model's URL, so
		// converting back gives the same musicUrl; musicType and isPlaying have no MySong field
		// and are dropped.
		mysong.m_qqlist = new ArrayList<QQlist>();
		QQlist list = new QQlist();
		list.url = my.musicUrl;
		mysong.m_qqlist.add(list);
		return mysong;
	}
	/**
	 * 将播放model列表转换成歌曲列表
	 */
	public static List<MySong> convertModelToSong(List<PlayModel> my) {
		List<MySong> songList = new ArrayList<MySong>();
		// Each model becomes one song in the same order, using the same mapping as the
		// single-model version.
		for(PlayModel model:my){
			MySong mysong = new MySong();
			mysong.resId = model.resID;
			mysong.parentId = model.parentId;
			mysong.resType = model.type;
			mysong.contentId = model.contentId;
			mysong.song_name = model.musicName;
			mysong.singer_name = model.songerName;
			mysong.hasHQ = model.hasHQ;
			mysong.m_qqlist = new ArrayList<QQlist>();
			QQlist list = new QQlist();
			list.url = model.musicUrl;
			mysong.m_qqlist.add(list);
			songList.add(mysong);
		}
		return songList;
	}
	/**
	 * 将排行榜信息转化成songform对象列表
	 */
	public static List<SongForm> convertQBRspToSongForm(List<QueryBillBordDetailsResponse> mQBRspList){
		List<SongForm> mSongFormList = new ArrayList<SongForm>();
		for (int i = 0; i<mQBRspList.size();i++){
			SongForm info = new SongForm();
			try {
				QueryBillBordDetailsResponse obj = mQBRspList.get(i);
				// parseInt throws NumberFormatException for a null or non-numeric radioId; the
				// catch logs it and skips that entry, so the result can be shorter than the input.
				info.resid = Integer.parseInt(obj.radioId);
				info.songlistname = obj.title;
				info.pic_url = obj.image;
				info.songlistdes = obj.annotation;
				mSongFormList.add(info);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mSongFormList;
	}
	/**
	 * RecommandBannerModel-->SongForm
	 */
	public static List<SongForm> convertRBModelToSongForm(List<RecommandBannerModel> mRecommandBannerModel){
		List<SongForm> mSongFormList = new ArrayList<SongForm>();
		for (int i = 0; i<mRecommandBannerModel.size();i++){
			SongForm info = new SongForm();
			try {
				RecommandBannerModel obj = mRecommandBannerModel.get(i);
				// Any exception while reading an entry, such as a null element, is logged and that
				// entry is left out.
				info.resid =obj.getBillBordId();
				info.songlistname = obj.name;
				info.pic_url = obj.imgUrl;
				info.songlistdes = obj.content;
				mSongFormList.add(info);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mSongFormList;
	}
	/**
	 * 判断用户是否登录，判断网络是否可用
	 * @return 可否做操作
	 */
	public static boolean isCanDo(Context m_context){
		// The branches are tested in order and the first match decides: no network, then no stored
		// user id, then the spid check.
		boolean isCanDo = true;
		if (!NetworkUtil.isNetworkConnectivity(m_context)) {
			AppUtils.showToast(m_context, "");
			isCanDo = false;
		} else if (ZXUserUtil.getLastUser().getUserId() == null) {
			if (PhoneUtil.getInstance(m_context).getIMSI() != null
					&& !PhoneUtil.getInstance(m_context).getIMSI().startsWith("")) {
				DialogUtil.showCommonTextDialog(m_context, "", 
						"", "",
						"", new CommonDialog.ButtonClickListener() {
							@Override
							public void confirmClick(CommonDialog dialog) {
								dialog.dismiss();
								// Confirming opens LoginActivity from the passed context;
								// cancelling only closes the dialog.
								m_context.startActivity(new Intent(m_context, LoginActivity.class));
							}

							@Override
							public void cancelClick(CommonDialog dialog) {
								dialog.dismiss();
							}
						});
				isCanDo = false;
			}
		} else if (ZXUserUtil.getLastUser().getSpid() == null
				|| ZXUserUtil.getLastUser().getSpid().equals("")) {
			// A logged-in user with a null or empty spid may proceed; any other spid gets a toast
			// and false.
			isCanDo = true;
		} else {
			AppUtils.showToast(m_context, "");
			isCanDo = false;
		}
		return isCanDo;
	}
	/**
	 * 判断是否可回铃登录
	 * @return 可否做操作
	 */
	public static boolean isCanDoRing(Context m_context){
		boolean isCanDo = true;
		//判断是否登录过
		if (PhoneUtil.getInstance(m_context).getIMSI().equals("00000000000000") && ZXUserUtil.getLastUser().getAccount() == null) {
			m_context.startActivity(new Intent(m_context, LoginActivity.class));
			isCanDo = false;
		} else if (ZXUserUtil.getLastUser() != null
				&& ZXUserUtil.getLastUser().getAccount() != null
				&& ZXUserUtil.getLastUser().getPhone() == null
				&& !TextUtils.isEmpty(PhoneUtil.getInstance(m_context).getIMSI()) &&
				!PhoneUtil.getInstance(m_context).getIMSI().startsWith("")) {
			//如果清理过数据重新开始执行登录操作
			//如果有账号没有手机号码，可能登录过但是登录其他用户，也需要重新登录开始执行登录操作
			m_context.startActivity(new Intent(m_context, LoginActivity.class));
			isCanDo = false;
		} else if (ZXUserUtil.getLastUser() != null
				&& ZXUserUtil.getLastUser().getPhone() == null
				&& !TextUtils.isEmpty(PhoneUtil.getInstance(m_context).getIMSI()) &&
				!PhoneUtil.getInstance(m_context).getIMSI().startsWith("")) {
			//这种情况同上，如果登录过但是这部手机没有登录过，也需要重新登录执行登录操作
			m_context.startActivity(new Intent(m_context, LoginActivity.class));
			isCanDo = false;
		}
		// Returns true when no branch matched; every false result has already started
		// LoginActivity.
		return isCanDo;
	}
}
