/*
 * Command sending one resource id and receiving nextHtml, resCode and resInfo strings;
 * NetworkManager.cmdCrSetDefault builds and sends it.
 */
package com.telmerex.net.imusic.crbt;

public class CmdCrSetDefault {
	public Request request = new Request();
	public Response response = new Response();

	public static class Request {
		public long resId;
	}

	public static class Response {
		public String nextHtml;
		public String resCode;
		public String resInfo;
	}
}
