package com.telmerex.globalLibrary.database.testsupport;

import com.fenberen.mengwen.testsupport.PhoneHost;
import com.telmerex.globalLibrary.database.DatabaseHelper;

import java.lang.reflect.Field;
import java.util.Set;

/**
 * Robolectric gives every test a new, empty data directory but keeps statics for the whole run,
 * while DatabaseHelper remembers for the life of the process which tables it has created. Tests
 * that use the database call forgetCreatedTables() first (e.g. in @Before), so the tables are
 * created again in the new database. The previous test's workers, and what they posted, finish
 * first: they would otherwise mark tables of the previous database as created in the new one.
 */
public class DatabaseReset {
	public static void forgetCreatedTables() {
		try {
			PhoneHost.awaitPreviousApp();
			Field field = DatabaseHelper.class.getDeclaredField("CREATE_TABLE_NAME");
			field.setAccessible(true);
			((Set<?>) field.get(null)).clear();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
