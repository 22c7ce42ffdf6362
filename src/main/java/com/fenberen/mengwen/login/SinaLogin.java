/*
 * Signs a user in with Sina Weibo and saves their Weibo profile as the current ZXUser.
 * login(Activity, Handler) must come first: it sets the activity, handler and token that the later
 * steps use, then either reuses a stored valid OAuth2 token or starts SSO authorization, whose
 * AuthDialogListener leads back to the same private login(token). That method saves the token and
 * starts a thread calling showUserInfo, which requests users/show through requestAsync with the
 * token attached. mListener parses the reply, stores the user through ZXUserUtil.save and sends
 * message 1 to the handler.
 */
package com.fenberen.mengwen.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.mengwen.model.ZXUser;
import com.fenberen.mengwen.share.weibo.AccessTokenKeeper;
import com.fenberen.mengwen.util.ZXUserUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaLogin {

	/** 用户信息的接口地址 */
	protected static final String API_SERVER  = "https://api.weibo.com/2";
	private static final String API_BASE_URL = API_SERVER + "/users";

	/** 读取用户信息的API */
	private static final int READ_USER = 0;
	private static final int READ_USER_BY_DOMAIN = 1;
	private static final int READ_USER_COUNT = 2;

	/**
	 * Maps each READ_* key to its endpoint URL; only READ_USER is looked up in this class.
	 */
	private static final SparseArray<String> sAPIList = new SparseArray<String>();
	static {
		// /users/show
		sAPIList.put(READ_USER, API_BASE_URL + "/show.json");
		// /users/domain_show
		sAPIList.put(READ_USER_BY_DOMAIN, API_BASE_URL + "/domain_show.json");
		// /users/counts
		sAPIList.put(READ_USER_COUNT, API_BASE_URL + "/counts.json");
	}

	Activity activity;
	/**
	 * Shared state: set by login and by AuthDialogListener.onComplete, and read by requestAsync,
	 * which refuses to send anything while it is null.
	 */
	Oauth2AccessToken mAccessToken;
	public SsoHandler mSsoHandler;
	WeiboAuth mWeiboAuth;
	private Handler handler;

	private String revokeUrl = "https://api.weibo.com/oauth2/revokeoauth2";

	String TAG = "SinaLogin";

	// 登录新浪微博帐号
	public void login(Activity activity,Handler handler) {
		this.activity = activity;
		this.handler=handler;
		mAccessToken = AccessTokenKeeper.readAccessToken(activity);
		// A stored token that is still valid skips the authorization screen entirely.
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			login(mAccessToken);
		} else {
			mWeiboAuth = new WeiboAuth(activity, "", "http://music.example",
					"statuses_to_me_read,follow_app_official_microblog,invitation_write");
			mSsoHandler = new SsoHandler(activity, mWeiboAuth);
			// The outcome comes back through AuthDialogListener, which continues with login(token)
			// only when the parsed token is valid.
			mSsoHandler.authorize(new AuthDialogListener(activity));
		}
	}
	
	// 退出新浪微博帐号
	public static void Loginout(Activity activity){
		// Only removes the stored token; being static, it needs no SinaLogin instance or earlier
		// login call.
		AccessTokenKeeper.clear(activity);
	}

	private void login(Oauth2AccessToken mAccessToken) {
		// Written every time, including when the token was just read from storage.
		AccessTokenKeeper.writeAccessToken(activity, mAccessToken);
		// Parsed on the calling thread before the worker starts, so a non-numeric uid throws here.
		long uid = Long.parseLong(mAccessToken.getUid());
		// A new thread is started for every login; the request itself is then handed to
		// AsyncWeiboRunner.
		new Thread() {
			public void run() {
				showUserInfo(uid, mListener);
			}
		}.start();
	}

	class AuthDialogListener implements WeiboAuthListener {

		private Activity activity;

		public AuthDialogListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onComplete(Bundle values) {
			// The bundle is parsed first, and only a valid session continues; otherwise the
			// returned code is shown to the user.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				login(mAccessToken);
			} else {
				String code = values.getString("code");
				AppUtils.showToast(activity, "" + code + "]");
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			AppUtils.showToast(activity, "" + e.getMessage());
		}

		@Override
		public void onCancel() {
			AppUtils.showToast(activity, "");
		}
	}

	/**
	 * 读取用户信息
	 * 
	 * @param uid
	 *            用户ID
	 * @param mListener
	 */
	public void showUserInfo(long uid, RequestListener mListener) {
		WeiboParameters params = new WeiboParameters();
		params.put("uid",uid);
		requestAsync(sAPIList.get(READ_USER), params, "GET", mListener);
	}

	public RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			// An empty reply is dropped silently: no user is saved and no message is sent.
			if (!TextUtils.isEmpty(response)) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure is sent through onWeiboException so the user sees the same
					// error toast.
					onWeiboException(new WeiboException(e.getMessage()));
					return;
				}
				System.out.println(response);
				// optLong falls back to 0, so a reply without "id" stores the account and user id
				// as "0".
				Long uid= jsonObject.optLong("id", 0);
				String nickname = jsonObject.optString("screen_name", "");
				String photoUrl = jsonObject.optString("profile_image_url","");
				String gender = jsonObject.optString("gender", "");
				ZXUser user = new ZXUser();
				user.setAccount(uid+"");
				user.setUserId(uid+"");
				user.setNickName(nickname);
				user.setLoginType(2);
				user.setUserPic(photoUrl);
				if("".equals(gender)){
					user.setGender("");
				}else if("".equals(gender)){
					user.setGender("");
				}else{
					user.setGender("");
				}
				// Same carry-over as QQLogin: the phone is kept from the previous user only when
				// that user has a non-empty one.
				if(ZXUserUtil.getLastUser()!=null && !TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone())){
					user.setPhone(ZXUserUtil.getLastUser().getPhone());
				}
				// Stores the user with ZXUserUtil.save, whereas QQLogin uses ZXUserUtil.login.
				ZXUserUtil.save(user);
				// The message goes onto the handler's own looper, whichever thread this callback
				// runs on.
				handler.sendEmptyMessage(1);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.e(TAG, e.getMessage());
			AppUtils.showToast(activity, "获取用户信息错误" + e.getMessage());
		}
	};

	protected void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
		// If any argument or the token is missing, it only logs and returns, so the listener never
		// fires and the handler gets no message.
		if (mAccessToken == null || TextUtils.isEmpty(url) || params == null || TextUtils.isEmpty(httpMethod)
				|| listener == null) {
			LogUtil.e("SinaLogin", "Argument error!");
			return;
		}
		// The token is attached here, so callers such as showUserInfo add only their own
		// parameters.
		params.put("access_token", mAccessToken.getToken());
		AsyncWeiboRunner.requestAsync(url, params, httpMethod, listener);
	}
}
