// Stand-in for the Tencent QQ open SDK's UserInfo: answers get_user_info, on the main thread, for
// the account the token names (a nickname and a picture URL made from its openid).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenberen.mengwen.communication.HttpProtocol;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final String openId = token.getOpenId();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("ret", 0);
					json.put("nickname", "qq_" + openId.substring(0, 8).toLowerCase());
					json.put("figureurl_qq_2", "http://" + HttpProtocol.SERVER_HOST.split("/")[0] + "/files/pic/qq" + openId + ".png");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onComplete(json);
			}
		});
	}
}
