// Stand-in for the Tencent QQ open SDK's QQToken: the signed-in QQ account.
package com.tencent.connect.auth;

public class QQToken {
	private final String openId;

	public QQToken(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}
}
