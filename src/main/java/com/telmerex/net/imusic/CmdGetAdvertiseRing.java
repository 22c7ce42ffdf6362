/*
 * Command with an empty request whose response carries a list of AdvertiseRing entries, filled by
 * NetworkManager from the reply.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.AdvertiseRing;

import java.util.List;

public class CmdGetAdvertiseRing {
	public Request request = new Request();
	public Response response = new Response();

	public static class Request {
	}

	public static class Response {
		public List<AdvertiseRing> result;
	}
}
