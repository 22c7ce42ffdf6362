// Stand-in for the Sina Weibo SDK's WeiboException: a failed Weibo call; the message is the error reply.
package com.sina.weibo.sdk.exception;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
