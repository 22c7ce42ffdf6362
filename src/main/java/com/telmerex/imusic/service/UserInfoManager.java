package com.telmerex.imusic.service;

import com.google.gson.Gson;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.util.NetInfoSharePrefer;
import com.fenberen.mengwen.ImusicApplication;

public class UserInfoManager {

	private static UserInfoManager instance;

	public static UserInfoManager getInstance() {
		if (instance == null) {
			instance = new UserInfoManager();
		}
		return instance;
	}

	public void setUserInfo(UserInfo usInfo) {
		if (usInfo != null) {
			NetInfoSharePrefer.put(ImusicApplication.getInstence().getApplicationContext(), "userinfo", new Gson().toJson(usInfo));
		}
	}
}
