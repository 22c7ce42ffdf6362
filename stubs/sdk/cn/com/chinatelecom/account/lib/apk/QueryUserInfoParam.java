// Stand-in for the China Telecom account (eSurfing) SDK's QueryUserInfoParam: the token whose user is asked for.
package cn.com.chinatelecom.account.lib.apk;

public class QueryUserInfoParam {
	public final String accessToken;

	public QueryUserInfoParam(String accessToken, String appId, String appSecret, String clientIp, String format) {
		this.accessToken = accessToken;
	}
}
