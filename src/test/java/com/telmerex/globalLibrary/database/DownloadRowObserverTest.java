/*
 * Checks that DefaultDAO notifies content observers registered on the Uri it gives for
 * DownloadInfo: one change for insert and one for updateByPrimaryKey. It also checks that the
 * update is stored, by querying the row back.
 */
package com.telmerex.globalLibrary.database;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.telmerex.globalLibrary.database.testsupport.DatabaseReset;
import com.telmerex.imusic.model.DownloadInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadRowObserverTest {

	@Before
	public void setUp() {
		// Forgetting created tables makes DefaultDAO create them again in this test's empty
		// database.
		DatabaseReset.forgetCreatedTables();
	}

	@Test
	public void downloadRowChangeReachesObserver() {
		Application app = RuntimeEnvironment.getApplication();
		final int[] changes = new int[1];
		// notifyForDescendants is true, so a change reported on any Uri below the model's Uri also
		// counts.
		app.getContentResolver().registerContentObserver(DefaultDAO.getContentPresolverUri(app, DownloadInfo.class), true,
				new ContentObserver(new Handler(Looper.getMainLooper())) {
					@Override
					public void onChange(boolean selfChange) {
						changes[0]++;
					}
				});

		DownloadInfo info = new DownloadInfo();
		info.musicName = "song";
		info.visible = DownloadInfo.VISIBLE;
		info.state = DownloadInfo.STATE_WAIT;
		DefaultDAO dao = new DefaultDAO(app);
		dao.insert(info);
		// The observer's Handler is on the main looper, so the looper is idled before the count is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, changes[0]);

		info.state = DownloadInfo.STATE_START;
		dao.updateByPrimaryKey(info);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, changes[0]);
		// Ordered by id descending, so get(0) is the newest visible row, the one just updated.
		assertEquals(DownloadInfo.STATE_START,
				dao.queryToModel(DownloadInfo.class, true, "visible=?", new String[] { "1" }, "id desc").get(0).state);
	}
}
