/*
 * Command that asks for lyrics by song and singer name and gets the lyric text plus a resInfo
 * string.
 */
package com.telmerex.net.imusic;

public class CmdGetLyric {
	public Request request = new Request();
	public Response response = new Response();

	public static class Request {
		public String song_name;
		public String singer_name;
	}

	public static class Response {
		public String lyric;
		public String resInfo;
	}
}
