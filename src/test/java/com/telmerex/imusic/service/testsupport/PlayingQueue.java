/*
 * Test helper that starts the phone host, makes every media source report a 60 s length so no song
 * ends during a test, queues three catalogue songs and polls until the player reports the wanted
 * one as started. Call start before playAll, because playAll hands its list to the manager that
 * start returns. awaitPlaying idles the host round by round and fails the test once its 400 tries
 * are used up.
 */
package com.telmerex.imusic.service.testsupport;

import static org.junit.Assert.fail;

import com.fenberen.mengwen.testsupport.PhoneHost;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerServiceManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import portalstub.PortalServer;

/**
 * The phone (PhoneHost) with songs of 60 s, so none ends within a test, and a queue of catalogue
 * songs played from a list as a song list hands it over.
 */
public class PlayingQueue {
	/**
	 * Content ids of the queued songs; awaitPlaying expects the player's URL to start with
	 * /files/song/<id>_ under the portal stub's root.
	 */
	public static final long[] SONGS = { 600001, 600002, 600003 };
	/**
	 * Title and singer for each SONGS entry, matched by index, so both arrays must keep the same
	 * length.
	 */
	private static final String[][] NAMES = { { "草原", "巴特尔" }, { "骏马", "巴特尔" }, { "母亲", "乌兰" } };

	public static MusicPlayManager start() throws Exception {
		MusicPlayManager manager = MusicPlayManager.getInstance(PhoneHost.start());
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
				// Duration 60000 ms, so each song lasts 60 s; the second argument is the
				// preparation delay in ms.
				return new ShadowMediaPlayer.MediaInfo(60000, 10);
			}
		});
		return manager;
	}

	public static List<PlayModel> playAll(MusicPlayManager manager) throws Exception {
		List<PlayModel> list = new ArrayList<PlayModel>();
		for (int i = 0; i < SONGS.length; i++) {
			PlayModel playModel = new PlayModel();
			playModel.contentId = String.valueOf(SONGS[i]);
			// resID is the content id plus 100000, so 600001 gives 700001.
			playModel.resID = SONGS[i] + 100000;
			playModel.musicName = NAMES[i][0];
			playModel.songerName = NAMES[i][1];
			list.add(playModel);
		}
		// Only the first entry is flagged as playing, and the method then waits for SONGS[0].
		list.get(0).isPlaying = true;
		manager.playAll(list, true);
		awaitPlaying(manager, SONGS[0]);
		return list;
	}

	public static void awaitPlaying(MusicPlayManager manager, long contentId) throws Exception {
		// The trailing underscore stops a shorter id from matching a longer one: id 60000 gives
		// "…/60000_", which is no prefix of "…/600001_128.mp3".
		String url = PortalServer.shared().root() + "/files/song/" + contentId + "_";
		// Status started alone is not enough; the URL must also name the wanted song, so a
		// different song that is started does not count.
		for (int i = 0; i < 400; i++) {
			PhoneHost.idle(10);
			String playing = MusicPlayerServiceManager.getMusicUrl();
			if (manager.getPlayStatus() == Status.started && playing != null && playing.startsWith(url)) {
				return;
			}
		}
		fail("not playing " + contentId + ": " + manager.getPlayStatus() + " " + MusicPlayerServiceManager.getMusicUrl());
	}
}
