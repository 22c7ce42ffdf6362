// Stand-in for the Sina Weibo SDK's WeiboParameters: the parameters of a Weibo API call.
package com.sina.weibo.sdk.net;

import java.util.HashMap;
import java.util.Map;

public class WeiboParameters {
	private final Map<String, String> params = new HashMap<String, String>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void put(String key, long value) {
		params.put(key, String.valueOf(value));
	}

	String get(String key) {
		return params.get(key);
	}
}
