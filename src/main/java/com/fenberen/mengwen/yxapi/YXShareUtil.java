/*
 * Shares songs to Yixin: shareText and shareMusic fill a YXMessage with text or music data, and
 * send wraps it in a request whose scene comes from SceneTime, through one lazily created,
 * registered IYXAPI.
 */
package com.fenberen.mengwen.yxapi;

import android.content.Context;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.utils.AppUtils;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXMusicMessageData;
import im.yixin.sdk.api.YXTextMessageData;

/**
 * 易信分享
 */
public class YXShareUtil {
	private static final String YX_APP_ID = "YOUR_YX_APP_ID";
	static IYXAPI yxApi;

	public static IYXAPI getAPI(Context context) {
		if (yxApi == null) {
			// The API is built on the application context and registered once, when first
			// requested.
			yxApi = YXAPIFactory.createYXAPI(context.getApplicationContext(), YX_APP_ID);
			yxApi.registerApp();
		}
		return yxApi;
	}

	public static void shareText(Context context, PlayModel playModel, int SceneTime) {
		String shareText = AppUtils.getShareText(context, playModel);
		YXTextMessageData textObj = new YXTextMessageData();
		textObj.text = shareText;

		YXMessage msg = new YXMessage();
		msg.messageData = textObj;
		msg.description = shareText;
		send(context, "text", msg, SceneTime);
	}

	public static void shareMusic(Context context, String musicUrl, String song, String singer,
			String shareUrl, int SceneTime, String musicPicPath) {
		YXMusicMessageData music = new YXMusicMessageData();
		// The shareUrl argument fills musicUrl and the musicUrl argument fills musicDataUrl.
		music.musicUrl = shareUrl;
		music.musicDataUrl = musicUrl;

		YXMessage msg = new YXMessage();
		msg.messageData = music;
		msg.title = song;
		msg.description = singer;
		send(context, "music", msg, SceneTime);
	}

	private static void send(Context context, String type, YXMessage msg, int SceneTime) {
		SendMessageToYX.Req req = new SendMessageToYX.Req();
		// The type prefix plus the current milliseconds gives each request its own transaction
		// string.
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		// SceneTime 0 posts to the timeline; any other value sends to a chat session.
		if (SceneTime == 0) {
			req.scene = SendMessageToYX.Req.YXSceneTimeline;
		} else {
			req.scene = SendMessageToYX.Req.YXSceneSession;
		}
		getAPI(context).sendRequest(req);
	}
}
