// Stand-in for the China Telecom account (eSurfing) SDK's QueryUserInfoResult: the signed-in user
// (gender 1 male, 2 female, 0 not told).
package cn.com.chinatelecom.account.lib.apk;

public class QueryUserInfoResult {
	public Long userId;
	public String mobileName;
	public String nickName;
	public int gender;
	public String birthday;
	public String emailName;
	public String userIconUrl2;
}
