/*
 * Shared static helpers for the player UI: the playback notification with its button broadcasts,
 * toasts, call and foreground checks, a saved player page, share text, a song error report sent to
 * the server, and app exit. initNotification builds the notification once, and the setRemoteView
 * overloads then change it in place; those changes appear only when showNotification posts it
 * again. isAppAtBackground and isShowingNotification are plain static flags read by other code,
 * such as DeskLrcService's refresh loop.
 */
package com.telmerex.imusic.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.RemoteViews;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.util.DialogManager;
import com.fenberen.mengwen.ui.player.PlayerActivity;
import com.fenberen.mengwen.util.JsonParser;
import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUtils {

	/**
	 * Set by the screens when they start and stop.
	 */
	public static boolean isAppAtBackground = false;

	/**
	 * SharedPreferences file that holds the last player page.
	 */
	private static final String PREFS = "app_utils";

	/**
	 * The playback notification; null until initNotification.
	 */
	public static Notification notification;
	public static boolean isShowingNotification = false;
	/**
	 * Differs from DeskLrcService's 0x1002, so the lyric and playback notifications can be shown
	 * together.
	 */
	private static final int NOTIFICATION_ID = 0x1001;

	/**
	 * Builds the playback notification: cover, track info, and previous / play-pause / next /
	 * close buttons that send the statu_bar_* broadcasts ImusicApplication handles.
	 */
	public static void initNotification(Context context) {
		// The application context keeps the stored notification and its intents from referring to
		// a screen.
		context = context.getApplicationContext();
		// FLAG_UPDATE_CURRENT updates a matching pending intent instead of reusing a stale one;
		// FLAG_IMMUTABLE is added only on API 23 and above.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.statusbar_notification);
		views.setOnClickPendingIntent(R.id.ib_prev, statuBarIntent(context, ImusicApplication.StatuBarPrev, flags));
		views.setOnClickPendingIntent(R.id.ib_pausePlay, statuBarIntent(context, ImusicApplication.StatuBarPlayState, flags));
		views.setOnClickPendingIntent(R.id.ib_next, statuBarIntent(context, ImusicApplication.StatuBarNext, flags));
		views.setOnClickPendingIntent(R.id.ib_close, statuBarIntent(context, ImusicApplication.StatuBarRemove, flags));
		// Tapping the notification body opens PlayerActivity; NEW_TASK is needed to start it from
		// outside an activity.
		Intent intent = new Intent(context, PlayerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.statusbar_icon)
				.setContent(views)
				.setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, flags))
				.build();
	}

	private static PendingIntent statuBarIntent(Context context, String action, int flags) {
		Intent intent = new Intent(action);
		// Limiting the broadcast to this package keeps the button presses inside the app. Request
		// code 0 is shared, so the four intents differ only by action.
		intent.setPackage(context.getPackageName());
		return PendingIntent.getBroadcast(context, 0, intent, flags);
	}

	/**
	 * Writes "name - singer", or just the name when the singer is empty, e.g. "Song - Band";
	 * nothing happens before initNotification or with a null model.
	 */
	public static void setRemoteView(Context context, int viewId, PlayModel playModel) {
		if (notification != null && playModel != null) {
			String info = playModel.musicName;
			if (!TextUtils.isEmpty(playModel.songerName)) {
				info += " - " + playModel.songerName;
			}
			notification.contentView.setTextViewText(viewId, info);
		}
	}

	/**
	 * A null or non-bitmap drawable shows the default cover.
	 */
	public static void setRemoteView(Context context, int viewId, Drawable drawable) {
		if (notification != null) {
			if (drawable instanceof BitmapDrawable) {
				notification.contentView.setImageViewBitmap(viewId, ((BitmapDrawable) drawable).getBitmap());
			} else {
				notification.contentView.setImageViewResource(viewId, R.drawable.music_no_pic_def);
			}
		}
	}

	/**
	 * Puts a resource image into the given view; like the other overloads, it needs
	 * showNotification before it is seen.
	 */
	public static void setRemoteView(Context context, int viewId, int drawableRes) {
		if (notification != null) {
			notification.contentView.setImageViewResource(viewId, drawableRes);
		}
	}

	public static void showNotification(Context context) {
		// Before initNotification, nothing is posted and the flag stays false.
		if (notification != null) {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
			isShowingNotification = true;
		}
	}

	public static void hideStatusBar(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		isShowingNotification = false;
	}
	private static final String LAST_PAGE = "player_last_page";

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same as showToast, but stays on screen longer.
	 */
	public static void showToastWarn(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showToastOK(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Whether the phone is ringing or in a call.
	 */
	public static boolean isCalling(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// True while ringing or off hook; only the idle state counts as not calling.
		return tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}

	public static void hideInputKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Whether no screen of this app is in the foreground.
	 */
	public static boolean isApplicationAtBackground(Context context) {
		// Looks up the process named after the package and reports whether its importance is
		// anything other than foreground; with no process list, or no matching process, it answers
		// true.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}

	/**
	 * The player page shown last; the middle page (1) at first.
	 */
	public static int getLastPage(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(LAST_PAGE, 1);
	}

	public static void setLastPage(Context context, int page) {
		// commit writes synchronously, so the new page is saved when this returns.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(LAST_PAGE, page).commit();
	}

	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static String getShareText(Context context, PlayModel playModel) {
		// For example, song A by B becomes 分享好听音乐《A》 - B; an empty singer leaves off the dash
		// part.
		String text = "分享好听音乐《" + playModel.musicName + "》";
		if (!TextUtils.isEmpty(playModel.songerName)) {
			text += " - " + playModel.songerName;
		}
		return text;
	}

	/**
	 * Lets the user report what is wrong with the song playing; the report goes to the server as
	 * a suggestion naming the song.
	 */
	public static void showMusicErrorDialog(final Context context) {
		final PlayModel playModel = MusicPlayManager.getInstance(context).getPlayModel();
		if (playModel == null) {
			return;
		}
		final String[] errors = { "歌曲无法播放", "歌词错误", "歌手图片错误", "歌曲信息错误" };
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, errors));
		// The dialog is kept by the key DialogManager returns, which the click handler uses to
		// close it before reporting.
		final String dialog = DialogManager.showDialog(context, "歌曲报错", listView, null, null, "取消", null, null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DialogManager.closeDialog(dialog);
				Map<String, String> params = new HashMap<String, String>();
				params.put("portal", Constants.PORTAL);
				// userAddress is filled with the phone's IMSI from PhoneUtil.
				params.put("userAddress", PhoneUtil.getInstance(context).getIMSI());
				params.put("channelId", Constants.CHANNELID);
				// The text is URL-encoded twice: ":" becomes %3A and then %253A, and a space
				// becomes + and then %2B. It carries the chosen reason, name, singer and resID.
				params.put("suggestion", URLEncoder.encode(URLEncoder.encode(errors[position] + ":" + playModel.musicName
						+ "-" + playModel.songerName + "(" + playModel.resID + ")")));
				ImusicApplication.getInstance().getController().reportSuggest(params, new OnHttpPostListener() {
					@Override
					public void onHttpRespondContent(int statusCode, int commandId, String dataContent) {
						try {
							// A parse exception falls through to the same failure toast as a
							// non-success reply or a network exception.
							if (JsonParser.isSuccessResult(dataContent)) {
								showToastOK(context, "感谢您的反馈");
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						showToastWarn(context, "反馈失败，请稍后重试");
					}

					@Override
					public void onException(int statusCode, Exception e) {
						showToastWarn(context, "反馈失败，请稍后重试");
					}
				});
			}
		});
	}

	/**
	 * Stops the player and its service, clears the app's notifications, finishes its screens and
	 * ends the process.
	 */
	public static void exitApp(Context context) {
		// Playback stops first. Then every notification of the app is cancelled and every task of
		// the app is finished and removed; the process is killed last, so nothing after it runs.
		MusicPlayManager.getInstance(context).stopPlayMusic(true);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.AppTask task : am.getAppTasks()) {
			task.finishAndRemoveTask();
		}
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
