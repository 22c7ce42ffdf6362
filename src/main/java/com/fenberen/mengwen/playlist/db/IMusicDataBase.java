/*
 * Opens imusic_playlist.db at version 1 and creates both playlist tables on first open. Its static
 * insert and count helpers each open a new helper, run one statement and close it again, so
 * callers never hold a connection.
 */
package com.fenberen.mengwen.playlist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the local playlists: PlaylistTable and PlaylistSongTable.
 */
public class IMusicDataBase extends SQLiteOpenHelper {
	private static final String DB_NAME = "imusic_playlist.db";
	private static final int DB_VERSION = 1;

	public IMusicDataBase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(PlaylistTable.CREATE_SQL);
		db.execSQL(PlaylistSongTable.CREATE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns the new _id, or -1 when the insert failed.
	 */
	static long insert(Context context, String table, ContentValues values) {
		IMusicDataBase dataBase = new IMusicDataBase(context);
		long id = dataBase.getWritableDatabase().insert(table, null, values);
		dataBase.close();
		return id;
	}

	static int count(Context context, String table, String selection, String[] selectionArgs) {
		IMusicDataBase dataBase = new IMusicDataBase(context);
		Cursor cursor = dataBase.getReadableDatabase().query(table, new String[] { "count(*)" }, selection, selectionArgs,
				null, null, null);
		// A count(*) query returns one row, and an empty cursor falls back to 0.
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		dataBase.close();
		return count;
	}
}
