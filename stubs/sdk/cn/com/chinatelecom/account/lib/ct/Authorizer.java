// Stand-in for the China Telecom account (eSurfing) SDK's Authorizer: sign-in completes at once with
// an account of its own making (an id made once per process, a mobile number and nickname made from
// it, a new access token each time); switching accounts makes a new account. qrUserInfo answers for
// the account a token was issued to. Nothing goes to the network.
package cn.com.chinatelecom.account.lib.ct;

import android.content.Context;

import cn.com.chinatelecom.account.lib.apk.AuthResult;
import cn.com.chinatelecom.account.lib.apk.QueryUserInfoParam;
import cn.com.chinatelecom.account.lib.apk.QueryUserInfoResult;

import com.fenberen.mengwen.communication.HttpProtocol;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Authorizer {
	private static Authorizer instance;

	private final Random random = new Random();
	private final Map<String, QueryUserInfoResult> tokens = new HashMap<String, QueryUserInfoResult>();
	private QueryUserInfoResult account;

	public static void init(Context context, String appId, String appSecret) {
	}

	public static synchronized Authorizer getInstance(Context context) {
		if (instance == null) {
			instance = new Authorizer();
		}
		return instance;
	}

	public synchronized AuthResult eSurfingLogin(int loginType, int ctPassType, int screenChoice) {
		if (account == null) {
			account = newAccount();
		}
		return signIn(account);
	}

	public synchronized AuthResult eSurfingSwitch(int screenChoice) {
		account = newAccount();
		return signIn(account);
	}

	public synchronized QueryUserInfoResult qrUserInfo(QueryUserInfoParam param) {
		return tokens.get(param.accessToken);
	}

	private QueryUserInfoResult newAccount() {
		long id = 100000000L + random.nextInt(900000000);
		QueryUserInfoResult user = new QueryUserInfoResult();
		user.userId = id;
		user.mobileName = "189" + String.format("%08d", id % 100000000L);
		user.nickName = "esurfing_" + id;
		user.userIconUrl2 = "http://" + HttpProtocol.SERVER_HOST.split("/")[0] + "/files/pic/esurfing" + id + ".png";
		return user;
	}

	private AuthResult signIn(QueryUserInfoResult user) {
		AuthResult result = new AuthResult();
		result.result = 0;
		result.accessToken = UUID.randomUUID().toString().replace("-", "");
		tokens.put(result.accessToken, user);
		return result;
	}
}
