// Stand-in for the ffcs in-app pay SDK's BaseResponse: the result code and message of a pay request.
package com.ffcs.inapppaylib.bean.response;

public class BaseResponse {
	private String res_code;
	private String res_message;

	public BaseResponse(String res_code, String res_message) {
		this.res_code = res_code;
		this.res_message = res_message;
	}

	public String getRes_code() {
		return res_code;
	}

	public String getRes_message() {
		return res_message;
	}
}
