/*
 * Holds one manager whose listener list is shared by all callers. Add and delete calls go to
 * FavoriteUtil with a callback that reports to the caller's ServiceResultHandler and, only on
 * success, notifies every listener. Each getInstance call replaces the stored context, so
 * favoriteOnline and delOnlineFavourite use the context of the latest caller.
 */
package com.telmerex.imusic.service;

import android.app.Activity;
import android.content.Context;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.handlers.ServiceResultHandler;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.util.FavoriteUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's online favourites, through FavoriteUtil (the portal's collect calls), with listeners
 * told of every change. Adding and removing need the Activity last passed to getInstance, which
 * asks for sign-in when there is no account.
 */
public class FavoriteManager {

	public interface OnFavoriteChangeListener {
		void change();
	}

	private static FavoriteManager instance;
	private Context mContext;
	private final List<OnFavoriteChangeListener> listeners = new ArrayList<OnFavoriteChangeListener>();

	public static synchronized FavoriteManager getInstance(Context context) {
		if (instance == null) {
			instance = new FavoriteManager();
		}
		instance.mContext = context;
		return instance;
	}

	public void setOnFavouriteChangeListener(OnFavoriteChangeListener listener) {
		// Adding the same listener twice keeps a single entry, so it is told once per change.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeFavoriteChangeListener(OnFavoriteChangeListener listener) {
		listeners.remove(listener);
	}

	private void notifyChange() {
		// Iterates over a copy, so a listener may remove itself inside change without breaking the
		// loop.
		for (OnFavoriteChangeListener listener : new ArrayList<OnFavoriteChangeListener>(listeners)) {
			listener.change();
		}
	}

	public boolean playModelIsFav(PlayModel playModel) {
		return FavoriteUtil.isCollectSong(playModel.resID);
	}

	public void prepareOnline() {
		FavoriteUtil.refreshFavoriteList();
		// Listeners are told right after the refresh call returns.
		notifyChange();
	}

	public void favoriteOnline(final MySong song, final ServiceResultHandler handler) {
		FavoriteUtil.favoriteSong((Activity) mContext, toPlayModel(song), resultListener(song, handler, "成功添加到我的喜欢"));
	}

	public void delOnlineFavourite(final MySong song, final ServiceResultHandler handler) {
		FavoriteUtil.deleteFavoriteSong((Activity) mContext, toPlayModel(song), resultListener(song, handler, "成功取消我的喜欢"));
	}

	private FavoriteUtil.ResultListener resultListener(final MySong song, final ServiceResultHandler handler,
			final String successMsg) {
		return new FavoriteUtil.ResultListener() {
			@Override
			public void onSuccess() {
				// Success carries code "0000" and the song; failure carries a null code and
				// FavoriteUtil's message, and leaves the listeners untold.
				handler.sendResult(ServiceResultHandler.SUCCESSED, "0000", successMsg, song);
				notifyChange();
			}

			@Override
			public void onFail(String msg) {
				handler.sendResult(ServiceResultHandler.ERROR, null, msg, song);
			}
		};
	}

	/**
	 * Only ids and names are copied; the flag and the URLs stay unset.
	 */
	private PlayModel toPlayModel(MySong song) {
		PlayModel playModel = new PlayModel();
		playModel.resID = song.resId;
		playModel.parentId = song.parentId;
		playModel.type = song.resType;
		playModel.contentId = song.contentId;
		playModel.musicName = song.song_name;
		playModel.songerName = song.singer_name;
		return playModel;
	}
}
