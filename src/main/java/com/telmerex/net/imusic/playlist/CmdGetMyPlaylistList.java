/*
 * Paged command sending a login account id, page number and page size, and receiving one page of
 * PlayList entries.
 */
package com.telmerex.net.imusic.playlist;

import com.telmerex.net.imusic.element.PlayList;

import java.util.List;

public class CmdGetMyPlaylistList {
	public Request request = new Request();
	public Response response = new Response();

	public static class Request {
		public long loginAccountId;
		public int pageNum;
		public int maxRows;
	}

	public static class Response {
		public List<PlayList> playlist;
	}
}
