/*
 * Stores local playlists through IMusicDataBase. insert, queryDBAll and queryCountAll open and
 * close the database themselves. update and delete instead take an already open SQLiteDatabase,
 * which the caller opens and closes. SONGCOUNT is stored as passed, and nothing here recomputes it
 * from PlaylistSongTable.
 */
package com.fenberen.mengwen.playlist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenberen.mengwen.model.PlaylistInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The local playlists: _id, title, image and SONGCOUNT (the number of its songs).
 */
public class PlaylistTable {
	public static final String TABLE_NAME = "playlist";
	static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, image TEXT, SONGCOUNT INTEGER)";

	public static long insert(Context context, String title, String image, int songCount) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("image", image);
		values.put("SONGCOUNT", songCount);
		return IMusicDataBase.insert(context, TABLE_NAME, values);
	}

	/**
	 * Returns the number of rows changed. A null whereClause updates every playlist.
	 */
	public static int update(SQLiteDatabase db, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(TABLE_NAME, values, whereClause, whereArgs);
	}

	/**
	 * Returns the number of rows deleted. Songs in PlaylistSongTable are not removed here.
	 */
	public static int delete(SQLiteDatabase db, String whereClause, String[] whereArgs) {
		return db.delete(TABLE_NAME, whereClause, whereArgs);
	}

	/**
	 * Every local playlist, oldest first, marked offline; the description tells its song count.
	 */
	public static List<PlaylistInfo> queryDBAll(Context context) {
		List<PlaylistInfo> list = new ArrayList<PlaylistInfo>();
		IMusicDataBase dataBase = new IMusicDataBase(context);
		Cursor cursor = dataBase.getReadableDatabase().query(TABLE_NAME, new String[] { "_id", "title", "image", "SONGCOUNT" },
				null, null, null, null, "_id asc");
		while (cursor.moveToNext()) {
			PlaylistInfo info = new PlaylistInfo();
			info.setAlbumId(cursor.getInt(0));
			info.setAlbumName(cursor.getString(1));
			info.setImage(cursor.getString(2));
			// For example, a SONGCOUNT of 5 becomes the description "5首歌曲".
			info.setDescription(cursor.getInt(3) + "首歌曲");
			info.setOnline(false);
			list.add(info);
		}
		cursor.close();
		dataBase.close();
		return list;
	}

	public static int queryCountAll(Context context) {
		// A null selection counts every row of the table.
		return IMusicDataBase.count(context, TABLE_NAME, null, null);
	}
}
