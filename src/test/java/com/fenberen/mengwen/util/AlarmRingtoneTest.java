/*
 * Checks that setting a song as the alarm ringtone downloads it to the ring folder on external
 * storage, adds it to the media store as an alarm, and makes it the default alarm sound. A minimal
 * provider is registered under the MediaStore authority, so inserts succeed and return numbered
 * URIs. The test then reads the last recorded insert to compare its file path and alarm flag.
 * Finally it checks that the default alarm URI lies under that file's content URI.
 */
package com.fenberen.mengwen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.testsupport.PhoneHost;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class AlarmRingtoneTest {

	@Test
	public void songSetAsAlarmRingtoneIsTheAlarmSound() throws Exception {
		PhoneHost.start();
		// Registering under MediaStore.AUTHORITY routes the app's media inserts to
		// LegacyMediaStore.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new LegacyMediaStore());
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MySong song = new MySong();
		song.contentId = "600003";
		song.resId = 700003;
		song.song_name = "母亲";
		song.singer_name = "乌兰";

		RingAbilityUtil.setDefaultAlarmRing(PlayUtil.convertSongToPlayModel(song), activity);
		PhoneHost.idleUntil("the alarm sound set", new PhoneHost.Check() {
			public boolean done() {
				return RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM) != null;
			}
		});

		// The expected file name joins song name and singer with an underscore, inside
		// mengwen/ring.
		File ring = new File(Environment.getExternalStorageDirectory(), "mengwen/ring/母亲_乌兰.mp3");
		assertTrue(ring.length() > 0);
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
		// Only the last insert is taken as the ring's media entry; any earlier ones are ignored.
		ContentValues media = inserts.get(inserts.size() - 1).getContentValues();
		assertEquals(ring.getPath(), new File(media.getAsString(MediaStore.MediaColumns.DATA)).getPath());
		assertEquals(Boolean.TRUE, media.getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
		Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM);
		// insert returns the table URI with an id appended, so the default alarm URI must be that
		// content URI, a slash and the id.
		assertTrue(alarm.toString().startsWith(MediaStore.Audio.Media.getContentUriForPath(ring.getPath()) + "/"));
	}

	/** The media store of a phone of the app's era (target SDK 19): it takes the file path (_data) the app inserts. */
	public static class LegacyMediaStore extends ContentProvider {
		/**
		 * Ids start at 1 and grow by one per insert, so the first insert returns the table URI
		 * ending in /1.
		 */
		private int nextId = 1;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		public String getType(Uri uri) {
			return "audio/mpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, nextId++);
		}

		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
