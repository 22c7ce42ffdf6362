/*
 * Wraps the Tencent QQ SDK to sign a user in, load their QQ profile and share links or audio to
 * QQ. qqLogin either opens the SDK login with the get_simple_userinfo scope or, when the Tencent
 * session is already valid, goes straight to getUserInfo; BaseUIListener's success callback also
 * calls getUserInfo, so both paths end there. getUserInfo turns the profile JSON into a ZXUser,
 * stores it through ZXUserUtil.login and sends message 1 to the Handler given to the constructor.
 * The two share methods each pass a Bundle to shareToQQ and report a missing QQ client separately
 * from other errors.
 */
package com.fenberen.mengwen.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.mengwen.model.ZXUser;
import com.fenberen.mengwen.util.ZXUserUtil;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQLogin {
	private Activity activity;
	/**
	 * Created once per QQLogin; its session state decides whether qqLogin shows the login screen
	 * or reuses the current token.
	 */
	public Tencent mTencent;
	private BaseUIListener baseUIListener;
	
	// QQ登录参数
	public static final String appId = "";      	
	private static final String appKey = "";
	private static final String SCOPE = "get_simple_userinfo";
	/**
	 * Supplied by the caller; it receives only an empty message with what = 1, sent after the QQ
	 * user has been stored.
	 */
	private Handler handler;

	public QQLogin(Activity activity,Handler handler) {
		this.activity = activity;
		this.handler=handler;
		// Uses the application context so the Tencent instance does not hold the Activity itself.
		this.mTencent = Tencent.createInstance(appId, activity.getApplicationContext());
		// A single listener instance is reused for every login attempt made through this object.
		this.baseUIListener = new BaseUIListener();
	}
	
	/**
	 * 登录
	 */
	public void qqLogin() {
		if (!mTencent.isSessionValid()) {
			mTencent.login(activity, SCOPE,baseUIListener);
		} else {
			getUserInfo();
		}
	}
	
	/**
	 * 注销登录
	 */
	public void qqLoginout(){
		mTencent.logout(activity);
	}

	/**
	 * Expects a token to exist already, either from a finished login or from a still-valid
	 * session.
	 */
	private void getUserInfo() {
		QQToken qqToken = mTencent.getQQToken();
		// Kept final so the anonymous profile listener can read it when the request completes.
		final String openId = qqToken.getOpenId();
		com.tencent.connect.UserInfo mInfo = new com.tencent.connect.UserInfo(activity, qqToken);
		mInfo.getUserInfo(new IUiListener() {
			public void onError(UiError e) {
				Toast.makeText(activity,
						"errorMsg:" + e.errorMessage + "errorDetail:" + e.errorDetail, Toast.LENGTH_LONG)
						.show();
			}
			
			public void onComplete(Object response) {
				JSONObject json = (JSONObject) response;
				Log.i("AAA", "=======qq Login====222==" + json.toString());
				ZXUser user = new ZXUser();
				// The open id fills both user id and account; login type 1 here stands against 2
				// in SinaLogin.
				user.setUserId(openId);
				user.setAccount(openId);
				user.setLoginType(1);
				// optString returns an empty string for a missing key, so absent profile fields
				// are stored as "" rather than null.
				user.setNickName(json.optString("nickname"));
				user.setUserPic(json.optString("figureurl_qq_2"));
				user.setGender(json.optString("gender"));
				// The phone is carried over only when a previous user exists and has a non-empty
				// phone; otherwise the new user has none.
				if(ZXUserUtil.getLastUser()!=null && !TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone())){
					user.setPhone(ZXUserUtil.getLastUser().getPhone());
				}
				ZXUserUtil.login(user);
				// Sent only after ZXUserUtil.login returns, so the receiver can read the stored
				// user.
				handler.sendEmptyMessage(1);
			}
			public void onCancel() {
				Toast.makeText(activity, "", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	private class BaseUIListener implements IUiListener {
		public void onComplete(Object response) {
			AppUtils.showToast(activity, "");
			// Login success by itself is not enough: the profile request is what produces the
			// stored user and the handler message.
			getUserInfo();
		}

		public void onError(UiError e) {
			Toast.makeText(activity, "errorMsg:" + e.errorMessage + "errorDetail:" + e.errorDetail, Toast.LENGTH_LONG).show();
		}

		public void onCancel() {
			Toast.makeText(activity, "", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 分享到QQ
	 */
	public void shareMessage(String title, String content, String targetUrl, String imageUrl, String appName) {
		final Bundle bundle = new Bundle();
		bundle.putString("targetUrl", targetUrl);
		bundle.putString("title", title); // 标题
		bundle.putString("imageUrl", imageUrl);
		bundle.putString("summary", content);
		bundle.putString("appName", null);
		mTencent.shareToQQ(activity, bundle, new IUiListener() {
			public void onCancel() {
			}

			public void onComplete(Object arg0) {
				AppUtils.showToast(activity, "");
			}

			public void onError(UiError e) {
				// Error code -6 gets a short "QQ not installed" toast; every other code shows the
				// full error text with its number.
				if (e.errorCode == -6) {
					AppUtils.showToast(activity, "未安装手机QQ客户端");
				} else {
					Toast.makeText(activity,
							"errorMsg:" + e.errorMessage + "errorDetail:" + e.errorDetail + " errorCode=" + e.errorCode,
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * 分享到QQ好友
	 * @param title   分享标题    
	 * @param content 分享内容
	 * @param targetUrl  分享连接
	 * @param imageUrl  图片路径
	 * @param musicUrl  音频文件地址
	 * @param appName   分享应用名称
	 */
	public void toShareQQ(String title,String content,String targetUrl,String imageUrl,String musicUrl,String appName){
		// Error handling matches shareMessage, but this Bundle also sets an audio URL and the
		// appName argument.
		final Bundle params = new Bundle();
		params.putInt("req_type", 2);                   // 音乐类型
		params.putString("title",title);                // 分享标题
		params.putString("summary",content);            // 分享内容
		params.putString("targetUrl",targetUrl);        // 分享链接
		params.putString("imageUrl",imageUrl);          // 分享图片
		params.putString("audio_url",musicUrl);         // 音频文件地址
		params.putString("appName",appName);            // 应用名称
		params.putInt("cflag", 2);
		mTencent.shareToQQ(activity,params,new IUiListener(){
			public void onError(UiError e) {
				if (e.errorCode == -6) {
					AppUtils.showToast(activity, "未安装手机QQ客户端");
				} else {
					Toast.makeText(activity,
							"errorMsg:" + e.errorMessage + "errorDetail:" + e.errorDetail + " errorCode=" + e.errorCode,
							Toast.LENGTH_LONG).show();
				}
			}
			
			public void onComplete(Object arg0) {
				AppUtils.showToast(activity, "");
			}
			
			public void onCancel() {
				
			}
		});
	}
}
