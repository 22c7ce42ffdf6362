/*
 * Makes an audio file the phone ringtone, notification sound, alarm sound or second SIM's
 * ringtone. The file's MediaStore row is looked up by path and flagged for the chosen role, or
 * inserted with the song's title and artist when it is missing. Its content URI then goes to
 * RingtoneManager, or for the second SIM into the ringtone2 system setting.
 */
package com.telmerex.globalLibrary.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.telmerex.imusic.model.PlayModel;

public class RingUtil {

	/**
	 * Not a RingtoneManager type, so it is handled below as a raw system setting.
	 */
	private static final int TYPE_RINGTONE_SIM2 = 5;

	/**
	 * Whether the file at path is the current default phone ringtone.
	 */
	public static boolean isDefault(Context context, String path) {
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
		// Compares file paths by reading the DATA column of the default ringtone's media row.
		return uri != null && path != null && path.equals(getPath(context, uri));
	}

	/**
	 * ringType: 1 phone ringtone, 2 notification, 4 alarm, 5 ringtone of the second SIM.
	 */
	public static boolean setDefaultRing(Context context, String path, PlayModel model, int ringType) {
		try {
			ContentResolver resolver = context.getContentResolver();
			Uri uri = findMedia(context, path);
			ContentValues values = new ContentValues();
			if (uri == null) {
				values.put(MediaStore.MediaColumns.DATA, path);
				values.put(MediaStore.MediaColumns.TITLE, model.musicName);
				values.put(MediaStore.Audio.Media.ARTIST, model.songerName);
				values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
			}
			// Notification and alarm set their own flag; every other ringType, including 1 and 5,
			// sets IS_RINGTONE.
			values.put(ringType == RingtoneManager.TYPE_NOTIFICATION ? MediaStore.Audio.Media.IS_NOTIFICATION
					: ringType == RingtoneManager.TYPE_ALARM ? MediaStore.Audio.Media.IS_ALARM
					: MediaStore.Audio.Media.IS_RINGTONE, true);
			if (uri == null) {
				uri = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(path), values);
			} else {
				resolver.update(uri, values, null, null);
			}
			// insert can return null; then no default is set and false is returned.
			if (uri == null) {
				return false;
			}
			if (ringType == TYPE_RINGTONE_SIM2) {
				return Settings.System.putString(resolver, "ringtone2", uri.toString());
			}
			RingtoneManager.setActualDefaultRingtoneUri(context, ringType, uri);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static Uri findMedia(Context context, String path) {
		Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
		Cursor cursor = context.getContentResolver().query(contentUri, new String[] { MediaStore.MediaColumns._ID },
				MediaStore.MediaColumns.DATA + "=?", new String[] { path }, null);
		Uri uri = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// The first matching row's _ID is appended to the content URI to form the item's
				// own URI.
				uri = Uri.withAppendedPath(contentUri, cursor.getString(0));
			}
			cursor.close();
		}
		return uri;
	}

	private static String getPath(Context context, Uri uri) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		String path = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
