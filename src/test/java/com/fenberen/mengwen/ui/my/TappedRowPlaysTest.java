/*
 * Checks that tapping a row plays that row's own song even after the queue has moved past its
 * first song. The downloads case seeds three finished download records backed by empty files,
 * plays all, skips one with playNext, then taps the third row and matches the player's URL to that
 * file's path. The history case seeds three history entries and presses random play until the
 * current song is not the oldest, then taps the last row. rows locates the pager page that has
 * loaded children, and awaitPlaying waits on status and URL together.
 */
package com.fenberen.mengwen.ui.my;

import static com.fenberen.mengwen.ui.my.testsupport.Screens.find;

import android.app.Application;
import android.view.ViewGroup;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.ListenHistoryService;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.testsupport.PlayingQueue;
import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerServiceManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A row tapped on the downloads or the listen history plays its own song after the queue has moved on. */
@RunWith(RobolectricTestRunner.class)
public class TappedRowPlaysTest {

	@Test
	public void downloadedRowTappedAfterNextPlaysItsSong() throws Exception {
		final MusicPlayManager player = PlayingQueue.start();
		Application app = RuntimeEnvironment.getApplication();
		// paths is filled back to front so that paths[0] belongs to the first row shown: i=0
		// (resID 700003) goes to paths[2], and i=2 (resID 700001) goes to paths[0].
		String[] paths = new String[3];
		for (int i = 0; i < 3; i++) {
			DownloadInfo info = new DownloadInfo();
			info.resID = 700003 - i;
			info.musicName = "歌" + i;
			info.artist = "巴特尔";
			info.state = 3;
			info.visible = 1;
			info.savePath = new File(app.getFilesDir(), "song" + i + ".mp3").getPath();
			// An empty file is created at each save path so every record points at a file that
			// exists.
			new FileOutputStream(info.savePath).close();
			new DefaultDAO(app).insert(info);
			paths[2 - i] = info.savePath; // the page lists the newest first
		}
		DownloadedActivity downloads = Robolectric.buildActivity(DownloadedActivity.class).setup().get();
		final ViewGroup container = (ViewGroup) downloads.findViewById(R.id.vvp_container);
		PhoneHost.idleUntil("the downloaded rows", new PhoneHost.Check() {
			public boolean done() {
				return rows(container) != null && rows(container).getChildCount() == 3;
			}
		});
		// Play all is expected to start with the first row's file, paths[0]; playNext should then
		// move on to paths[1].
		downloads.findViewById(R.id.iv_play).performClick();
		awaitPlaying(player, paths[0]);
		player.playNext(false);
		awaitPlaying(player, paths[1]);
		// Tapping the third row must jump to paths[2] instead of continuing from the queue's
		// current position.
		rows(container).getChildAt(2).performClick();
		awaitPlaying(player, paths[2]);
	}

	@Test
	public void historyRowTappedAfterRandomPlayPlaysItsSong() throws Exception {
		MusicPlayManager player = PlayingQueue.start();
		for (int i = 0; i < 3; i++) {
			PlayModel song = new PlayModel();
			song.contentId = String.valueOf(PlayingQueue.SONGS[i]);
			song.resID = PlayingQueue.SONGS[i] + 100000;
			song.musicName = "歌" + i;
			ListenHistoryService.getInstance(RuntimeEnvironment.getApplication()).syncAddListenHistory(song, null);
			// The 5 ms pause keeps consecutive history entries from being added within the same
			// millisecond.
			Thread.sleep(5);
		}
		ListenHistoryActivity history = Robolectric.buildActivity(ListenHistoryActivity.class).setup().get();
		final ViewGroup rows = (ViewGroup) history.findViewById(R.id.ll_listen_history_container);
		PhoneHost.idleUntil("the history rows", new PhoneHost.Check() {
			public boolean done() {
				return rows.getChildCount() == 3;
			}
		});
		// the last row is the oldest song; random play until it picks another one
		String last = String.valueOf(PlayingQueue.SONGS[0]);
		int tries = 0;
		// Random play may land on the oldest song, and then the final tap would prove nothing. The
		// loop retries up to 20 times, idling 20 ms after each press.
		do {
			history.findViewById(R.id.iv_play).performClick();
			PhoneHost.idle(20);
		} while (last.equals(player.getPlayModel().contentId) && ++tries < 20);
		// Whichever song random play settled on, it must be playing before the row is tapped.
		PlayingQueue.awaitPlaying(player, Long.parseLong(player.getPlayModel().contentId));
		rows.getChildAt(2).performClick();
		PlayingQueue.awaitPlaying(player, PlayingQueue.SONGS[0]);
	}

	/** The downloaded page's rows: of the pager's two pages, the one holding rows (null before they load). */
	private static ViewGroup rows(ViewGroup pages) {
		// Each pager child is searched depth-first for a HorizontalLayout. The first one with at
		// least one child is taken as the rows page.
		for (int i = 0; i < pages.getChildCount(); i++) {
			ViewGroup page = (ViewGroup) find(pages.getChildAt(i), HorizontalLayout.class);
			if (page != null && page.getChildCount() > 0) {
				return page;
			}
		}
		return null;
	}

	private static void awaitPlaying(final MusicPlayManager player, final String path) throws Exception {
		PhoneHost.idleUntil("playing " + path, new PhoneHost.Check() {
			public boolean done() {
				// Status and URL must both match, so a started player still on the previous file
				// does not end the wait.
				return player.getPlayStatus() == Status.started && path.equals(MusicPlayerServiceManager.getMusicUrl());
			}
		});
	}
}
