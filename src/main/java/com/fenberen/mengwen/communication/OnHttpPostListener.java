/*
 * Callback for the result of an HTTP post: the response body with its status and command code, or
 * a failure.
 */
package com.fenberen.mengwen.communication;

public interface OnHttpPostListener {
	
	/** 服务器请求成功返回的内容: returncode, result, datacontent  */
	public void onHttpRespondContent(int statusCode, int commandId,
			String dataContent);

	public void onException(int statusCode, Exception e);

}
