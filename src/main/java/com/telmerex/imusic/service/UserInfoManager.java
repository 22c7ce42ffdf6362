package com.telmerex.imusic.service;

import com.google.gson.Gson;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.util.NetInfoSharePrefer;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.login.LoginUtils;
import com.fenberen.mengwen.model.ZXUser;
import com.fenberen.mengwen.ui.my.HomeCommontService;
import com.fenberen.mengwen.util.ZXUserUtil;

public class UserInfoManager {

	private static UserInfoManager instance;

	public static UserInfoManager getInstance() {
		if (instance == null) {
			instance = new UserInfoManager();
		}
		return instance;
	}

	/**
	 * The user of a sign-in's reply becomes the signed-in user (ZXUserUtil), is registered with
	 * the portal and named on the Mine tab, as the QQ and Weibo sign-ins do with theirs.
	 */
	public void setUserInfo(UserInfo usInfo) {
		if (usInfo != null) {
			NetInfoSharePrefer.put(ImusicApplication.getInstence().getApplicationContext(), "userinfo", new Gson().toJson(usInfo));
			ZXUser user = new ZXUser();
			user.setUserId(usInfo.userId == null ? usInfo.userAccount : usInfo.userId + "");
			user.setAccount(usInfo.userAccount);
			user.setNickName(usInfo.nickName);
			user.setUserPic(usInfo.headImage);
			user.setPhone(usInfo.mobile);
			ZXUserUtil.login(user);
			LoginUtils.UserRegister("1", "");
			HomeCommontService.getInstance(ImusicApplication.getInstence()).syncExecute();
		}
	}
}
