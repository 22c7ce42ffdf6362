/*
 * Command sending a resource id, parent and source, answered by a DialogElement for the client to
 * show.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.element.DialogElement;

public class CmdCrPurchaseLocal {
	public Request request = new Request();
	public Response response = new Response();

	public static class Request {
		public long resId;
		public long parentId;
		public String source;
	}

	public static class Response {
		public DialogElement result;
	}
}
