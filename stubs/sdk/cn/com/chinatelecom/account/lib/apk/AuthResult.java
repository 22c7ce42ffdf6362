// Stand-in for the China Telecom account (eSurfing) SDK's AuthResult: the result of a sign-in
// (result 0 when signed in, with its access token).
package cn.com.chinatelecom.account.lib.apk;

public class AuthResult {
	public int result;
	public String accessToken;
	public String errorDescription;
}
