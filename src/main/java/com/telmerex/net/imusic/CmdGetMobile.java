/*
 * Command sending device and client details (ua, client version, imei, imsi, platform) and
 * receiving a mobile number.
 */
package com.telmerex.net.imusic;

public class CmdGetMobile {
	public Request request = new Request();
	public Response response = new Response();

	public static class Request {
		public String ua;
		public String clientVer;
		public String imei;
		public String imsi;
		public int platformId;
	}

	public static class Response {
		public String mobile;
	}
}
