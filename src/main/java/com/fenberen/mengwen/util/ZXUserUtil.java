/*
 * Keeps the logged-in user both in the static user field and as Gson JSON under the preference key
 * held in ZXUSER. save and login write both; loginOut empties the stored string and clears the
 * field.
 */
package com.fenberen.mengwen.util;

import android.content.Context;

import com.google.gson.Gson;
import com.fenberen.mengwen.model.ZXUser;

public class ZXUserUtil extends ZXUser {
	// 登录用户的信息
	public static ZXUser user;

	/**
	 * Rebuilds from the stored JSON without touching the static field; nothing stored yields a
	 * blank ZXUser, not null.
	 */
	public static ZXUser getLastUser() {
		String json = SharedPreferencesUtil.getString(ZXUSER, "");
		ZXUser user = new ZXUser();
		if (!json.equals("")) {
			Gson mGson = new Gson();
			user = mGson.fromJson(json, ZXUser.class);
		}
		return user;
	}

	/**
	 * 获取用户的电话
	 */
	public String getZXUserPhone() {
		// A phone saved under the user's IMSI key wins over the user's own phone; requires the
		// static user to be set.
		return user.getImsi() != null && !SharedPreferencesUtil.getString(user.getImsi(), "").equals("") ? SharedPreferencesUtil
				.getString(user.getImsi(), "") : user.getPhone();
	}

	/**
	 * 设置用户的电话
	 */
	public void setZXUserPhone(String phone) {
		if (user.getImsi() != null) {
			SharedPreferencesUtil.saveString(user.getImsi(), phone);
		}
		user.setPhone(phone);
	}

	/**
	 * 保存当前用户
	 * 
	 * @param userInfo
	 */
	public static void save(ZXUser userInfo) {
		if (userInfo != null) {
			user = userInfo;
			SharedPreferencesUtil.saveString(ZXUSER, new Gson().toJson(user)
					.toString());
		}
	}

	/**
	 * 退出
	 * @param ctx
	 */
	public static void loginOut(Context ctx) {
		SharedPreferencesUtil.saveString(ZXUSER, "");
		user = null;
	}

	public static void loginOut() {
		loginOut(null);
	}

	/**
	 * Keeps the user that has just logged in as the current one.
	 */
	public static void login(ZXUser userInfo) {
		save(userInfo);
	}

	public static String ZXUSER = "ZXUser";



}
