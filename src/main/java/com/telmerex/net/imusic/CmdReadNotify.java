/*
 * Command sending one notification id; its response has no fields.
 */
package com.telmerex.net.imusic;

public class CmdReadNotify {
	public Request request = new Request();
	public Response response = new Response();

	public static class Request {
		public String id;
	}

	public static class Response {
	}
}
