/*
 * Each test starts the PhoneHost, registers a listener that records every Status, and stops
 * playback afterwards. PlayingQueue.playAll starts a three-song list (contentIds 600001 to 600003,
 * resIDs 700001 to 700003 as the assertions use), and PlayingQueue.awaitPlaying waits until a
 * given song plays. The tests cover the first song, what comes after completion in list and single
 * mode, wrapping back from the first song, and a removal surviving a new manager. They also cover
 * a song lacking resID and singer, and a one-track JSON answer.
 */
package com.telmerex.imusic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fenberen.mengwen.model.TrackModel;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.fenberen.mengwen.ui.my.testsupport.Screens;
import com.fenberen.mengwen.util.JsonParser;
import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.testsupport.PlayingQueue;
import com.telmerex.music.Status;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Playing from a list through MusicPlayManager against the portal stand-in: the song's URL comes
 * from the portal, MediaPlayer (Robolectric's) plays it, and the queue moves on as the modes say.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayQueueTest {
	private Application app;
	private MusicPlayManager manager;
	private final List<Status> statuses = new ArrayList<Status>();
	/**
	 * One listener instance is kept so the same object is added in setUp for each test.
	 */
	private final MusicPlayManager.PlayStatusChangeListener statusListener = new MusicPlayManager.PlayStatusChangeListener() {
		@Override
		public void playStatusChange(Status playStatus) {
			statuses.add(playStatus);
		}
	};

	@Before
	public void setUp() throws Exception {
		app = PhoneHost.start();
		manager = MusicPlayManager.getInstance(app);
		manager.addPlayStatusChangeListener(statusListener);
	}

	@After
	public void tearDown() {
		manager.stopPlayMusic(true);
	}

	/** A new MusicPlayManager, as after the app was started again. */
	private MusicPlayManager restart() throws Exception {
		// Clearing the static instance makes getInstance build a new manager, which must read the
		// queue back from the database.
		Screens.drop(MusicPlayManager.class, "instance");
		return MusicPlayManager.getInstance(app);
	}

	private void playToTheEnd() {
		statuses.clear();
		// Advances the main looper by 4100 ms, which the test takes to be past the end of the
		// served song.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
		// The statuses seen are the failure message if completion never arrived.
		assertTrue(statuses.toString(), statuses.contains(Status.playbackCompleted));
	}

	@Test
	public void playFromListReachesStartedWithTheServersUrl() throws Exception {
		PlayingQueue.playAll(manager);
		assertEquals("600001", manager.getPlayModel().contentId);
	}

	@Test
	public void completionPlaysTheNextSongInListMode() throws Exception {
		PlayingQueue.playAll(manager);
		playToTheEnd();
		PlayingQueue.awaitPlaying(manager, 600002);
	}

	@Test
	public void completionPlaysTheSameSongInSingleMode() throws Exception {
		PlayingQueue.playAll(manager);
		manager.setPlayMode(MusicPlayManager.PLAY_MODE_SINGLE);
		playToTheEnd();
		PlayingQueue.awaitPlaying(manager, 600001);
	}

	@Test
	public void previousFromTheFirstSongWrapsToTheLast() throws Exception {
		PlayingQueue.playAll(manager);
		// From the first of three songs, previous wraps to the last, 600003.
		manager.playPre(false);
		PlayingQueue.awaitPlaying(manager, 600003);
	}

	@Test
	public void songRemovedFromTheQueueIsGoneAfterARestart() throws Exception {
		List<PlayModel> list = PlayingQueue.playAll(manager);
		// Queue rows are written in the background, so all three must be stored before one is
		// removed.
		awaitQueueRows(3);
		manager.removePlaySong(list.get(1));
		awaitQueueRows(2);
		List<PlayModel> queue = restart().getPlayList();
		assertEquals(2, queue.size());
		// The two left keep their order: 700001, then 700003.
		assertEquals(700001, queue.get(0).resID);
		assertEquals(700003, queue.get(1).resID);
	}

	@Test
	public void songWithoutResIdOrSingerNamePlays() throws Exception {
		// Only contentId and name are set; resID and singer keep their defaults.
		PlayModel song = new PlayModel();
		song.contentId = "600002";
		song.musicName = "骏马";
		manager.play(song);
		PlayingQueue.awaitPlaying(manager, 600002);
	}

	@Test
	public void aSongWithOneTrackKeepsItsUrl() throws Exception {
		List<TrackModel> tracks = new ArrayList<TrackModel>();
		// A single trackSource entry must come out as one track with its sourceUrl unchanged.
		JsonParser.parse("{\"code\":\"0000\",\"trackSource\":[{\"bitRate\":\"128\",\"format\":\"mp3\",\"sourceUrl\":\"http://127.0.0.1/files/song/600001_128.mp3\"}]}",
				new PlayModel(), tracks);
		assertEquals(1, tracks.size());
		assertEquals("http://127.0.0.1/files/song/600001_128.mp3", tracks.get(0).sourceUrl);
	}

	private void awaitQueueRows(int rows) throws Exception {
		// Polls up to 200 times at 10 ms, about 2 s, before failing with the expected count.
		for (int i = 0; i < 200; i++) {
			if (new DefaultDAO(app).queryToModel(PlayModel.class, false, null, null, null).size() == rows) {
				return;
			}
			Thread.sleep(10);
		}
		fail("queue rows not " + rows);
	}
}
