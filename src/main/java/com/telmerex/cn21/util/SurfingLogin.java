/*
 * Runs the telecom account login and account-switch flows and copies the returned profile into the
 * app's UserInfo. Each public call runs an Authorizer call in an AsyncTask's doInBackground and
 * handles the result in onPostExecute. On success, each flow starts a plain Thread that queries
 * the profile with the returned access token and passes it to updateTYToUserInfo. That method maps
 * the profile fields and hands them to LoginUtils.update. Meanwhile UIhandler, bound to the looper
 * of the thread that built this object, shows and closes a second progress dialog whose key is
 * kept in the dialog field.
 */
package com.telmerex.cn21.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.com.chinatelecom.account.exception.TelecomAccountException;
import cn.com.chinatelecom.account.lib.apk.AuthResult;
import cn.com.chinatelecom.account.lib.apk.QueryUserInfoParam;
import cn.com.chinatelecom.account.lib.apk.QueryUserInfoResult;
import cn.com.chinatelecom.account.lib.ct.Authorizer;

import com.fenberen.mengwen.util.DialogManager;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.mengwen.login.LoginUtils;

public class SurfingLogin {
	private Context context;
	private Authorizer auth;
	/**
	 * Key returned by DialogManager.showProgressDialog when UIhandler gets message 1; message 2
	 * closes whichever key is stored here at that moment.
	 */
	private String dialog;
	public SurfingLogin(Context context){
		this.context = context;
		// 初始化API
        Authorizer.init(context, "YOUR_APP_ID", "YOUR_APP_SECRET"); 
        auth = Authorizer.getInstance(context);
	}

	/**
	 * 如果存在天翼账号调用此处，不存在，跳转到天翼界面
	 * @param loginType 登陆类型 默认填0，标准登录 1-电信号码登录（0,1）
	 * @param cTPassType CT密码或者UDB密码(0,1)
	 * @param screenChoise 是否强制手机客户端登陆，（0,1,-1）如果是有线终端为-1，普通手机为0
	 */
	public void requestESurfingLogin(final int loginType, final int cTPassType, final int screenChoise){
		// This local key shadows the field and belongs only to this login call; onPostExecute
		// closes it whatever the outcome.
		final String dialog = DialogManager.showProgressDialog(context, "请稍后...", null);
		new AsyncTask(){
			@Override
			protected void onPostExecute(Object execResult) {
				super.onPostExecute(execResult);
				if(dialog != null){
					DialogManager.closeDialog(dialog);
				}
				// doInBackground returns either the caught exception or the AuthResult, so the
				// runtime type picks the branch; null means eSurfingLogin returned nothing.
				if(execResult != null){
					if(execResult instanceof TelecomAccountException){
						TelecomAccountException e = (TelecomAccountException)execResult;
						Toast.makeText(context, "天翼帐号接口错误，请检查天翼帐号和系统的配置！", Toast.LENGTH_LONG).show();
					}else{
						final AuthResult authResult = (AuthResult)execResult;
						final String accessToken = authResult.accessToken;
						// A result of 0 counts as success; any other value shows the SDK's
						// errorDescription.
						if(authResult.result == 0){//成功
							// onPostExecute runs on the main thread, so the profile query is moved
							// to a separate thread before it calls the Authorizer again.
							new Thread(){
								public void run() {
									QueryUserInfoParam param = new QueryUserInfoParam(
											accessToken, "YOUR_APP_ID",
											"YOUR_APP_SECRET", UdbConnectionUtil.getIpAddress(),
											null);
									QueryUserInfoResult result = auth
											.qrUserInfo(param);
									updateTYToUserInfo(accessToken,result);
								};
							}.start();
						}else{//登陆失败
							Toast.makeText(context, authResult.errorDescription, Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(context, "authResult is null", Toast.LENGTH_SHORT).show();
				}
				
			}
			
			// Exceptions are returned instead of thrown so they reach onPostExecute and can be
			// reported with a Toast on the main thread.
			protected Object doInBackground(Object... arg0) {
				try {
					return auth.eSurfingLogin(loginType, cTPassType, screenChoise);
				} catch (TelecomAccountException e) {
					return e;
				}
			};
		}.execute();	
	}
	/**
	 * Field initializers run during construction, so this handler uses the looper of the
	 * constructing thread; updateTYToUserInfo posts to it from the worker thread.
	 */
	Handler UIhandler = new Handler(Looper.myLooper())
	{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 1:
				dialog = DialogManager.showProgressDialog(context, "请稍后...", null);
				break;
			case 2:
				DialogManager.closeDialog(dialog);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs on the worker thread. gender 2 maps to 女, 1 to 男, any other value to 未知, and
	 * userAccount is userId as text. Message 1 opens the dialog before the update starts, and
	 * message 2 closes it in the listener whether isOK is true or false.
	 */
	private void updateTYToUserInfo(String accessToken,QueryUserInfoResult result){
		UserInfo userInfo = new UserInfo();
		userInfo.type = 1;
		userInfo.mobile = result.mobileName;
		userInfo.userId = result.userId;
    	userInfo.userAccount = result.userId+"";
    	userInfo.nickName = result.nickName;
    	if(result.gender == 2){
	    	userInfo.gender = "女";
    	}else if(result.gender == 1){
    	    userInfo.gender = "男";
    	}else {
    	    userInfo.gender = "未知";
    	}
    	userInfo.birthday = result.birthday;
    	userInfo.email = result.emailName;
    	userInfo.headImage = result.userIconUrl2;
    	UIhandler.sendEmptyMessage(1);
    	LoginUtils.update(context, accessToken, userInfo, new LoginUtils.IUpdateListener() {
			
			@Override
			public void updateOK(boolean isOK, String... elements) {
				UIhandler.sendEmptyMessage(2);
			}
		});
	}

	/**
	 * 实现 账号切换
	 */
	public void switchAccount(){
		new AsyncTask(){
			@Override
			protected Object doInBackground(Object... arg0) {
				try {
					return auth.eSurfingSwitch(1);
				} catch (TelecomAccountException e) {
					return e;
				}
			}
			@Override
			protected void onPostExecute(Object execResult) {
				// The error branch and success path match the login flow; here a null result is
				// checked after the exception test and reported as "返回为null".
				if(execResult instanceof TelecomAccountException){
					TelecomAccountException e = (TelecomAccountException)execResult;
					Toast.makeText(context, "天翼帐号接口错误，请检查天翼帐号和系统的配置！", Toast.LENGTH_LONG).show();
				}else{
					AuthResult switchResult = (AuthResult)execResult;
					if(switchResult != null){
						if(switchResult.result == 0){
							final String accessToken = switchResult.accessToken;
							new Thread(){
								public void run() {
									QueryUserInfoParam param = new QueryUserInfoParam(
											accessToken, "YOUR_APP_ID",
											"YOUR_APP_SECRET", UdbConnectionUtil.getIpAddress(),
											null);
									QueryUserInfoResult result = auth
											.qrUserInfo(param);
									updateTYToUserInfo(accessToken,result);
								};
							}.start();
						}else{
							Toast.makeText(context, switchResult.errorDescription, Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(context, "返回为null", Toast.LENGTH_LONG).show();
					}
				}
			}
		}.execute();
	}
}
