/*
 * Holds a user's profile and fills it from an org.json object in fromJSON. Fields that may be
 * absent are boxed Long or Integer and read through isNull, so an absent or JSON-null key leaves
 * null; primitive fields such as mobileSource and the sign-in counts fall back to 0 instead, and
 * strings to null. fromJSON sets every field on each call, so reusing an instance replaces all
 * earlier values rather than merging.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

public class UserInfo {
	/* 用户的唯一标识 */
	public Long userId;

	/* 登录帐号ID */
	public Long loginAccountId;

	/* 登录帐号 */
	public String userAccount;

	/* 用户头像 */
	public String headImage;

	/* 用户大头像 */
	public String bigHeadImage;

	/* 昵称 */
	public String nickName;

	/* 手机号码 */
	public String mobile;

	/* 手机号码来源 */
	public int mobileSource;

	/* 邮箱地址 */
	public String email;

	/* 邮箱地址是否已经验证 */
	public Integer emailVerify;

	/* 手机号码是否已经验证 */
	public Integer mobileVerify;

	/* 号码类型 */
	public Integer type;

	public String completePercent;

	public String core;

	/* 用户等级 */
	public String level;

	/* 会员类别 */
	public Integer member;

	/* 城市 */
	public String city;

	/* 省份 */
	public String province;

	/* 年龄 */
	public Integer age;

	/* 出生日期 */
	public String birthday;

	/* 性别 */
	public String gender;

	/* 用户注册时间 */
	public String registerTime;

	/* 今日是否签到 */
	public int isSignin;

	/* 签到获得的积分 */
	public int signinCoinCount;
	
	/* 连续签到天数 */
	public int signinDays;

	/* 盟币数 */
	public long coinCount;

	public void fromJSON(JSONObject json) {
		// optLong is reached only when the key holds a value; a string that is not a number, e.g.
		// "abc", still gives 0 rather than null.
		userId = json.isNull("userId") ? null : Long.valueOf(json.optLong("userId"));
		loginAccountId = json.isNull("loginAccountId") ? null : Long.valueOf(json.optLong("loginAccountId"));
		userAccount = JSONUtil.getString(json, "userAccount", null);
		headImage = JSONUtil.getString(json, "headImage", null);
		bigHeadImage = JSONUtil.getString(json, "bigHeadImage", null);
		nickName = JSONUtil.getString(json, "nickName", null);
		mobile = JSONUtil.getString(json, "mobile", null);
		// mobileSource reads 0 both for an absent key and for an unparsable value, so 0 cannot
		// tell the two apart.
		mobileSource = JSONUtil.getInt(json, "mobileSource", 0);
		email = JSONUtil.getString(json, "email", null);
		emailVerify = json.isNull("emailVerify") ? null : Integer.valueOf(json.optInt("emailVerify"));
		mobileVerify = json.isNull("mobileVerify") ? null : Integer.valueOf(json.optInt("mobileVerify"));
		type = json.isNull("type") ? null : Integer.valueOf(json.optInt("type"));
		completePercent = JSONUtil.getString(json, "completePercent", null);
		core = JSONUtil.getString(json, "core", null);
		level = JSONUtil.getString(json, "level", null);
		member = json.isNull("member") ? null : Integer.valueOf(json.optInt("member"));
		city = JSONUtil.getString(json, "city", null);
		province = JSONUtil.getString(json, "province", null);
		age = json.isNull("age") ? null : Integer.valueOf(json.optInt("age"));
		birthday = JSONUtil.getString(json, "birthday", null);
		gender = JSONUtil.getString(json, "gender", null);
		registerTime = JSONUtil.getString(json, "registerTime", null);
		isSignin = JSONUtil.getInt(json, "isSignin", 0);
		signinCoinCount = JSONUtil.getInt(json, "signinCoinCount", 0);
		signinDays = JSONUtil.getInt(json, "signinDays", 0);
		// coinCount is read as a long, so counts beyond the int range survive.
		coinCount = JSONUtil.getLong(json, "coinCount", 0);
	}
}
