/*
 * Sends a praise request through the application's controller and turns the reply into one
 * PraiseCallBack call: success with the count string, or faile.
 */
package com.fenberen.mengwen.util;

import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PraiseUtil {

	public interface PraiseCallBack {
		void success(String counts);

		void faile();
	}

	/**
	 * Praises a song list (zte_client/praise_action); success gets the list's new praise count.
	 */
	public static void praiseAlbum(String id, final PraiseCallBack callBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", "");
		params.put("channelId", Constants.CHANNELID);
		params.put("praiseId", id);
		params.put("praiseType", "1");
		params.put("portal", Constants.PORTAL);
		ImusicApplication.getInstance().getController().praise(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int statusCode, int commandId, String dataContent) {
				// A non-success reply or a parse exception falls through to faile; the return
				// keeps a successful praise from also reporting failure.
				try {
					if (JsonParser.isSuccessResult(dataContent)) {
						callBack.success(new JSONObject(dataContent).optString("praiseCount"));
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				callBack.faile();
			}

			@Override
			public void onException(int statusCode, Exception e) {
				// Transport errors report failure without the status code or exception reaching
				// the caller.
				callBack.faile();
			}
		});
	}
}
