/*
 * Opens music-library screens on HomeMainAcitivity. Each method builds a fragment, fills its
 * arguments bundle and hands it to the activity's add-fragment method. The Context passed in must
 * therefore be that activity, or the cast fails.
 */
package com.fenberen.mengwen.util;

import android.content.Context;
import android.os.Bundle;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.model.TopicControlList;
import com.fenberen.mengwen.model.TopicModel;
import com.fenberen.mengwen.ui.HomeMainAcitivity;
import com.fenberen.mengwen.ui.PlayListActivity;
import com.fenberen.mengwen.ui.musiclib.MusicClassifyFragment;
import com.fenberen.mengwen.ui.musiclib.PlayListActivity_Classify;

import java.util.List;

/**
 * 公共数据
 * 
 * 
 */
public class CommonData {
	
	/**
	 * Six category codes, numbered 1 through 6; they are not final, so any code can reassign them.
	 */
	public static int Recommend = 1;
	public static int NewSong = 2;
	public static int AlbumType = 3;
	public static int Playlist = 4;
	public static int SongOrder = 5;
	public static int MvOrder = 6;
	
	// 音乐库推荐
	public static void RunToPlayListForRecommand(Context mContext ,int postion,List<SongForm> sfList){
		if (sfList != null) {
			// A null list opens nothing. The list is set straight on the fragment's sfList field
			// rather than in the bundle, so only position and cacheKey travel in the arguments.
			BaseFragment f = new PlayListActivity();
			Bundle args = new Bundle();
			args.putInt("position", postion);
			args.putString("cacheKey", Constants.MUSICLIB_RECOMMAND_GD);
			((PlayListActivity) f).sfList = sfList;
			f.setArguments(args);
			((HomeMainAcitivity) mContext).addFragmentButtomToTop(f);
		}
	}
	
	// 广告
	public static void RunToPlayListForAD(Context mContext ,int postion,List<SongForm> sfList){
		if (sfList != null) {
			BaseFragment f = new PlayListActivity();
			Bundle args = new Bundle();
			args.putInt("position", postion);
			// Same as the recommendation route, differing only in the cacheKey constant.
			args.putString("cacheKey", Constants.MUSICLIB_RECOMMAND_AD);
			((PlayListActivity) f).sfList = sfList;
			f.setArguments(args);
			((HomeMainAcitivity) mContext).addFragmentButtomToTop(f);
		}
	}

	// 音乐库分类
	public static void RunToClassifyMusic(Context mContext, TopicModel mTopicModel){
		// There is no null check here, so a null mTopicModel throws. The topic id doubles as the
		// cacheKey, and the title goes under the key "tittle" as spelled.
		BaseFragment f = new MusicClassifyFragment();
		Bundle args = new Bundle();
		args.putString("tittle", mTopicModel.getTopicName());
		args.putString("cacheKey", mTopicModel.getTopicId());
		f.setArguments(args);
		((HomeMainAcitivity) mContext).addFragmentButtomToTop(f);
	}
	
	// 音乐库分类---歌单页面
	public static void RunToPlayListForClassify(Context mContext, String topicId, int postion, List<TopicControlList> mTopicControlList) {
		if (mTopicControlList != null) {
			// Unlike the other routes, this one adds topicId to the bundle and slides the fragment
			// in with addFragmentRightToLeft.
			BaseFragment f = new PlayListActivity_Classify();
			Bundle args = new Bundle();
			args.putInt("position", postion);
			args.putString("topicId", topicId);
			args.putString("cacheKey", Constants.MUSICLIB_RECOMMAND_GDID);
			((PlayListActivity_Classify) f).sfList = mTopicControlList;
			f.setArguments(args);
			((HomeMainAcitivity) mContext).addFragmentRightToLeft(f);
		}
	}
}
