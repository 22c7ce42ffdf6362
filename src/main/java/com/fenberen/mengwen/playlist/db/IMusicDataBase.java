package com.fenberen.mengwen.playlist.db;

import android.content.Context;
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
}
