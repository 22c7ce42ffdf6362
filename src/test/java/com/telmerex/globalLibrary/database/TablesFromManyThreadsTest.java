/*
 * Stresses first use of the database from several threads. Each of 60 rounds clears the
 * created-table set and drops exist_table_info, then starts four threads that query a model at
 * once, each through a new DefaultDAO, so they race to create tables. Every throwable from any
 * thread is collected, and the test fails listing them.
 */
package com.telmerex.globalLibrary.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.telmerex.globalLibrary.database.testsupport.DatabaseReset;
import com.telmerex.imusic.cache.db.entity.CacheEntity;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.MusicInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** At start several workers use the database at once, each through its own DefaultDAO; none may see a table missing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TablesFromManyThreadsTest {

	@Test
	public void firstUseFromSeveralThreads() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
		// CacheEntity appears twice so two threads race on the very same table.
		final Class<?>[] models = { CacheEntity.class, MusicInfo.class, DownloadInfo.class, CacheEntity.class };
		for (int round = 0; round < 60; round++) {
			DatabaseReset.forgetCreatedTables();
			// Dropping exist_table_info as well makes each round start without that table, as on a
			// first run.
			new DatabaseHelper(app).getWritableDatabase().execSQL("DROP TABLE IF EXISTS exist_table_info");
			List<Thread> threads = new ArrayList<Thread>();
			for (final Class<?> model : models) {
				threads.add(new Thread() {
					@Override
					public void run() {
						try {
							new DefaultDAO(app).queryToModel(model, false, null, null, null);
						} catch (Throwable e) {
							errors.add(e);
						}
					}
				});
			}
			for (Thread thread : threads) {
				thread.start();
			}
			// Joining every thread before the next round keeps the reset from running while
			// queries are still in flight.
			for (Thread thread : threads) {
				thread.join();
			}
		}
		// The error list's string is the failure message, so each collected throwable shows in the
		// report.
		assertEquals(String.valueOf(errors), 0, errors.size());
	}
}
