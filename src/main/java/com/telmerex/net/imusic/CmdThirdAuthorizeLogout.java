/*
 * Command sending a login account id and receiving a resInfo string.
 */
package com.telmerex.net.imusic;

public class CmdThirdAuthorizeLogout {
	public Request request = new Request();
	public Response response = new Response();

	public static class Request {
		public long loginAccountId;
	}

	public static class Response {
		public String resInfo;
	}
}
