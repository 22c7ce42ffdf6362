package com.telmerex.olcmd.cmd;

import android.content.Context;
import android.content.Intent;

import com.telmerex.olcmd.log.E;
import com.telmerex.olcmd.log.I;
import com.telmerex.olcmd.util.AppTools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadCmd extends CmdBase {
	public String getCmdName() {
		return "task.get_download";
	}

	public void execute(Context context, JSONObject j) throws JSONException {
		/**
		 * 通过广播交给DownloadReceiver处理下载
		 */
		Intent intent = new Intent(
				"com.fenberen.mengwen.olcmd.receiver.DownloadReceiver");
		intent.putExtra("cmdJson", j.toString());
		intent.putExtra("url", j.optString("downloadUrl"));
		intent.putExtra("msg", j.optString("desc"));
		intent.putExtra("packagename", AppTools.getPackageName(context));
		context.sendBroadcast(intent);
	}

	public void pushToJson(JSONObject targetJsonObj) {

	}

	public void notipexecute(Context context, JSONObject j)
			throws JSONException {
		int keyId = j.getInt("id");
		I.log("DownLoadCmd ID:" + keyId);
		if (keyId != 0) {
			switch (AppTools.netType(context)) {
			case 1://wifi
				if (j.optBoolean("autoDownloadFlag_wifi")) {// 静默下载
					I.log("DownloadCmd--autoDownloadFlag_wifi==true");
					/**
					 * 通过广播交给DownloadReceiver处理下载
					 */
					Intent intent = new Intent(
							"com.fenberen.mengwen.olcmd.receiver.DownloadReceiver");
					intent.putExtra("cmdJson", j.toString());
					intent.putExtra("hidden", true);
					intent.putExtra("url", j.optString("downloadUrl"));
					intent.putExtra("msg", j.optString("desc"));
					intent.putExtra("className", this.getClass().getName());
					intent.putExtra("packagename", AppTools.getPackageName(context));
					context.sendBroadcast(intent);
				} else {
				I.log("DownloadCmd--autoDownloadFlag_wifi==false");
				String title = j.getString("title");
				String alertMessage = j.getString("alertMessage");
				showNotification(context, this.getClass().getName(), j.toString(),
						title, alertMessage, keyId);
				}
				break;
			case 2:
				if (j.optBoolean("autoDownloadFlag_3g")) {
					/**
					 * 通过广播交给DownloadReceiver处理下载
					 */
					// 静默下载
					I.log("DownloadCmd--autoDownloadFlag_3g==true");
					Intent intent = new Intent(
							"com.fenberen.mengwen.olcmd.receiver.DownloadReceiver");
					intent.putExtra("cmdJson", j.toString());
					intent.putExtra("hidden", true);
					intent.putExtra("url", j.optString("downloadUrl"));
					intent.putExtra("msg", j.optString("desc"));
					intent.putExtra("className", this.getClass().getName());
					intent.putExtra("packagename", AppTools.getPackageName(context));
					context.sendBroadcast(intent);
				} else {
				I.log("DownloadCmd--autoDownloadFlag_3g==false");
				String title = j.getString("title");
				String alertMessage = j.getString("alertMessage");
				showNotification(context, this.getClass().getName(), j.toString(),
						title, alertMessage, keyId);
				}
				break;
			}

		}
	}

	public boolean checkData(Context context,JSONObject j) throws JSONException {
		String checkStr = "[A-Za-z]+://[^\\s]*";
		boolean match = false;
		String ins = j.getString("downloadUrl");
		if(ins!=null&&ins.length()>0){}
		Pattern regex = Pattern.compile(checkStr);
		Matcher matcher = regex.matcher(ins);
		match = matcher.matches();
		E.log("download info:" + ins + match);
		return match;
	}

	public int getInfoID() {
		return TASK_ID_DOWNLOAD;
	}
}
