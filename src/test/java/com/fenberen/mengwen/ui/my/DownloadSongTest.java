/*
 * Drives a song download from the quality menu to completion. DownloadManager is started and
 * external storage is marked mounted before DownLoadSongUtil.download opens a dialog. Clicking the
 * dialog's first VerDownLoadMenuItem inserts one DownloadInfo row, and pausing and resuming
 * DownloadedActivity brings the page back to the foreground. The final wait needs four things: the
 * .mp3 on disk, a downloading count of zero, the title on the downloaded pager, and one MusicInfo
 * row for that path. After that, the task in the download list and the completion notification
 * title are checked.
 */
package com.fenberen.mengwen.ui.my;

import static com.fenberen.mengwen.ui.my.testsupport.Screens.find;
import static com.fenberen.mengwen.ui.my.testsupport.Screens.hasText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.fenberen.mengwen.util.DownLoadSongUtil;
import com.fenberen.mengwen.view.VerDownLoadMenuItem;
import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.utils.FileUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A song downloaded from a row: quality menu, queued row, the scheduler's transfer, the .mp3 in the
 * download folder with its local-music row, the song on the downloaded page and the finished notice.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadSongTest {

	@Test
	public void downloadedSongShowsOnTheDownloadedPageWithItsFile() throws Exception {
		final Application app = PhoneHost.start();
		// The mounted state is set before any download code runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The scheduler is started with the application before any task is queued.
		DownloadManager.getInstance().start(app);
		ActivityController<DownloadedActivity> controller = Robolectric.buildActivity(DownloadedActivity.class).setup();
		DownloadedActivity page = controller.get();

		PlayModel song = new PlayModel();
		song.contentId = "600001";
		song.resID = 700001;
		song.musicName = "草原";
		song.songerName = "巴特尔";
		// Opens the quality menu as a dialog; the transfer begins only after a choice is clicked.
		DownLoadSongUtil.download(page, song);
		PhoneHost.idleUntil("quality menu", new PhoneHost.Check() {
			@Override
			public boolean done() {
				return ShadowDialog.getLatestDialog() != null
						&& find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), VerDownLoadMenuItem.class) != null;
			}
		});
		// find returns the first menu item, so the first quality offered is chosen.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), VerDownLoadMenuItem.class).findViewById(R.id.item_ll)
				.performClick();
		PhoneHost.idleUntil("the queued row", new PhoneHost.Check() {
			@Override
			public boolean done() {
				// Queries every DownloadInfo row with no filter; exactly one means the task was
				// queued once.
				return new DefaultDAO(app).queryToModel(DownloadInfo.class, true, null, null, null).size() == 1;
			}
		});
		// Cycles the page through onPause and onResume after the task is queued.
		controller.pause().resume();

		// The file name is the title, a hyphen and the singer, with .mp3, in the music download
		// folder.
		final File mp3 = new File(FileUtils.getMusicDownloadPath(app) + "/草原-巴特尔.mp3");
		final View pages = page.findViewById(R.id.vvp_container);
		final TextView downloading = (TextView) page.findViewById(R.id.tv_downloading_count);
		PhoneHost.idleUntil("the file, its local-music row and the song on the downloaded page", new PhoneHost.Check() {
			@Override
			public boolean done() {
				// All four conditions are checked in one poll, so the wait ends only when the last
				// of them holds.
				return mp3.length() > 0 && "0".equals(downloading.getText().toString()) && hasText(pages, "草原") && new DefaultDAO(app).queryToModel(MusicInfo.class, true,
						"path=?", new String[] { mp3.getPath() }, null).size() == 1;
			}
		});
		// Only one song was downloaded, so index 0 is its task.
		assertTrue(DownloadManager.getInstance().getDownloadList(app).get(0).state == 3);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The title quotes the song name, and index 0 is taken as the download's notice.
		assertEquals("《草原》下载完成", shadowOf(notifications).getAllNotifications().get(0).extras
				.getCharSequence(Notification.EXTRA_TITLE).toString());
	}
}
