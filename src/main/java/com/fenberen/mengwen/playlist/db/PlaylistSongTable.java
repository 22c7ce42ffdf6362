package com.fenberen.mengwen.playlist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telmerex.imusic.model.PlayModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The local songs of the local playlists: _id, name, singer, url (the file) and playlist_id.
 */
public class PlaylistSongTable {
	public static final String TABLE_NAME = "playlist_song";
	static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, singer TEXT, url TEXT, playlist_id INTEGER)";

	public static long insert(Context context, String name, String singer, String url, int playlistId) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("singer", singer);
		values.put("url", url);
		values.put("playlist_id", playlistId);
		return IMusicDataBase.insert(context, TABLE_NAME, values);
	}

	public static int delete(SQLiteDatabase db, String whereClause, String[] whereArgs) {
		return db.delete(TABLE_NAME, whereClause, whereArgs);
	}

	public static int querySongCount(Context context, int playlistId) {
		return IMusicDataBase.count(context, TABLE_NAME, "playlist_id=?", new String[] { String.valueOf(playlistId) });
	}

	/**
	 * The number of rows of the playlist with this file: above 0 when the song is in it.
	 */
	public static int queryIsExistPlaylist(Context context, int playlistId, String url) {
		return IMusicDataBase.count(context, TABLE_NAME, "playlist_id=? and url=?", new String[] { String.valueOf(playlistId), url });
	}

	/**
	 * The songs of the playlist in the order they were added, as local PlayModels.
	 */
	public static List<PlayModel> queryDBAll(Context context, int playlistId) {
		List<PlayModel> list = new ArrayList<PlayModel>();
		IMusicDataBase dataBase = new IMusicDataBase(context);
		Cursor cursor = dataBase.getReadableDatabase().query(TABLE_NAME, new String[] { "name", "singer", "url" },
				"playlist_id=?", new String[] { String.valueOf(playlistId) }, null, null, "_id asc");
		while (cursor.moveToNext()) {
			PlayModel model = new PlayModel();
			model.musicName = cursor.getString(0);
			model.songerName = cursor.getString(1);
			model.musicUrl = cursor.getString(2);
			model.musicType = PlayModel.TYPE_LOCAL;
			list.add(model);
		}
		cursor.close();
		dataBase.close();
		return list;
	}
}
