/*
 * Holds a user's profile as public fields with no behaviour. The boxed Integer and Long fields are
 * null when unset, while the primitive int and long fields default to 0.
 */
package com.fenberen.mengwen.model;

public class UserInfo {
	public String userAccount;
	public String birthday;
	public Integer emailVerify;
	public String level;
	public String registerTime;
	public String gender;
	public String headImage;
	public String bigHeadImage;
	public String email;
	public String city;
	public Long userId;
	public String completePercent;
	public String nickName;
	public Long loginAccountId;
	public String province;
	public Integer age;
	public String core;
	public String mobile;
	public Integer type;
	public long coinCount;
	public Integer member;
	public Integer mobileVerify;
	public int isSignin;
	public int signinCoinCount;
	public int signinDays;
	public int mobileSource;
}
