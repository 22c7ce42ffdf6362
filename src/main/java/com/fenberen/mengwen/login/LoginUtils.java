/*
 * Runs the app's account flows against its backend: phone and password login, logout, profile
 * upload, password reset, verification codes, and follow-up lookups that flag the cached ZXUser as
 * a ring-tone or product subscriber. Each public method checks its input, sends one request
 * through NetworkManager commands or the application controller, and reports through
 * IUpdateListener callbacks and toasts. Successful profile upload and logout both call
 * userAuthorize, which refreshes the shared isAuthenticated setting in NetConfig. isScbUser and
 * queryDefaultRing share one static 15-second timer and a set of timed-out listeners, so only one
 * timed lookup is watched at a time and a reply arriving after its timeout is not delivered again.
 */
package com.fenberen.mengwen.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.imusic.service.UserAuthorizeService;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.SharedPreferencesUtil;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdThirdAuthorizeLogout;
import com.telmerex.net.imusic.CmdUploadUserInfo;
import com.telmerex.net.imusic.CmdUserAuthorize;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.util.JSONUtil;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.model.ZXUser;
import com.fenberen.mengwen.ui.my.HomeCommontService;
import com.fenberen.mengwen.util.DialogManager;
import com.fenberen.mengwen.util.FavoriteUtil;
import com.fenberen.mengwen.util.JsonParser;
import com.fenberen.mengwen.util.ZXUserUtil;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the timer and the timed-out set below are shared by every caller in
 * the process.
 */
public class LoginUtils {
	/**
	 * Holds the single pending timeout; initTimer replaces it and listenerHandle cancels it, so
	 * starting a second timed lookup cancels the first one's timeout.
	 */
	private static Timer timer;
	/**
	 * Listeners whose timeout has already fired; listenerHandle removes a listener from here
	 * instead of calling it, which swallows exactly one late reply and lets the listener be used
	 * again.
	 */
	private static final Set<IUpdateListener> timedOutListeners = Collections.synchronizedSet(new HashSet<IUpdateListener>());
	/**
	 * Message "what" codes that userAuthorize sends to the caller's handler, with the server's
	 * info text as the message object.
	 */
	public static final int AUTHOR_SUCCESS = 11;
	public static final int AUTHOR_FAIL = 12;
	
	/**
	 * 更新用户信息
	 */
	public static void update(final Context context,final String accessToken,UserInfo userInfo,final IUpdateListener listener){
		// Copies the profile into the upload command; missing fields get defaults so the request
		// never carries a null type or level.
		final CmdUploadUserInfo mCmdUploadUserInfo = new CmdUploadUserInfo();
		// A null type is sent as 1.
		mCmdUploadUserInfo.request.userType = userInfo.type==null?1:userInfo.type;
		mCmdUploadUserInfo.request.mobile = userInfo.mobile;
		mCmdUploadUserInfo.request.ticket = "";
		// Falls back to the account name when there is no numeric id; otherwise the id is turned
		// into text.
		mCmdUploadUserInfo.request.userId = userInfo.userId==null?userInfo.userAccount:userInfo.userId+"";
		mCmdUploadUserInfo.request.userAccount = userInfo.userAccount;
		mCmdUploadUserInfo.request.nickName = userInfo.nickName;
		//gender
		String gender = userInfo.gender;
		// The first gender value is sent as "1", the second as "0", and anything else, null
		// included, as "2".
		if("男".equals(gender)){
			mCmdUploadUserInfo.request.gender = "1"; 
		}else if("女".equals(gender)){
			mCmdUploadUserInfo.request.gender = "0";
		}else{
			mCmdUploadUserInfo.request.gender = "2";
		}
		
		mCmdUploadUserInfo.request.level = userInfo.level==null?"":userInfo.level;
		mCmdUploadUserInfo.request.birthday = userInfo.birthday;
		mCmdUploadUserInfo.request.email = userInfo.email;
		mCmdUploadUserInfo.request.headImage = userInfo.headImage;
		mCmdUploadUserInfo.request.accessToken = accessToken;
		
		// QuietHandler delivers either networkEnd or networkError for this command.
		NetworkManager.getInstance().connector(context, mCmdUploadUserInfo, new QuietHandler(context){
			protected void networkEnd(Object cmdObj) {
				CmdUploadUserInfo cmd = (CmdUploadUserInfo)cmdObj;
				if(listener != null){
					// The listener hears success before the user info is stored and the token
					// saved, so it must not read those values synchronously.
					listener.updateOK(true,(String)null);
				}
				UserInfoManager.getInstance().setUserInfo(cmd.response.userInfo);
				// The token and user id are persisted only when a token was given; a null token
				// leaves earlier stored values in place.
				if (accessToken != null) {
					SharedPreferencesUtil.setConfig(context, "imusic", "TY_ACCESSTOKEN", accessToken);
					SharedPreferencesUtil.setConfig(context, "imusic", "ty_user_id",userInfo.userId);
				}
				AppUtils.showToastOK(context,"成功登录!");
				// Re-authorizes with the new identity; the handler binds to the current thread's
				// looper and only does the default handling, so the outcome shows up only in the
				// isAuthenticated setting.
				userAuthorize(new Handler(Looper.myLooper()) {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
					}
				});
				// Closes the login screen only when the caller passed that activity itself as the
				// context.
				if (context instanceof LoginActivity) {
					((LoginActivity)context).finish();
				}
			};
			@Override
			public void networkError(Object cmdObj, String resCode, String resInfo) {
				if(listener != null){
					listener.updateOK(false,(String)null);
				}
				AppUtils.showToast(context, resInfo==null?"服务器忙,请稍后再试!":resInfo);
			}
		});
	}
	
	/*
	 *退出登录
	 */
	public static void logout(Context context,UserInfo mUserInfo,final IUpdateListener listener){
		// A null context fails at once; without it there is no way to check the network or show a
		// toast.
		if (context == null) {
			Log.e("LoginUtils","logout ERROR, context is null");
			if(listener!=null){
				listener.updateOK(false,(String)null);
			}
			return ;
		}
		if (!NetworkUtil.isNetworkConnectivity(context)) {
			AppUtils.showToast(context, "请检查网络连接");
			if(listener!=null){
				listener.updateOK(false,(String)null);
			}
			return ;
		}
		// The callbacks keep the application context, so a finished activity is not held by the
		// pending request.
		final Context mContext = context.getApplicationContext();
		CmdThirdAuthorizeLogout mCmd = new CmdThirdAuthorizeLogout();
		// The server logout needs a positive loginAccountId; otherwise the call fails locally
		// without a request.
		if (mUserInfo != null && mUserInfo.loginAccountId > 0) {
			mCmd.request.loginAccountId = mUserInfo.loginAccountId;
			NetworkManager.getInstance().connector(mContext, mCmd, new QuietHandler(mContext) {
				@Override
				protected void networkEnd(Object cmdObj) {
					CmdThirdAuthorizeLogout.Response response = ((CmdThirdAuthorizeLogout)cmdObj).response;
					// 先清除本地信息
					SharedPreferencesUtil.setConfig(mContext, "imusic", "TY_ACCESSTOKEN", null);
					// The stored user id is reset to -1 along with clearing the token, before
					// re-authorizing as a signed-out client.
					SharedPreferencesUtil.setConfig(mContext, "imusic", "ty_user_id", -1);
					userAuthorize(new Handler(Looper.myLooper()) {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
						}
					});
					// 弹出提示信息
					AppUtils.showToast(mContext, response.resInfo==null?"退出账号成功":response.resInfo);
					if(listener!=null){
						listener.updateOK(true,(String)null);
					}
					
				}
				@Override
				protected void networkError(Object cmdObj, String resCode, String resInfo) {
					AppUtils.showToast(mContext, resInfo==null?"退出失败":resInfo);
					if(listener!=null){
						listener.updateOK(false,(String)null);
					}
				}
			});
		}else {
			Log.e("LoginUtils","userInfo is null or loginAccountId is null");
			AppUtils.showToast(mContext, "未知错误");
			if(listener!=null){
				listener.updateOK(false,(String)null);
			}
		}
	}
	
	/**
	 * 登录
	 */
	public static void login(final Context context, final String phoneNumber,final String password,final IUpdateListener listener) {
		// 验证手机号码
		Pattern p;
		// A valid number is 11 characters: "1", one character from the class, one digit, then
		// eight digits; for example "13812345678" matches while "12812345678" and the 10-character
		// "1381234567" do not.
		Matcher m;
		String regexStr = "^1[3|4|5|7|8][0-9]\\d{8}";
		p = Pattern.compile(regexStr);
		m = p.matcher(phoneNumber);
		// An empty number is reported before the pattern result, so the user sees the more
		// specific message.
		if (TextUtils.isEmpty(phoneNumber)) {
			AppUtils.showToast(context, "电话号码不能为空");
			return;
		} else if (!m.matches()) {
			AppUtils.showToast(context, "你输入的电话号码格式不正确");
			return;
		}

		if (TextUtils.isEmpty(password)) {
			AppUtils.showToast(context, "密码不能为空");
			return;
		}
		// The returned dialog key is what closes this dialog in both callbacks.
		final String dialogProcess =DialogManager.showProgressDialog(context, "正在加戴中...", null);
		Map<String,String> params = new HashMap<String, String>();
		params.put("portal",Constants.PORTAL);
		params.put("mobile",phoneNumber);
		params.put("passWord", password);
		params.put("clientType","1");
		params.put("channelId", "");
		// The controller calls back exactly one of onHttpRespondContent or onException for this
		// request.
		ImusicApplication.getInstance().getController().login(params,new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int type, int stateCode, String httpContent) {
				Log.i("TAG_LoginUtils", "content:"+httpContent);
				DialogManager.closeDialog(dialogProcess);
				try {
					JSONObject jObjet = new JSONObject(httpContent);
					// A missing code defaults to "-0000", so an answer without a code counts as a
					// failed login.
					String code = JSONUtil.getString(jObjet, "code", "-0000");
					String nickName = JSONUtil.getString(jObjet, "nickName", "");
					String bcImg = JSONUtil.getString(jObjet, "imageUrl", "");
					String spid = JSONUtil.getString(jObjet, "spid", "");
					if (code.equals("0000")) {// 用户登录成功后保存信息
						// On success the phone number becomes account, user id and phone alike,
						// and the user is marked as logged in by app rather than by SIM card.
						ZXUser zxuser = new ZXUser();
						zxuser.setAccount(phoneNumber);
						zxuser.setUserId(phoneNumber);
						zxuser.setPhone(phoneNumber);
						zxuser.setUserPic(bcImg);
						zxuser.setNickName(nickName);
						zxuser.setSpid(spid);
						zxuser.setAppLogin(true);
						zxuser.setCardLogin(false);
						ZXUserUtil.login(zxuser);//更新缓存信息
						if(listener != null){
							listener.updateOK(true,(String)null);
						}
						AppUtils.showToast(context, "登录成功");
					} else {
						if(listener != null){
							listener.updateOK(false,(String)null);
						}
						AppUtils.showToast(context, "帐号或密码错误");
					}

				} catch (Exception e) {
					// Unparseable content reports failure but shows no toast, unlike a wrong
					// password.
					if(listener != null){
						listener.updateOK(false,(String)null);
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onException(int type, Exception exception) {
				DialogManager.closeDialog(dialogProcess);
				if(listener != null){
					listener.updateOK(false,(String)null);
				}
				exception.printStackTrace();
			}
		});
	}
	
	/**
	 * Builds the authorize command from UserAuthorizeService and sends it; success and failure
	 * each set the isAuthenticated setting before notifying the optional handler.
	 */
	public static void userAuthorize(final Handler handler) {
		final Context context = ImusicApplication.getInstence();
		final UserAuthorizeService userAuthorizeService = new UserAuthorizeService();
		final CmdUserAuthorize mCmdUserAuthorize = userAuthorizeService.getCmdUserAuthorise(context);
		NetworkManager.getInstance().connector(context, mCmdUserAuthorize, new QuietHandler(context) {
			@Override
			protected void networkEnd(Object cmdObj) {
				NetConfig.setConfig("isAuthenticated", true, false);
				CmdUserAuthorize mCmdObj = (CmdUserAuthorize)cmdObj;
				userAuthorizeService.parserCmdUserAuthorize(this.context, mCmdObj);
				// On a CT WAP connection the service is also asked to fetch the phone number.
				if ( NetworkUtil.isCTWapConnectivity(this.context) ) {
					userAuthorizeService.requestGetMobile(this.context);
				}
				if (handler != null) {
					handler.obtainMessage(AUTHOR_SUCCESS, mCmdObj.response.resInfo).sendToTarget();
				}

			};
			@Override
			public void networkError(Object cmdObj, String resCode, String resInfo) {
				NetConfig.setConfig("isAuthenticated", false, false);
				if (handler != null) {
					handler.obtainMessage(AUTHOR_FAIL, resInfo).sendToTarget();
				}
			}
		});
	}
	
	/**
	 *后台注册
	 * @param type 注册类型
	 * @param moblie 手机号码
	 */
	public static void UserRegister(String type,final String moblie){
		
		// Registers the last cached user with the backend using its account as both user id and
		// third-party id; failures are ignored.
		ZXUser user =ZXUserUtil.getLastUser();
		Map<String,String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("userId", user.getAccount());
		params.put("thirdPartyId", user.getAccount());
		params.put("thirdPartyType",user.getLoginType()+"");
		params.put("imageUrl", user.getUserPic()); 
		params.put("userName", user.getNickName());
		// Only the first gender value maps to "1"; everything else, null included, is sent as "0".
		if("男".equals(user.getGender()))
		{
			params.put("sex", "1");
		}else
		{
			params.put("sex", "0");
		}
		params.put("passWord", "");
		params.put("mobile", moblie);
		params.put("operationType", type);
		params.put("channelId",Constants.CHANNELID);
		
		ImusicApplication.getInstance().getController().UserRegister(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int type, int stateCode, String httpContent) {
				try {
					if(JsonParser.isSuccessResult(httpContent))
					{
						JSONObject JO=new JSONObject(httpContent);
						// The phone is updated only when the reply holds a bfqUserInfo object with
						// a non-empty mobile.
						if(!JO.isNull("bfqUserInfo"))
						{
							JSONObject JO1=new JSONObject(JO.getString("bfqUserInfo").toString());
							if(!JO1.isNull("mobile"))
							{
								String mobile=JO1.getString("mobile");
								if(mobile!=null&&!"".equals(mobile))
								{
									user.setPhone(mobile); 
									// The account is replaced by the mobile when it is non-empty
									// or null, so only an empty account string survives unchanged.
									if(user.getAccount()!=null&&!user.getAccount().equals("")){
										user.setAccount(mobile);
									}else if(user.getAccount()==null){
										user.setAccount(mobile);
									}
									ZXUserUtil.save(user);
									// After saving, the home data is synced so it reflects the new
									// phone.
									HomeCommontService.getInstance(ImusicApplication.getInstance()).syncExecute();
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onException(int type, Exception exception) {
				
			}
		});
	}
	
	
	
	/*
	* 注册获取验证码
	*/
	public static String getRegisterVerificationCode(final Context context,
			String phoneNumber) {
		// 验证手机号码
		Pattern p;
		// Returns null on an invalid number, otherwise the generated code, which the caller keeps
		// to compare with what the user types.
		Matcher m;
		String regexStr = "^1[3|4|5|7|8][0-9]\\d{8}";
		p = Pattern.compile(regexStr);
		m = p.matcher(phoneNumber);
		if (TextUtils.isEmpty(phoneNumber)) {
			// Duration 1 is Toast.LENGTH_LONG.
			Toast.makeText(context, "电话号码不能为空", 1).show();
			return null;
		} else if (!m.matches()) {
			Toast.makeText(context, "你输入的电话号码格式不正确", 1).show();
			return null;
		}
		
		// Six independent draws of 0 to 9, so the code can start with zero, for example "048213",
		// and always has six characters.
		Random random = new SecureRandom();
		StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            int num = random.nextInt(10);
            // 将获得 0~9随机数添加到缓冲器
            sb.append(num);
        }
        final String randomCode = sb.toString();
        

		final 	String dialogProcess = DialogManager.showProgressDialog(context,"正在加戴中...", null);
		Map<String,String> params = new HashMap<String, String>();
		params.put("mobile",phoneNumber);
		params.put("templateId","91548119");
		// The code travels inside a small JSON object under "randcode" for the server to put in
		// the SMS.
		params.put("templateParam","{\"randcode\":\""+randomCode+"\"}");
		params.put("sendSmsOrder","0");
		// The request is asynchronous, so the code is returned before the server reports whether
		// the SMS was sent.
		ImusicApplication.getInstance().getController().getRegisterVerificationCode(params,new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int type, int stateCode, String httpContent) {
				DialogManager.closeDialog(dialogProcess);
				Log.i("TAG_LoginUtils", "content:"+httpContent);
				try{
					JSONObject jObjet = new JSONObject(httpContent);
					String returnCode = JSONUtil.getString(jObjet, "returnCode", "-1");
					// Either "0000" or "0" counts as sent; any other code closes the dialog
					// without a message.
					if(returnCode.equals("0000")||returnCode.equals("0")){
						AppUtils.showToast(context, "发送成功");
					}
				}catch(Exception e){
					e.printStackTrace();
			    }
			}
			@Override
			public void onException(int type, Exception exception) {
				DialogManager.closeDialog(dialogProcess);
				AppUtils.showToast(context,"发送异常");
			    exception.printStackTrace();
			}
		});
		return randomCode;
	}
	
	/*
	*忘记密码获取验证码
	*/
	public static void getForgetPasswordVerificationCode(final Context context,String phoneNumber,final IUpdateListener listener) {
		// 验证手机号码
		Pattern p;
		Matcher m;
		String regexStr = "^1[3|4|5|7|8][0-9]\\d{8}";
		p = Pattern.compile(regexStr);
		m = p.matcher(phoneNumber);
		if (TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(context, "电话号码不能为空", 1).show();
			return ;
		} else if (!m.matches()) {
			Toast.makeText(context, "你输入的电话号码格式不正确", 1).show();
			return ;
		}
		
		// Unlike registration, the server generates the code here and its key comes back in the
		// reply.
		Map<String,String> params = new HashMap<String, String>();
		params.put("mobile",phoneNumber);
		params.put("clientType","1");
		params.put("portal", Constants.PORTAL);
		params.put("channelId", "");
		
		final 	String dialogProcess = DialogManager.showProgressDialog(context,"正在加戴中...", null);
		ImusicApplication.getInstance().getController().getForgetPasswordVerificationCode(params,new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int type, int stateCode, String httpContent) {
				Log.i("TAG_LoginUtils", "content:"+httpContent);
				DialogManager.closeDialog(dialogProcess);
				try{
					JSONObject jObjet = new JSONObject(httpContent);
					String returenCode = JSONUtil.getString(jObjet, "code", "-0000");
					String returenMessage = JSONUtil.getString(jObjet, "desc", "");
					// On success the listener gets the server's randomKey; on failure it gets the
					// server's desc text.
					if(returenCode.equals("0000")){
						String randomKey = JSONUtil.getString(jObjet, "randomKey", "-0000");
						if(listener != null){
							listener.updateOK(true, randomKey);
						}
						AppUtils.showToast(context, "发送成功");
					}else{
						if(listener != null){
							listener.updateOK(false, returenMessage);
						}
						AppUtils.showToast(context, "发送失败");
					}
				}catch(Exception e){
					if(listener != null){
						listener.updateOK(false, (String)null);
					}
					// The dialog was already closed at the top of the callback; closing again
					// covers a failure raised during parsing.
					DialogManager.closeDialog(dialogProcess);
					AppUtils.showToast(context,"发送异常");
					e.printStackTrace();
			    }
			}
			@Override
			public void onException(int type, Exception exception) {
				if(listener != null){
					listener.updateOK(false, (String)null);
				}
				DialogManager.closeDialog(dialogProcess);
				AppUtils.showToast(context,"发送异常");
			    exception.printStackTrace();
			}
		});
	}
	
	//重置用户密码
	public static void resetPassword(final Context context,String  phoneNumber,String passwordStr,String verificationCode,final IUpdateListener listener) {
		// 验证手机号码
		Pattern p;
		// Checks run in order: number empty, number format, password shorter than 6, code not
		// exactly 4 characters; the first failure shows its toast and returns without notifying
		// the listener.
		Matcher m;
		String regexStr = "^1[3|4|5|7|8][0-9]\\d{8}";
		p = Pattern.compile(regexStr);
		m = p.matcher(phoneNumber);
		if (TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(context, "电话号码不能为空", 1).show();
			return ;
		} else if (!m.matches()) {
			Toast.makeText(context, "你输入的电话号码格式不正确", 1).show();
			return ;
		}
		
		if(passwordStr.length()<6){
			Toast.makeText(context, "输入密码不能少于6位", 1).show();
			return ;
		}
		if(verificationCode.length()!=4){
			Toast.makeText(context, "输入验证码格式不对", 1).show();
			return ;
		}
		
		Map<String,String> params = new HashMap<String, String>();
		params.put("mobile",phoneNumber);
		// The user's 4-character code is sent as randomKey for the server to check.
		params.put("randomKey",verificationCode);
		params.put("passWord", passwordStr);
		params.put("clientType","1");
		params.put("portal", Constants.PORTAL);
		params.put("channelId", "");
		final	 String dialogProcess = DialogManager.showProgressDialog(context,"正在加戴中...", null);
		ImusicApplication.getInstance().getController().forgetPassword(params,new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int type, int stateCode, String httpContent) {
				Log.i("TAG_LoginUtils", "content:"+httpContent);
				DialogManager.closeDialog(dialogProcess);
				try{
					JSONObject jObjet = new JSONObject(httpContent);
					String code = JSONUtil.getString(jObjet, "code", "-0000");
					// "0000" is the only success code; a missing code falls back to "-0000" and
					// fails.
					if(code.equals("0000")){
						AppUtils.showToast(context, "修改密码成功");
						if(listener != null){
							listener.updateOK(true, (String)null);
						}
					}else{
						AppUtils.showToast(context, "修改密码失败");
						if(listener != null){
							listener.updateOK(false, (String)null);
						}
					}
				}catch(Exception e){
					AppUtils.showToast(context, "修改密码异常");
					e.printStackTrace();
					if(listener != null){
						listener.updateOK(false, (String)null);
					}
					DialogManager.closeDialog(dialogProcess);
			    }
			}
			@Override
			public void onException(int type, Exception exception) {
				AppUtils.showToast(context, "修改密码异常");
			   exception.printStackTrace();
			   if(listener != null){
					listener.updateOK(false, (String)null);
				}
			   DialogManager.closeDialog(dialogProcess);
			}
		});		
		
	}
	
	/**
	 * Checks whether the number has the ring-tone service; on success the check continues into
	 * queryDefaultRing, and the listener hears the final outcome once.
	 */
	public static void isScbUser(String num,final IUpdateListener listener){
		Map<String,String> params = new HashMap<String, String>();
		params.put("mobile",num);
		params.put("portal", Constants.PORTAL);
		params.put("channelId",Constants.CHANNELID);
		
		Log.i("TAG_LoginUtils", "num:"+num);
		// Starts the 15-second timeout, which reports failure with "Network timeout" if no reply
		// ends it first.
		initTimer(listener,false,"Network timeout");
		ImusicApplication.getInstance().getController().IsCRBTUser(params,new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int type, int stateCode, String httpContent) {
				try{
					JSONObject jObjet = new JSONObject(httpContent);
					Log.i("TAG_LoginUtils", "contentaaaaa:"+httpContent);
					String returenCode = JSONUtil.getString(jObjet, "returnCode", "-0000");
					// A "0000" reply marks the cached user as a subscriber and saves before
					// looking up the default ring, which restarts the timeout.
					if("0000".equals(returenCode)){
						ZXUser user = ZXUserUtil.getLastUser();
						user.setCRBTUser(true);
						ZXUserUtil.save(user);
						queryDefaultRing(listener);
					}else if("0504".equals(returenCode)){
						listenerHandle(listener, false,"用户已销户");
					}else{
						listenerHandle(listener, false,(String)null);
					}
				}catch(Exception e){
					listenerHandle(listener, false,(String)null);
					e.printStackTrace();
				}
			}
			@Override
			public void onException(int type, Exception exception) {
				listenerHandle(listener, false,(String)null);
				exception.printStackTrace();
			}
		});
	}  
	/**
	 * Cancels any earlier timeout and schedules a new one that fires once after 15 seconds.
	 */
	private static void initTimer(final IUpdateListener listener,final boolean isOk,final String keyWork){
		
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		timer = new  Timer();  
		timer.schedule(new TimerTask() {			
			@Override
			public void run() {
				// The timer thread posts to the main looper so the listener runs on the UI thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Adding the listener to the timed-out set first both calls it once and
						// marks it, so listenerHandle will drop the late reply.
						if(listener != null && timedOutListeners.add(listener)){
							listener.updateOK(isOk, keyWork);
						}
					}
				});
			}
		}, 15 * 1000); // 延时15s	
	}
	
	/**
	 * Looks up the user's default ring under the shared timeout, storing its id on the cached
	 * user.
	 */
	public static void queryDefaultRing(final IUpdateListener listener) {
		initTimer(listener,false,"Network timeout");
		ImusicApplication.getInstance().getController().queryDefaultRing(new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int type, int stateCode, String httpContent) {
				try{
					Log.i("TAG_LoginUtils", "content:"+httpContent);
					JSONObject jObjet = new JSONObject(httpContent);
					String returenCode = JSONUtil.getString(jObjet, "returnCode", "-0000");
					if(returenCode.equals("0000")){
						JSONObject mJSONObject = new JSONObject(httpContent);
						JSONObject mgpCrbtQueryDefaultRsp = mJSONObject.getJSONObject("mgpCrbtQueryDefaultRsp");
						// ringIDList is read as a single string and stored unchanged as the
						// default ring's coloringID.
						String colorRingID = mgpCrbtQueryDefaultRsp.getString("ringIDList");
						ZXUser user = ZXUserUtil.getLastUser();
						user.getDefaultRing().coloringID = colorRingID;
						ZXUserUtil.save(user);
						listenerHandle(listener, true,(String)null);
					}else{
						// "9007" means no default ring is set; it is still reported as success,
						// with that message.
						if(returenCode.equals("9007")){
						  listenerHandle(listener, true,"没有设置默认铃音");
						}else {
							listenerHandle(listener, false,(String)null);
						}
					}
				}catch(Exception e){
					listenerHandle(listener, false,(String)null);
					e.printStackTrace();
				}
			}
			@Override
			public void onException(int type, Exception exception) {
				listenerHandle(listener, false,(String)null);
			   exception.printStackTrace();
			}
		});
	}
	
	public interface IUpdateListener{
		/**
		 * Callers pass (String)null to get a one-element array holding null instead of a null
		 * array; listenerHandle turns that into an empty string.
		 */
		public void updateOK(boolean isSuccess,String... obj);
	}
	
	/**
	 * Delivers a result only if the listener has not already timed out, then cancels the shared
	 * timer in every case, even when the listener is null.
	 */
	private static void listenerHandle(final IUpdateListener listener,boolean isOk,String ... elements){
		if(listener!=null && !timedOutListeners.remove(listener)){
			// A null or null-first argument list becomes a single empty string, so receivers get
			// "" rather than null.
			if(elements == null || elements[0] == null){
				listener.updateOK(isOk ,"");
			}else{
			 listener.updateOK(isOk ,elements);
			}
		}
		if(timer != null){
			timer.cancel();
			timer = null;
		} 
	}
	
	/**
	 * 获取用户的手机号
	 * @param context
	 */
	public static void getUserPhoneNumTask(Context context,final IUpdateListener listener){
		// Runs only when the cached user did not log in by app; otherwise the listener is never
		// called.
		if(!ZXUserUtil.getLastUser().getIsAppLogin()){
			String cardType = PhoneUtil.getInstance(context).readSIMCard();
			// With no SIM card the listener fails at once with no extra arguments.
			if(cardType.equals("无卡")){
				if(listener != null){
					listener.updateOK(false);
				}
			}else{
				Map<String, String> params = new HashMap<String, String>();
				params.put("portal", Constants.PORTAL);
				params.put("channelId", Constants.CHANNELID);
				// The SIM's IMSI is sent so the server can resolve its phone number.
				params.put("imsi", PhoneUtil.getInstance(context).getIMSI());
				ImusicApplication.getInstance().getController().GetUserPhoneNum(params, new OnHttpPostListener() {
					@Override
					public void onHttpRespondContent(int type, int stateCode,String httpContent) {
						try{
							JSONObject obj = new JSONObject(httpContent);
							ZXUserUtil.getLastUser();
							// A null or empty mobile is treated as no number found, which clears
							// both login flags on the cached user.
							if (!obj.isNull("mobile") && !"".equals(obj.optString("mobile"))) {
								String curruntUserPhoneNum=obj.optString("mobile");
								ZXUser user = ZXUserUtil.getLastUser();
								user.setPhone(curruntUserPhoneNum);
								user.setImsi(PhoneUtil.getInstance(ImusicApplication.getInstance()).getIMSI());
								// The resolved number becomes the account and the login switches
								// to SIM card.
								user.setAccount(curruntUserPhoneNum);
								user.setAppLogin(false);
								user.setCardLogin(true);
								ZXUserUtil.save(user);
								// The follow-up lookups run with no listener, so their timeout and
								// results only update the cached user.
								isScbUser(curruntUserPhoneNum,null);
								isHQUser(curruntUserPhoneNum);
								
								FavoriteUtil.refreshFavoriteList();
								if(listener != null){
									listener.updateOK(true);
								}
								
							} else {
								ZXUser user = ZXUserUtil.getLastUser();
								user.setAppLogin(false);
								user.setCardLogin(false);
								ZXUserUtil.save(user);
								if(listener != null){
									listener.updateOK(false);
								}
							}

						} catch (Exception e) {
							if(listener != null){
								listener.updateOK(false);
							}
							e.printStackTrace();
						}
					}
					@Override
					public void onException(int type, Exception exception) {
						if(listener != null){
							listener.updateOK(false);
						}
						exception.printStackTrace();
					}
				});
			}
		}
	}
	
	/**
	 * Marks the cached user as an HQ user when any ordered package has the configured product id;
	 * nothing clears the flag, and failures are only logged.
	 */
	public static void isHQUser(String num){
		Map<String,String> params = new HashMap<String, String>();
		params.put("mobile",num);
		params.put("portal", Constants.PORTAL);
		params.put("channelId",Constants.CHANNELID);
		
		ImusicApplication.getInstance().getController().getUserProduct(params,new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int type, int stateCode, String httpContent) {
				try{
					// Both an HTTP 200 status and a success result are needed before the package
					// list is read.
					if (stateCode == 200) {
						if(JsonParser.isSuccessResult(httpContent)){
							JSONObject parentObj = new JSONObject(httpContent);
							JSONArray jsAry = parentObj.optJSONArray("orderPackageRecordItemList");
							if(jsAry!=null && jsAry.length()>0){
								// Each matching item saves the user again; no match leaves the
								// user unchanged.
								for(int i=0;i<jsAry.length();i++){
									JSONObject obj=(JSONObject)jsAry.get(i);
									String productID = obj.optString("productId");
									if(productID.equals(Constants.PRODUCTID)){
										ZXUser user = ZXUserUtil.getLastUser();
										user.setHQuser(true);
										ZXUserUtil.save(user);
									}
								}
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void onException(int type, Exception exception) {
			   exception.printStackTrace();
			}
		});
	}
}
