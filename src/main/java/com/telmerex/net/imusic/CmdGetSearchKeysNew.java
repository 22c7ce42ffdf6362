/*
 * Paged command returning a page of SearchKey entries plus the total page count, for the page
 * number and size sent.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.SearchKey;

import java.util.List;

public class CmdGetSearchKeysNew {
	public Request request = new Request();
	public Response response = new Response();

	public static class Request {
		public int pageNum;
		public int maxRows;
	}

	public static class Response {
		public int totalPage;
		public List<SearchKey> searchKindList;
	}
}
