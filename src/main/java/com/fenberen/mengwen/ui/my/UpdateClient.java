/*
 * Asks the server whether a newer app version exists and, if so, offers it in a dialog. On
 * confirmation the package is downloaded with AppFileDownUtils. A handler then reacts to its
 * finish or failure messages, either by opening the package installer or by showing a toast. The
 * shared instance comes from getInstance, and getVersionNoProgress is the entry point.
 */
package com.fenberen.mengwen.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.util.JsonParser;
import com.fenberen.mengwen.view.CommonTextDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 版本更新：查询服务器版本，有新版本时提示并下载安装包
 */
public class UpdateClient {

	private static UpdateClient instance;

	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static UpdateClient getInstance() {
		if (instance == null) {
			instance = new UpdateClient();
		}
		return instance;
	}

	/**
	 * 后台检查新版本，不显示进度
	 */
	public void getVersionNoProgress(final Activity activity) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("channelId", Constants.CHANNELID);
		ImusicApplication.getInstance().getController().GetVersion(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				try {
					// Needs both HTTP 200 and a success result; anything else ends silently with
					// no dialog.
					if (code == 200 && JsonParser.isSuccessResult(content)) {
						JSONObject json = new JSONObject(content);
						// Only the string "1" means an update is available; a missing or other
						// value is treated as up to date.
						if ("1".equals(json.optString("isUpdate"))) {
							showUpdateDialog(activity, json.optString("version"), json.optString("updateInfo"),
									json.optString("downloadUrl"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onException(int what, Exception e) {
				e.printStackTrace();
			}
		});
	}

	private void showUpdateDialog(final Activity activity, final String version, String updateInfo,
			final String downloadUrl) {
		// Shows the version line as the header and the server's updateInfo as the body; cancelling
		// does nothing.
		CommonTextDialog dialog = new CommonTextDialog(activity, "发现新版本", "最新版本：" + version, updateInfo,
				new CommonTextDialog.DialogCallBack() {
					@Override
					public void callBackOk() {
						// The saved file name is a fixed prefix, the version and ".apk"; version
						// "3.2" ends in "_3.2.apk".
						downloadApk(activity, downloadUrl, "mengwen_" + version + ".apk");
					}

					@Override
					public void callBackCancel() {
					}
				});
		dialog.show();
	}

	private void downloadApk(final Activity activity, String downloadUrl, String fileName) {
		AppUtils.showToast(activity, "正在下载新版本");
		// Built on the calling thread's looper; on MSG_FINISH, msg.obj is taken as the file name
		// and resolved with getFileStreamPath.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case AppFileDownUtils.MSG_FINISH:
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// getFileStreamPath resolves the name inside the app's private files
					// directory, and the type marks it as an Android package.
					intent.setDataAndType(Uri.fromFile(activity.getFileStreamPath((String) msg.obj)),
							"application/vnd.android.package-archive");
					// NEW_TASK starts the installer in its own task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
					break;
				case AppFileDownUtils.MSG_FAILURE:
					AppUtils.showToast(activity, "新版本下载失败");
					break;
				}
			}
		};
		// The download gets the application context, while the activity is kept only for the toast
		// and the install intent.
		new AppFileDownUtils(activity.getApplicationContext(), handler, downloadUrl, fileName).start();
	}
}
