/*
 * Opens the share dialog for a song through MusicEvent.ShowShare on a bare activity and taps the
 * WeChat entry. It checks the request that reaches WXAPIFactory.SENT: the song name as title, the
 * singer as description, and the chat-session scene. The music object must link to the share page
 * by resID and point its data URL at the portal's song file for the contentId.
 */
package com.telmerex.imusic.dialog;

import static com.fenberen.mengwen.login.testsupport.Account.portal;
import static com.fenberen.mengwen.testsupport.PhoneHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.ui.adapter.MusicEvent;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.telmerex.imusic.model.PlayModel;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareSongToWeChatTest {

	@Before
	public void setUp() throws Exception {
		PhoneHost.start();
		// SENT is static and outlives tests, so it is emptied here, and get(0) below is then this
		// test's request.
		WXAPIFactory.SENT.clear();
	}

	@Test
	public void sharesTheSongTitleAndLinkToWeChat() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PlayModel song = new PlayModel();
		song.contentId = "600001";
		song.resID = 700001;
		song.musicName = "草原";
		song.songerName = "巴特尔";
		MusicEvent.getInstance().ShowShare(host, song, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_webcat).performClick();
		// Instead of reading SENT right after the click, the test waits until a request is there.
		idleUntil("WeChat request sent", new PhoneHost.Check() {
			public boolean done() {
				return !WXAPIFactory.SENT.isEmpty();
			}
		});
		SendMessageToWX.Req req = WXAPIFactory.SENT.get(0);
		assertEquals("草原", req.message.title);
		assertEquals("巴特尔", req.message.description);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		WXMusicObject music = (WXMusicObject) req.message.mediaObject;
		assertTrue(music.musicUrl, music.musicUrl.endsWith("/share/700001"));
		// The data URL must begin with the contentId 600001 and an underscore; the rest of the
		// file name is left open.
		assertTrue(music.musicDataUrl, music.musicDataUrl.startsWith(portal().root() + "/files/song/600001_"));
	}
}
