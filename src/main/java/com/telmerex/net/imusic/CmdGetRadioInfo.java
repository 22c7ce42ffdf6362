/*
 * Command asking for one page of Ring entries for a radio id, with page and page size in the
 * request.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Ring;

import java.util.List;

public class CmdGetRadioInfo {
	public Request request = new Request();
	public Response response = new Response();

	public static class Request {
		public int page;
		public int maxRows;
		public int radioId;
	}

	public static class Response {
		public List<Ring> result;
	}
}
