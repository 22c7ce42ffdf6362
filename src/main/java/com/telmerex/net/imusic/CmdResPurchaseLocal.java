/*
 * Command sending a resource's id, parent, type and purchase type, answered by a DialogElement for
 * the client to show.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.DialogElement;

public class CmdResPurchaseLocal {
	public Request request = new Request();
	public Response response = new Response();

	public static class Request {
		public long resId;
		public long parentId;
		public int resType;
		public int purchaseType;
	}

	public static class Response {
		public DialogElement result;
	}
}
