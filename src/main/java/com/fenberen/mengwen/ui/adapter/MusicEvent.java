/*
 * MusicEvent is a lazily created shared helper that turns song records into play entries (and
 * back) and runs the song actions built on them: play, download, share, a bitrate download menu
 * and colour-ring ordering. The conversion methods copy ids, names and pictures, then pick one
 * stream URL by list length. The play methods flag one entry as playing and pass the whole list to
 * MusicPlayManager.playAll. The download and ordering paths cast the Context to Activity, so
 * callers must pass an Activity there.
 */
package com.fenberen.mengwen.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telmerex.imusic.dialog.CommonDialog;
import com.telmerex.imusic.dialog.ShowShareDialog;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.mengwen.model.ColourRingProduct;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.model.QQlist;
import com.fenberen.mengwen.model.TrackModel;
import com.fenberen.mengwen.util.ColourRingBussnesUtil;
import com.fenberen.mengwen.util.DialogUtil;
import com.fenberen.mengwen.view.CommonTextDialog;
import com.fenberen.mengwen.view.VerDownLoadMenuItem;

import java.util.ArrayList;
import java.util.List;

public class MusicEvent{
	/**
	 * Set on the first getInstance call and then reused; the class has no other fields, so all
	 * callers share one object with no per-call state.
	 */
	private static MusicEvent instance=null;
	public static MusicEvent getInstance(){
		if (instance==null){
			instance=new MusicEvent();
		}
		return instance;
	}
	//把制定Model数据转化为PlayModel
	public PlayModel changeToPlayModel(Context context,MySong mysong,boolean isSearch){
		// Stays null when mysong is null, so callers must check the result.
		PlayModel tempPlayModel=null;
		if(mysong != null){
			tempPlayModel = new PlayModel();
			tempPlayModel.resID=mysong.resId;
			tempPlayModel.parentId=mysong.parentId;
			tempPlayModel.type=mysong.resType;
			tempPlayModel.singerPic=mysong.pic_url;
			tempPlayModel.albumPic=mysong.albumPic;
			tempPlayModel.contentId=mysong.contentId;
		    // Search results show the original song and singer names; other lists use the
		    // meng-name fields as display names.
		    if(isSearch){//直接使用原歌名和歌手名
				tempPlayModel.mengName=mysong.song_name;
				tempPlayModel.mengSinger=mysong.singer_name;
			}else{
				tempPlayModel.mengName=mysong.song_meng_name;
				tempPlayModel.mengSinger=mysong.singer_meng_name;
			}

			tempPlayModel.musicName=mysong.song_name;
			tempPlayModel.songerName=mysong.singer_name;
			// The business list wins over the QQ list. With 3 or more entries index 2 is used,
			// with 2 entries index 1, and with 1 entry index 0. For example, a business list of 4
			// gives get(2), and the QQ list is ignored. If both lists are empty, musicUrl is not
			// assigned.
			if(mysong.m_buzlist.size()>0){
				if(mysong.m_buzlist.size() >= 3){//有高中低码率选择
					tempPlayModel.musicUrl=mysong.m_buzlist.get(2).sourceUrl;
				} else if(mysong.m_buzlist.size() >= 2){//有高中或中低码率选择
					tempPlayModel.musicUrl=mysong.m_buzlist.get(1).sourceUrl;
				} else if(mysong.m_buzlist.size() > 0) {//仅有低码率选择
					tempPlayModel.musicUrl=mysong.m_buzlist.get(0).sourceUrl;
				} else {
					tempPlayModel.musicUrl="";
				}
			}else if(mysong.m_qqlist.size()>0){
				if(mysong.m_qqlist.size() >= 3){//有高中低码率选择
					tempPlayModel.musicUrl=mysong.m_qqlist.get(2).url;
				} else if(mysong.m_qqlist.size() >= 2){//有高中或中低码率选择
					tempPlayModel.musicUrl=mysong.m_qqlist.get(1).url;
				} else if(mysong.m_qqlist.size() > 0) {//仅有低码率选择
					tempPlayModel.musicUrl=mysong.m_qqlist.get(0).url;
				} else {
					tempPlayModel.musicUrl="";
				}
			}
			// musicType 0 is the value download() accepts, and it keeps buyColorRing's refusal
			// check from matching converted songs.
			tempPlayModel.musicType=0;
			tempPlayModel.isPlaying = false;
			// Only this single-song conversion fills jsonRes; changeToPlayModelList leaves it
			// unset.
			tempPlayModel.jsonRes = mysong.toJSON(null).toString();
		}
		return tempPlayModel;
	}
	//将播放的PlayModel数据转化为Model数据
	public MySong changeToSong(PlayModel mModel) {
		// mModel must be non-null. The play URL becomes the only entry of a fresh QQ list, so the
		// url of that single-entry list is what the QQ-list branch of changeToPlayModel would
		// pick.
		MySong mSong = new MySong();
		mSong.resId = mModel.resID;
		mSong.parentId = mModel.parentId;
		mSong.resType = mModel.type;
		mSong.contentId = mModel.contentId;
		mSong.song_name = mModel.musicName;
		mSong.singer_name = mModel.songerName;
		
		mSong.song_meng_name = mModel.mengName;
		mSong.singer_meng_name = mModel.mengSinger;
		mSong.hasHQ = mModel.hasHQ;
		mSong.albumPic = mModel.albumPic;
		mSong.pic_url = mModel.singerPic;
		mSong.m_qqlist = new ArrayList<QQlist>();
		QQlist qqlist = new QQlist();
		qqlist.url = mModel.musicUrl;
		mSong.m_qqlist.add(qqlist);
		return mSong;
	}
	//把制定Model数据转化为PlayModel
	public List<PlayModel> changeToPlayModelList(Context context,List<MySong> mysonglist,boolean isSearch){
		// Same mapping as changeToPlayModel, applied to every song and without jsonRes. mysonglist
		// must be non-null, because the for-each loop needs it.
		List<PlayModel> mPlayModelList = new ArrayList<PlayModel>();
		for(MySong mysong : mysonglist){
			PlayModel tempPlayModel;
			tempPlayModel = new PlayModel();
			tempPlayModel.resID=mysong.resId;
			tempPlayModel.parentId=mysong.parentId;
			tempPlayModel.type=mysong.resType;
			tempPlayModel.contentId=mysong.contentId;
			tempPlayModel.musicName=mysong.song_name;
			tempPlayModel.songerName=mysong.singer_name;
			tempPlayModel.singerPic=mysong.pic_url;
			tempPlayModel.albumPic=mysong.albumPic;
		    if(isSearch){//直接使用原歌名和歌手名
				tempPlayModel.mengName=mysong.song_name;
				tempPlayModel.mengSinger=mysong.singer_name;
			}else{
				tempPlayModel.mengName=mysong.song_meng_name;
				tempPlayModel.mengSinger=mysong.singer_meng_name;
			}
			if(mysong.m_buzlist.size()>0){
				if(mysong.m_buzlist.size() >= 3){//有高中低码率选择
					tempPlayModel.musicUrl=mysong.m_buzlist.get(2).sourceUrl;
				} else if(mysong.m_buzlist.size() >= 2){//有高中或中低码率选择
					tempPlayModel.musicUrl=mysong.m_buzlist.get(1).sourceUrl;
				} else if(mysong.m_buzlist.size() > 0) {//仅有低码率选择
					tempPlayModel.musicUrl=mysong.m_buzlist.get(0).sourceUrl;
				} else {
					tempPlayModel.musicUrl="";
				}
			}else if(mysong.m_qqlist.size()>0){
				if(mysong.m_qqlist.size() >= 3){//有高中低码率选择
					tempPlayModel.musicUrl=mysong.m_qqlist.get(2).url;
				} else if(mysong.m_qqlist.size() >= 2){//有高中或中低码率选择
					tempPlayModel.musicUrl=mysong.m_qqlist.get(1).url;
				} else if(mysong.m_qqlist.size() > 0) {//仅有低码率选择
					tempPlayModel.musicUrl=mysong.m_qqlist.get(0).url;
				} else {
					tempPlayModel.musicUrl="";
				}
			}
			tempPlayModel.musicType=0;
			tempPlayModel.isPlaying = false;
			mPlayModelList.add(tempPlayModel);
		}
		return mPlayModelList;
	}
	//下载实现
	public boolean download(final Context context,PlayModel mPlayModel){
		boolean result = false;
		if (mPlayModel == null) {
			AppUtils.showToast(context, "暂无歌曲，去在线音乐找找");
		} else {
			// Only musicType 0 entries are queued; any other type only shows the "no download
			// needed" toast and returns false.
			if(mPlayModel.musicType==0){
				DownloadInfo mInfo=new DownloadInfo();
				mInfo.musicName=mPlayModel.musicName;
				if (!TextUtils.isEmpty(mPlayModel.songerName)) {
					mInfo.artist=mPlayModel.songerName;
				}
				mInfo.resID=mPlayModel.resID;
				mInfo.downloadUrl=mPlayModel.downloadUrl;
				mInfo.parentId = mPlayModel.parentId;
				mInfo.contentId = mPlayModel.contentId;
				// The caller's model is changed here: its type is forced to 0 before it is handed
				// to DownloadManager with the info built from it.
				mPlayModel.type = 0;

				// The Context is cast to Activity, so a non-Activity context throws
				// ClassCastException here.
				DownloadManager.getInstance().download((Activity)context, mInfo, mPlayModel);
				result = true;
			}else{
				AppUtils.showToast(context, "本地歌曲无需下载");
			}
		}
		return result;
	}
	
	//播放实现
	public void PlayMusic(Context context, int position,List<MySong> mMusicList,boolean isSearch){
		List<PlayModel> mPlayList=changeToPlayModelList(context, mMusicList, isSearch);
		// The list from changeToPlayModelList is never null; the size check rejects a position at
		// or past the end and shows a toast.
		if (mPlayList != null && mPlayList.size()>position) {
			// Every converted entry starts with isPlaying false, so only the chosen position is
			// flagged before the whole list goes to playAll.
			mPlayList.get(position).isPlaying=true;
			MusicPlayManager.getInstance(context).playAll(mPlayList,true);
		} else {
			Toast.makeText(context, "没有可播放的歌曲!", 500).show();
		}
	}
	//播放实现
	public void PlayListModel(Context context, int position,List<PlayModel> mPlayList,boolean isSearch){
		if (mPlayList != null && mPlayList.size()>position) {
			// Unlike PlayMusic, this reuses the caller's objects. Every entry is reset to
			// musicType 0 and not playing, and for search results its display names are
			// overwritten with the original names.
			for (PlayModel model : mPlayList) {
				model.musicType=0;
				if (isSearch) {
					model.mengName=model.musicName;
					model.mengSinger=model.songerName;
				}
				model.isPlaying=false;
			}
			mPlayList.get(position).isPlaying=true;
			MusicPlayManager.getInstance(context).playAll(mPlayList,true);
		} else {
			Toast.makeText(context, "没有可播放的歌曲!", 500).show();
		}
	}
	//分享实现
	public void ShowShare(Context context, PlayModel playModel, MySong mySong){
		// The share dialog gets both the play entry and the song record, with no extra argument
		// and empty title strings.
		ShowShareDialog mShowShare = new ShowShareDialog(context, playModel, mySong, null);
		mShowShare.setDialogTitle("", "");
		mShowShare.show();
	}
	//下载菜单实现
	public void ShowDownloadMenu(final Context mContext, CharSequence titlename,List<TrackModel> downloadMenulist, final DownloadManager.ICallDownLoadItem callback){
		//下载列表项
		final CommonDialog dialog = new CommonDialog(mContext);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout menuview = new LinearLayout(mContext);
		menuview.setLayoutParams(mLayoutParams);
		menuview.setOrientation(LinearLayout.HORIZONTAL);
		// One menu item per TrackModel, laid out horizontally. Each item shows the rate name, the
		// rate type as text and the file size.
		for (int j = 0; j < downloadMenulist.size(); j++) {
			final TrackModel item = downloadMenulist.get(j);
			final VerDownLoadMenuItem menuitemiew = new VerDownLoadMenuItem(mContext,item.getRateName(),item.getRateType()+"",item.fileSize);
			if(menuitemiew == null){
				return;
			}
			menuitemiew.setOnClickListener(new VerDownLoadMenuItem.DoClick() {
				@Override
				public void onClick(String menuemame) {
					// The dialog is closed before the callback gets the TrackModel captured for
					// this item.
					dialog.dismiss();
					callback.callBackDown(item);
				}
			});
			menuview.addView(menuitemiew);
		}
		// titlename is used for both title arguments, and it must be non-null because toString is
		// called on it.
		dialog.hideBottomLayout(true);
		dialog.setDialogTitle(titlename.toString(),titlename.toString());
		dialog.setContainerView(menuview);
		dialog.show();
	}
	public void buyColorRing(final Context context, MySong mSong, PlayModel mPlayModel) {
		// A non-null song replaces any passed play model; with no song, mPlayModel must be
		// non-null.
		if (mSong!=null) {
			mPlayModel=changeToPlayModel(context, mSong, false);
		}
		// A converted song always has musicType 0, so this refusal can only match a play model
		// passed in directly with resID 0 and musicType 1.
		if (mPlayModel.resID==0 && mPlayModel.musicType==1) {
			AppUtils.showToast(context, "该歌曲不能设置彩铃");
		} else {
			// The anonymous callback needs a final reference to the model it will order.
			final PlayModel orderModel = mPlayModel;
			DialogUtil.showOrderRingDialog((Activity) context, mPlayModel, new CommonTextDialog.DialogOrderingCallBack() {

				@Override
				public void callBackOk(final ColourRingProduct ring) {
					// On confirm, the chosen ring product is purchased for the captured model;
					// cancelling does nothing.
					ColourRingBussnesUtil.purchaseCRBT((Activity) context, orderModel, ring);
				}

				@Override
				public void callBackCancel() {
				}
			});
		}
	}
}
