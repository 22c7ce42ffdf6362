// Stand-in for the Sina Weibo SDK's ErrorInfo: a Weibo error reply; fields stay null when the text
// is no error reply.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {
	public String error;
	public String error_code;
	public String request;

	public static ErrorInfo parse(String json) {
		ErrorInfo info = new ErrorInfo();
		try {
			JSONObject obj = new JSONObject(json);
			info.error = obj.optString("error", null);
			info.error_code = obj.optString("error_code", null);
			info.request = obj.optString("request", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	public String toString() {
		return "error: " + error + ", error_code: " + error_code + ", request: " + request;
	}
}
