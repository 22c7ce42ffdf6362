/*
 * Keeps one process-wide copy of the current ZXUser, saves it to shared preferences as JSON under
 * the key "userinfo", and announces each change with an "UPDATE_USERINFO" broadcast. getUserInfo
 * returns the held copy and loads it from preferences on first use, so a value saved by
 * setUserInfo is still there after the process restarts.
 */
package com.fenberen.mengwen.model;

import android.content.Intent;

import com.telmerex.net.NetConfig;
import com.telmerex.net.imusic.element.Badge;
import com.telmerex.net.util.NetInfoSharePrefer;
import com.fenberen.mengwen.ImusicApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoManager {

	private static UserInfoManager instance;
	private ZXUser userInfo;
	public static boolean userChanged=false;

	/**
	 * Creates the instance on the first call, with no locking.
	 */
	public static UserInfoManager getInstance() {
		if (instance == null) {
			instance = new UserInfoManager();
		}
		return instance;
	}

	/**
	 * A null argument is ignored. Otherwise only the listed fields are copied into the held
	 * object, but the stored JSON is built from the argument itself, so the two can differ in
	 * fields not copied here.
	 */
	public void setUserInfo(ZXUser usInfo) {
		if (usInfo != null) {
			if (userInfo == null)
				userInfo = new ZXUser();

			userInfo.setNickName(usInfo.getNickName());
			userInfo.setAccount(usInfo.getAccount());
			userInfo.setCRBTUser(usInfo.isCRBTUser());
			userInfo.setImsi(usInfo.getImsi());
			userInfo.setLoginType(usInfo.getLoginType());
			userInfo.setPhone(usInfo.getPhone());
			userInfo.setUserId(usInfo.getUserId());
			userInfo.setUserPic(usInfo.getUserPic());
			
			NetInfoSharePrefer.put(ImusicApplication.getInstence().getApplicationContext(), "userinfo", usInfo.toJSON(null).toString());
			ImusicApplication.getInstence().getApplicationContext().sendBroadcast(new Intent("UPDATE_USERINFO"));
		}
	}

	/**
	 * Returns a new list of new Badge objects with their fields copied; a null input gives an
	 * empty list.
	 */
	private List<Badge> copyBadges(List<Badge> badges) {
		List<Badge> badList = new ArrayList<Badge>();
		if (badges != null) {
			for (Badge badge : badges) {
				Badge temp = new Badge();
				temp.id = badge.id;
				temp.name = badge.name;
				temp.pic = badge.pic;
				temp.isLight = badge.isLight;
				temp.desc = badge.desc;
				badList.add(temp);
			}
			return badList;
		} else
			return badList;
	}

	/**
	 * Returns null when nothing has been stored yet.
	 */
	public ZXUser getUserInfo() {
		if (userInfo == null)
			userInfo = getOldUserInfo();
		return userInfo;
	}

	/**
	 * With no stored JSON this sets the "sid" config to 0 and returns null. If the stored text
	 * fails to parse, the trace is printed and a ZXUser with default field values is returned.
	 */
	private ZXUser getOldUserInfo() {
		ZXUser usInfo = null;
		String usJson = NetInfoSharePrefer.getString(ImusicApplication.getInstence().getApplicationContext(), "userinfo", null);
		if (usJson != null) {
			usInfo = new ZXUser();
			try {
				usInfo.fromJSON(new JSONObject(usJson));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else
			NetConfig.setConfig("sid", 0, true);
		return usInfo;
	}
}
