/*
 * Sets a PlayModel as a device ring through the shared ServiceManager: the three fixed setters
 * pass RingtoneManager's ringtone, notification and alarm types to setDefaultRingImpl, while
 * setByTypeRing passes the caller's ring type code to setDefaultRing.
 */
package com.fenberen.mengwen.util;

import android.content.Context;
import android.media.RingtoneManager;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.utils.ServiceManager;

/**
 * 振铃：把歌曲下载到铃声目录并设为来电、短信或闹钟铃声
 */
public class RingAbilityUtil {

	public static void setDefaultRing(PlayModel model, Context context) {
		// The third argument is passed as null in every setter here.
		ServiceManager.getInstance().setDefaultRingImpl(context, model, null, RingtoneManager.TYPE_RINGTONE);
	}

	public static void setDefaultMsgRing(PlayModel model, Context context) {
		ServiceManager.getInstance().setDefaultRingImpl(context, model, null, RingtoneManager.TYPE_NOTIFICATION);
	}

	public static void setDefaultAlarmRing(PlayModel model, Context context) {
		ServiceManager.getInstance().setDefaultRingImpl(context, model, null, RingtoneManager.TYPE_ALARM);
	}

	/**
	 * 已取得下载地址的铃声按 ringType（1 来电、2 短信、4 闹钟、5 副卡来电）设置
	 */
	public static void setByTypeRing(PlayModel model, Context context, int ringType) {
		ServiceManager.getInstance().setDefaultRing(context, model, null, ringType);
	}
}
