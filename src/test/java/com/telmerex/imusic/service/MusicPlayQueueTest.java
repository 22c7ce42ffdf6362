package com.telmerex.imusic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.fenberen.mengwen.communication.HttpProtocol;
import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.database.testsupport.DatabaseReset;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerService;
import com.telmerex.music.service.MusicPlayerServiceManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import portalstub.PortalServer;

/**
 * Playing from a list through MusicPlayManager against the portal stand-in: the song's URL comes
 * from the portal, MediaPlayer (Robolectric's) plays it, and the queue moves on as the modes say.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayQueueTest {
	private static final long[] SONGS = { 600001, 600002, 600003 };
	private static final String[][] NAMES = { { "草原", "巴特尔" }, { "骏马", "巴特尔" }, { "母亲", "乌兰" } };
	private Application app;
	private MusicPlayManager manager;
	private final List<Status> statuses = new ArrayList<Status>();
	private final MusicPlayManager.PlayStatusChangeListener statusListener = new MusicPlayManager.PlayStatusChangeListener() {
		@Override
		public void playStatusChange(Status playStatus) {
			statuses.add(playStatus);
		}
	};

	@Before
	public void setUp() throws Exception {
		HttpProtocol.SERVER_HOST = PortalServer.startShared();
		DatabaseReset.forgetCreatedTables();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
				return new ShadowMediaPlayer.MediaInfo(4000, 10);
			}
		});
		app = RuntimeEnvironment.getApplication();
		MusicPlayerService service = Robolectric.setupService(MusicPlayerService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayerService.class),
				service.onBind(new Intent(app, MusicPlayerService.class)));
		manager = restart();
		manager.addPlayStatusChangeListener(statusListener);
	}

	@After
	public void tearDown() {
		manager.stopPlayMusic(true);
	}

	/** A new MusicPlayManager, as after the app was started again. */
	private MusicPlayManager restart() throws Exception {
		Field field = MusicPlayManager.class.getDeclaredField("instance");
		field.setAccessible(true);
		field.set(null, null);
		return MusicPlayManager.getInstance(app);
	}

	/** The list as a song list screen hands it over (PlayUtil.playAllMusic), the first one tapped. */
	private List<PlayModel> playFromList() {
		List<PlayModel> list = new ArrayList<PlayModel>();
		for (int i = 0; i < SONGS.length; i++) {
			PlayModel playModel = new PlayModel();
			playModel.contentId = String.valueOf(SONGS[i]);
			playModel.resID = SONGS[i] + 100000;
			playModel.musicName = NAMES[i][0];
			playModel.songerName = NAMES[i][1];
			playModel.musicType = 0;
			list.add(playModel);
		}
		list.get(0).isPlaying = true;
		manager.playAll(list, true);
		return list;
	}

	private void awaitPlaying(long contentId) throws Exception {
		String url = PortalServer.shared().root() + "/files/song/" + contentId + "_";
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			String playing = MusicPlayerServiceManager.getMusicUrl();
			if (manager.getPlayStatus() == Status.started && playing != null && playing.startsWith(url)) {
				return;
			}
			Thread.sleep(10);
		}
		fail("not playing " + contentId + ": " + manager.getPlayStatus() + " " + MusicPlayerServiceManager.getMusicUrl());
	}

	private void playToTheEnd() {
		statuses.clear();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
		assertTrue(statuses.toString(), statuses.contains(Status.playbackCompleted));
	}

	@Test
	public void playFromListReachesStartedWithTheServersUrl() throws Exception {
		playFromList();
		awaitPlaying(600001);
		assertEquals("600001", manager.getPlayModel().contentId);
	}

	@Test
	public void completionPlaysTheNextSongInListMode() throws Exception {
		playFromList();
		awaitPlaying(600001);
		playToTheEnd();
		awaitPlaying(600002);
	}

	@Test
	public void completionPlaysTheSameSongInSingleMode() throws Exception {
		playFromList();
		awaitPlaying(600001);
		manager.setPlayMode(MusicPlayManager.PLAY_MODE_SINGLE);
		playToTheEnd();
		awaitPlaying(600001);
	}

	@Test
	public void previousFromTheFirstSongWrapsToTheLast() throws Exception {
		playFromList();
		awaitPlaying(600001);
		manager.playPre(false);
		awaitPlaying(600003);
	}

	@Test
	public void songRemovedFromTheQueueIsGoneAfterARestart() throws Exception {
		List<PlayModel> list = playFromList();
		awaitPlaying(600001);
		awaitQueueRows(3);
		manager.removePlaySong(list.get(1));
		awaitQueueRows(2);
		List<PlayModel> queue = restart().getPlayList();
		assertEquals(2, queue.size());
		assertEquals(700001, queue.get(0).resID);
		assertEquals(700003, queue.get(1).resID);
	}

	private void awaitQueueRows(int rows) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (new DefaultDAO(app).queryToModel(PlayModel.class, false, null, null, null).size() == rows) {
				return;
			}
			Thread.sleep(10);
		}
		fail("queue rows not " + rows);
	}
}
