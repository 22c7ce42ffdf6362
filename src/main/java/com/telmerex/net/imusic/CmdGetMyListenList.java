/*
 * Paged command that returns one page of ResBase entries, chosen by page number and page size.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.ResBase;

import java.util.List;

public class CmdGetMyListenList {
	public Request request = new Request();
	public Response response = new Response();

	public static class Request {
		public int pageNum;
		public int maxRows;
	}

	public static class Response {
		public List<ResBase> resList;
	}
}
