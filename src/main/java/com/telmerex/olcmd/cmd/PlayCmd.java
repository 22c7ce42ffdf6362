package com.telmerex.olcmd.cmd;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telmerex.olcmd.log.D;
import com.telmerex.olcmd.log.E;
import com.telmerex.olcmd.log.W;
import com.telmerex.olcmd.util.AppTools;
import com.fenberen.mengwen.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayCmd extends CmdBase {
	
	public boolean parseCmd(Context context,
			JSONArray resultArray) {
		boolean success = true;
		if (resultArray == null) {
			return true;
		}
		try {
			int lenth = resultArray.length();
			D.log(getCmdName() + "-resultArray.length:" + lenth);
			ArrayList<String> songArray = new ArrayList<String>();
			for (int i = 0; i < lenth; i++) {// 循环执行数组的每次预期
				JSONObject j = resultArray.getJSONObject(i);
				if (checkData(context,j)) {
					j.put("backMethod", getCmdName());// 用于更新周期
					songArray.add(j.toString());
				}
			}
			D.log("songArray.size()>0;===============================" + songArray.size());
			if (songArray.size() > 0) {
				String[] songs = new String[songArray.size()];
				songArray.toArray(songs);
				JSONObject j = new JSONObject(songs[0]);
				int keyId = j.getInt("id");
				if (keyId != 0) {
					String title = j.getString("title");
					String alertMessage = j.getString("alertMessage");
					showNotification(context, songs,title, alertMessage, keyId);
				}
			}
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}

	public void showNotification(Context context,String[] songs,String title,
			String msg,int reqCode) {
		try {
			E.log(TAG, "playsong showNotification cmd content:" + songs.toString());
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE); // 获得消息管理器
			String appName = title;
			Intent intent = new Intent("com.fenberen.mengwen.olcmd.receiver.TipTaskCmdReceiver");
			intent.putExtra("key", "PLAYSONG");
			intent.putExtra("songs", songs);
			intent.putExtra("packagename", AppTools.getPackageName(context));
			// 将intent对象包装起来
			PendingIntent pendIntent = PendingIntent.getBroadcast(context,
					reqCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification.Builder(context).setContentTitle(appName)
					.setContentText(msg).setContentIntent(pendIntent).build();
			notification.icon = R.drawable.cy_logo;
			notification.tickerText = appName+":"+msg;
			// 添加声音提示
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.defaults |= 0x10;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(reqCode, notification);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public void execute(Context context, JSONObject j) {
		/**
		 * 音乐播放，实现方式暂时采用打开界面切换到音乐播放界面
		 */
		try {
			int resId = j.optInt("resId");
			if (resId != 0) {
				String song = j.optString("song");
				String singer = j.optString("singer");
				String url = j.optString("url");
				String packName = "com.fenberen.mengwen";
				Intent intent = new Intent("com.telmerex.imusic.controller.LoadingActivity");
				intent.setClassName(packName,
						"com.telmerex.imusic.controller.LoadingActivity");
				intent.setAction("PLAY_SONG");
				intent.putExtra("PLAY_SONG_MUSICNAME", song);
				intent.putExtra("PLAY_SONG_SINGERNAME", singer);
				intent.putExtra("PLAY_SONG_RESID", resId);
				intent.putExtra("PLAY_SONG_URL", url);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			E.log("NameNotFoundException？");
			e.printStackTrace();
		}
	}

	public void notipexecute(Context context, JSONObject j)
			throws JSONException {
		int keyId = j.getInt("id");
		if (keyId != 0) {
			W.log("播放的ID：..." + keyId);
			String title = j.getString("title"); //标题信息
			String alertMessage = j.getString("alertMessage"); //提示信息
			showNotification(context, this.getClass().getName(), j.toString(),title, alertMessage, keyId);
		}
	}

	public String getCmdName() {
		return "task.get_play";
	}

	public void pushToJson(JSONObject targetJsonObj) {

	}

	public boolean checkData(Context context,JSONObject j) {

		return true;
	}

	public int getInfoID() {
		return TASK_ID_PLAY;
	}

}
