/*
 * Command carrying device, channel and version details and receiving a config map plus resInfo.
 * Gson leaves null fields, such as an unset memory, out of the JSON, while int fields always go
 * out, as 0 if unset.
 */
package com.telmerex.net.imusic;

import java.util.Map;

public class CmdUserAuthorize {
	public Request request = new Request();
	public Response response = new Response();

	public static class Request {
		public String ua;
		public int screenWidth;
		public int screenHeight;
		public String serviceCode;
		public String clientVer;
		public String clientProps;
		public int platformId;
		public String imei;
		public String imsi;
		public String channelId;
		public String subChannelId;
		public String channelPassword;
		public String networkType;
		public String msid;
		public String softVersion;
		public Long memory;
		public String cpu;
		public String locate;
		public String appdata;
		public String clientMD5;
		public int channelFlag;
	}

	public static class Response {
		public Map<String, String> config;
		public String resInfo;
	}
}
