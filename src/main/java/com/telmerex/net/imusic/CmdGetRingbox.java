/*
 * Command sending one resource id and receiving a RingBox in result.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.RingBox;

public class CmdGetRingbox {
	public Request request = new Request();
	public Response response = new Response();

	public static class Request {
		public long resId;
	}

	public static class Response {
		public RingBox result;
	}
}
