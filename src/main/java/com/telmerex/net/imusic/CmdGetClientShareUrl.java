/*
 * Command sending a source string and receiving the title, text, web link and picture to use when
 * sharing.
 */
package com.telmerex.net.imusic;

public class CmdGetClientShareUrl {
	public Request request = new Request();
	public Response response = new Response();

	public static class Request {
		public String source;
	}

	public static class Response {
		public String shareClientTitle;
		public String shareClientText;
		public String shareWebUrl;
		public String shareClientPic;
	}
}
