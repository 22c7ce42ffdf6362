/*
 * Runs a one-second refresh loop on a Handler that rebuilds a single notification from the play
 * manager's current song, lyric and position. The loop starts in onCreate and ends when the app
 * comes back to the foreground or the service is destroyed. The static instance lets other code
 * reach the running service, for example to call notification with a new lock setting.
 */
package com.telmerex.imusic.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.view.lrc.LyricParser;

import java.io.File;

/**
 * Desktop lyric: shows the lyric line of the playing song in a notification, updated every
 * second while the app is in the background; back in the foreground the service stops. A locked
 * lyric can't be swiped away.
 */
public class DeskLrcService extends Service {

	public static DeskLrcService instance;

	private static final int NOTIFICATION_ID = 0x1002;
	private final LyricParser lyricParser = new LyricParser();
	/**
	 * Holds the lyric object last given to the parser, compared by identity, so a tick reparses
	 * only when the song's lrc object changes.
	 */
	private Object parsedLrc;
	private boolean isLock;

	private final Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!AppUtils.isAppAtBackground) {
				stopSelf();
				return;
			}
			notification(isLock);
			sendEmptyMessageDelayed(0, 1000);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The saved lock setting applies from the first tick, and message 0 starts the loop at
		// once.
		isLock = SettingManager.getInstance().getDesktopLrcLockCheck(this);
		refreshHandler.sendEmptyMessage(0);
	}

	@Override
	public void onDestroy() {
		// Dropping the pending message ends the loop, so no tick rebuilds the notification after
		// it is cancelled.
		refreshHandler.removeMessages(0);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		instance = null;
		super.onDestroy();
	}

	public void notification(boolean isLock) {
		// Stored so that later ticks keep the lock state passed here.
		this.isLock = isLock;
		MusicPlayManager playManager = MusicPlayManager.getInstance(this);
		PlayModel playModel = playManager.getPlayModel();
		String title = "";
		String line = "";
		if (playModel != null) {
			title = playModel.musicName;
			if (playModel.lrc != parsedLrc) {
				parsedLrc = playModel.lrc;
				if (parsedLrc instanceof File) {
					lyricParser.parser((File) parsedLrc);
				} else if (parsedLrc instanceof String) {
					lyricParser.parser((String) parsedLrc);
				} else {
					lyricParser.clear();
				}
			}
			// The offset is set on every tick, so a changed offset shows without reparsing; an
			// index below 0 leaves the text empty.
			lyricParser.setOffset(playManager.getPlayModelLrcOffset());
			int index = lyricParser.getCurrentLyricIndex(playManager.getCurrentPostion());
			if (index >= 0) {
				line = lyricParser.getAllLyric().get(index);
			}
		}
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.statusbar_icon)
				.setContentTitle(title).setContentText(line).setOngoing(isLock).build();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}
}
