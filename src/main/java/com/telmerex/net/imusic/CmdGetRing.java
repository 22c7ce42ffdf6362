/*
 * Command asking for one resource by id, type, parent, kind and bit rate. Its response carries
 * links, lyric, album, singer, pictures and Flag marks. The boxed Integer fields stay null when
 * the reply omits them, while primitive ones read 0.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Flag;
import com.telmerex.net.imusic.element.PicInfo;

import java.util.List;

public class CmdGetRing {
	public Request request = new Request();
	public Response response = new Response();

	public static class Request {
		public int kind;
		public long resId;
		public int resType;
		public long parentId;
		public String parentPath;
		public int bitRate;
	}

	public static class Response {
		public String songer;
		public String singger;
		public String lyric;
		public String fullListUrl;
		public String fullDownloadUrl;
		public int fullDownloadBit;
		public long resId;
		public int finishTime;
		public Integer popupMode;
		public long albumId;
		public String album;
		public String albumPic;
		public long singerId;
		public String singerPic;
		public Integer listenHq;
		public Integer isSubscribeHQ;
		public Flag flag;
		public List<PicInfo> pics;
	}
}
