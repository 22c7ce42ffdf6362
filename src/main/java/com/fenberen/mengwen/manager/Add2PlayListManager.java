/*
 * Opens the playlist-add screen for one or more tracks. Each public method builds a
 * PlayListAddFargment, puts an "add_type" argument in a Bundle (12 with online ResBase data, 11
 * with local MusicInfo data), hands it the list and shows it through
 * FullActivity.startFullActivity. The singleton keeps the Context from the latest instance() call
 * in a static field. instance() must therefore run before any add call, and every screen is
 * launched from that stored context.
 */
package com.fenberen.mengwen.manager;

import android.content.Context;
import android.os.Bundle;

import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.model.utils.DataConverter;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.mengwen.base.FullActivity;
import com.fenberen.mengwen.ui.my.PlayListAddFargment;

import java.util.ArrayList;
import java.util.List;

public class Add2PlayListManager {

	private static Add2PlayListManager manager;
	private static Context context;
	public static final String RES_LIST = "res_list";

	/**
	 * Creates the single manager lazily but replaces the stored context on every call, so each
	 * caller gets the shared object bound to its own context.
	 */
	public static Add2PlayListManager instance(Context mContext) {
		if (manager == null)
			manager = new Add2PlayListManager();
		context = mContext;
		return manager;
	}

	/**
	 * 添加到播放列表
	 */
	public void addPlayModel2Playlist(PlayModel pm) {
		if (pm != null) {
			// Only a play model with a positive resID and musicType 0 is converted to a Ring and
			// sent down the online path. For example, resID 0, or any musicType other than 0, goes
			// through MusicInfo to the local path.
			if (pm.resID > 0 && pm.musicType == 0) {
				Ring ring = DataConverter.PlayModelToRing(pm);
				addOnline2Playlist(ring);
			} else {
				MusicInfo musicInf = MusicInfoManager.playModelToMusicInfo(pm);
				addLocal2Playlist(musicInf);
			}
		}
	}

	public void addOnline2Playlist(ResBase res) {
		PlayListAddFargment playListAddFargment = new PlayListAddFargment();
		Bundle bundle = new Bundle();
		bundle.putInt("add_type", 12);
		playListAddFargment.setArguments(bundle);
		List<ResBase> list = new ArrayList<ResBase>();
		list.add(res);
		playListAddFargment.setOnlineData(list);
		FullActivity.startFullActivity(context, playListAddFargment);
	}

	public void addLocal2Playlist(MusicInfo musicInf) {
		PlayListAddFargment playListAddFargment = new PlayListAddFargment();
		Bundle bundle = new Bundle();
		// A resID above 1 sends the local record as online data, as a bare ResBase built from its
		// id, parent id and name. A resID of 1 or lower keeps it local with add_type 11.
		if (musicInf.resID > 1) {
			bundle.putInt("add_type", 12);
			List<ResBase> onlineList = new ArrayList<ResBase>();
			ResBase res = new ResBase();
			res.resId = musicInf.resID;
			res.parentId = musicInf.parentID;
			res.resName = musicInf.musicName;
			onlineList.add(res);
			playListAddFargment.setOnlineData(onlineList);
		} else {
			bundle.putInt("add_type", 11);
			List<MusicInfo> localList = new ArrayList<MusicInfo>();
			localList.add(musicInf);
			playListAddFargment.setLocalData(localList);
		}
		playListAddFargment.setArguments(bundle);
		FullActivity.startFullActivity(context, playListAddFargment);
	}

	public void addOnline2Playlist(List<ResBase> onlineList) {
		PlayListAddFargment playListAddFargment = new PlayListAddFargment();
		Bundle bundle = new Bundle();
		bundle.putInt("add_type", 12);
		playListAddFargment.setArguments(bundle);
		playListAddFargment.setOnlineData(onlineList);
		FullActivity.startFullActivity(context, playListAddFargment);

	}

	/**
	 * 将网络资源添加到自定义列表中
	 * 
	 * @param id
	 *            自定义列表id
	 */
	public void addOnline2Playlist(long id, List<ResBase> onlineList) {
		PlayListAddFargment playListAddFargment = new PlayListAddFargment();
		Bundle bundle = new Bundle();
		bundle.putLong("add_self_list", id);
		bundle.putInt("add_type", 12);
		playListAddFargment.setArguments(bundle);
		playListAddFargment.setOnlineData(onlineList);
		FullActivity.startFullActivity(context, playListAddFargment);

	}

	public void addLocal2Playlist(List<MusicInfo> infList) {
		PlayListAddFargment playListAddFargment = new PlayListAddFargment();
		Bundle bundle = new Bundle();
		bundle.putInt("add_type", 11);
		playListAddFargment.setArguments(bundle);
		playListAddFargment.setLocalData(infList);
		FullActivity.startFullActivity(context, playListAddFargment);
	}

}
