package com.telmerex.olcmd.cmd;

import android.content.Context;
import android.content.Intent;

import com.telmerex.olcmd.log.I;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogCmd extends CmdBase {
	@Override
	public int getInfoID() {
		return TASK_ID_CATALOG;
	}

	@Override
	public String getCmdName() {
		return "task.get_catalog";
	}

	@Override
	public boolean checkData(Context context, JSONObject cmdJson)
			throws JSONException {
		return true;
	}

	@Override
	public void execute(Context context, JSONObject cmdJson)
			throws JSONException {
		try {
			String packName = "com.fenberen.mengwen";
			Intent intent = new Intent("com.telmerex.imusic.controller.LoadingActivity");
			intent.setClassName(packName,
					"com.telmerex.imusic.controller.LoadingActivity");
			JSONObject json = new JSONObject();
			json.put("resType", cmdJson.optInt("childrenType"));
			json.put("resId", cmdJson.optLong("catalogId"));
			json.put("resName", cmdJson.optString("name"));
			intent.setAction("SHOW_ALBUM");
			intent.putExtra("jsonObject", json.toString());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}

	@Override
	public void notipexecute(Context context, JSONObject cmdJson)
			throws JSONException {
		int keyId = cmdJson.getInt("id");
		I.log("cmd ID:" + keyId);
		if (keyId != 0) {
			String title = cmdJson.getString("title");
			String alertMessage = cmdJson.getString("alertMessage");
			showNotification(context, this.getClass().getName(),
					cmdJson.toString(), title, alertMessage, keyId);
		}
	}

	@Override
	public void pushToJson(JSONObject targetJsonObj) {

	}
}
