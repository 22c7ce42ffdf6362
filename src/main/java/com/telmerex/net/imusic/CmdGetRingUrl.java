/*
 * Command asking for a resource's link at a given kbps and type; the link comes back inside
 * result.url, with resInfo beside it.
 */
package com.telmerex.net.imusic;

public class CmdGetRingUrl {
	public Request request = new Request();
	public Response response = new Response();

	public static class Request {
		public long resId;
		public int kbps;
		public int type;
		public long parentId;
	}

	public static class Response {
		public Result result;
		public String resInfo;
	}

	public static class Result {
		public String url;
	}
}
