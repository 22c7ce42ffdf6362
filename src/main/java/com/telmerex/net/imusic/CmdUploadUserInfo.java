/*
 * Command that sends the user's account details (ids, mobile, ticket, nickname, gender, level,
 * birthday, email, head image, access token) and gets back the server's UserInfo.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.UserInfo;

public class CmdUploadUserInfo {
	public Request request = new Request();
	public Response response = new Response();

	public static class Request {
		public int userType;
		public String mobile;
		public String ticket;
		public String userId;
		public String userAccount;
		public String nickName;
		public String gender;
		public String level;
		public String birthday;
		public String email;
		public String headImage;
		public String accessToken;
	}

	public static class Response {
		public UserInfo userInfo;
	}
}
