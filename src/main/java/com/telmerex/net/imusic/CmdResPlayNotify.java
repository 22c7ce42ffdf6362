/*
 * Command reporting a resource id and type; its response has no fields.
 */
package com.telmerex.net.imusic;

public class CmdResPlayNotify {
	public Request request = new Request();
	public Response response = new Response();

	public static class Request {
		public long resId;
		public int resType;
	}

	public static class Response {
	}
}
