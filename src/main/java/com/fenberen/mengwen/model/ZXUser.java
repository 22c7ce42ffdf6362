/*
 * Represents the signed-in user: profile, login method and flags, and ring and play settings, with
 * conversion to and from JSON through toJSON and fromJSON. Only some fields go through that
 * conversion, so playMode, isHQuser, defaultRing, thirdPartyId and spid are lost when the object
 * is saved as JSON and read back.
 */
package com.fenberen.mengwen.model;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ZXUser implements JSONAble {
	/**用户昵称*/
	private String nickName;

	/**用户ID*/
	private String userId;
	/**用户头像地址*/
	private String userPic;
	
	/**登录账号*/
	private String account;
	
	/**登录方式，参考LoginType类*/
	private int loginType;
	
	/**通过彩云店接口登陆后，获取用户手机号*/
	private String phone;
	/**通过彩云店接口登陆后，获取用户特定标识*/
	private String imsi;
	
	/**是否是铃音用户*/
	private boolean isCRBTUser=false;
	
	/**是否是HQ用户*/
	private boolean isHQuser = false;
	
	/**默认铃音*/
	private PlayModel defaultRing = new PlayModel();

	private String playMode = "1";//1来电秀播放，2客户端播放
	public String getPlayMode() {
		return playMode;
	}

	public void setPlayMode(String playMode) {
		this.playMode = playMode;
	}

	public PlayModel getDefaultRing() {
		return defaultRing;
	}

	public void setDefaultRing(PlayModel defaultRing) {
		this.defaultRing = defaultRing;
	}
	
	public boolean isHQuser() {
		return isHQuser;
	}
	
	public void setHQuser(boolean isHQuser) {
		this.isHQuser = isHQuser;
	}

	/**
	 * Like isCardLogin, this flag is written to and read from JSON but is not copied by
	 * UserInfoManager.setUserInfo.
	 */
	private boolean isAppLogin=false;//是否通过客户端登录，也就是三方登录
	
	private boolean isCardLogin = false;//是否通过彩云店卡登录
	
	public boolean getIsAppLogin() {
		return isAppLogin;
	}

	public void setAppLogin(boolean isAppLogin) {
		this.isAppLogin = isAppLogin;
	}
	public boolean getIsCardLogin() {
		return isCardLogin;
	}

	public void setCardLogin(boolean isCardLogin) {
		this.isCardLogin = isCardLogin;
	}

	// 第三方id
	private String thirdPartyId;

	public String getThirdPartyId() {
		return thirdPartyId;
	}

	public void setThirdPartyId(String thirdPartyId) {
		this.thirdPartyId = thirdPartyId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getImsi() {
		// Turns a null imsi into an empty string for callers.
		return imsi==null?"":imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	
	public boolean isCRBTUser() {
		return isCRBTUser;
	}

	public void setCRBTUser(boolean isCRBTUser) {
		this.isCRBTUser = isCRBTUser;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserPic() {
		return userPic;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}


	/**
	 * Has only a setter and getter and is not part of the JSON form.
	 */
	private String spid;
	public void setSpid(String spid) {
		this.spid = spid;
	}

	public String getSpid() {
		return spid;
	}
	
	/** 性别 f:女; m:男; */
	private String gender;


	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}


	/**
	 * Writes into the given object, or into a new one when null, and returns it. org.json drops a
	 * key whose value is null, so unset string fields leave no entry. On JSONException the trace
	 * is printed and the partly filled object is returned.
	 */
	@Override
	public JSONObject toJSON(JSONObject jsonObject) {
		JSONObject json = jsonObject;
		if (json == null)
			json = new JSONObject();
		try {
			json.put("phone", phone);
			json.put("nickName", nickName);
			json.put("imsi", imsi);
			json.put("userId", userId);
			json.put("userPic", userPic);
			json.put("account", account);
			json.put("loginType", loginType);
			json.put("isCRBTUser", isCRBTUser);
			json.put("isAppLogin", isAppLogin);
			json.put("isCardLogin", isCardLogin);
			json.put("gender", gender);
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Ignores a null object. Absent keys take the fallbacks passed here: "" for strings, -1 for
	 * loginType and false for the flags. So a stored object without "loginType" reads back as -1.
	 */
	@Override
	public void fromJSON(JSONObject json) {
		if (json != null) {
			nickName = JSONUtil.getString(json, "nickName", "");
			phone = JSONUtil.getString(json, "phone", "");
			userId = JSONUtil.getString(json, "userId", "");
			account = JSONUtil.getString(json, "account", "");
			userPic = JSONUtil.getString(json, "userPic", "");
			imsi = JSONUtil.getString(json, "imsi", "");
			loginType = JSONUtil.getInt(json, "loginType", -1);
			isCRBTUser = JSONUtil.getBoolean(json, "isCRBTUser", false);
			isAppLogin = JSONUtil.getBoolean(json, "isAppLogin", false);
			isCardLogin = JSONUtil.getBoolean(json, "isCardLogin", false);
			gender = JSONUtil.getString(json, "gender", "");	
		}
	}
}
