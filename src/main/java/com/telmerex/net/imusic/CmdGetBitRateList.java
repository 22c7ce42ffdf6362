/*
 * Command sending a resource's id, type, parent and configured bit rate, answered by a
 * DialogElement for the client to show.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.DialogElement;

public class CmdGetBitRateList {
	public Request request = new Request();
	public Response response = new Response();

	public static class Request {
		public long resId;
		public int resType;
		public long parentId;
		public int configBitRate;
	}

	public static class Response {
		public DialogElement result;
	}
}
