package com.telmerex.imusic.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;

import com.telmerex.globalLibrary.database.DefaultDAO;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The local music list: MusicInfo rows, held in memory once read, ordered by pinyin. Listeners,
 * held weakly, are told whenever the list changes.
 */
public class MusicInfoManager {
	private static final int GET_MUSIC_LIST = 10011;
	private static List<MusicInfo> musicList;
	private static List<WeakReference<MusicDataChangeListener>> listeners = new ArrayList<WeakReference<MusicDataChangeListener>>();

	public interface MusicDataChangeListener {
		public void musicDataChange();
	}

	public static void addMusicDataChangeListeners(MusicDataChangeListener listener) {
		synchronized (listeners) {
			for (WeakReference<MusicDataChangeListener> weak : listeners) {
				if (weak.get() == listener) {
					return;
				}
			}
			listeners.add(new WeakReference<MusicDataChangeListener>(listener));
		}
	}

	private static void notifyMusicDataChange() {
		List<MusicDataChangeListener> copy = new ArrayList<MusicDataChangeListener>();
		synchronized (listeners) {
			for (WeakReference<MusicDataChangeListener> weak : listeners) {
				MusicDataChangeListener listener = weak.get();
				if (listener != null) {
					copy.add(listener);
				}
			}
		}
		for (MusicDataChangeListener listener : copy) {
			listener.musicDataChange();
		}
	}

	/**
	 * A song is known when a row has the same musicName and artist.
	 */
	public static boolean existMusic(Context context, MusicInfo info) {
		return new DefaultDAO(context).queryToModel(MusicInfo.class, true, "musicName=? and artist=?",
				new String[] { info.musicName, info.artist }, null).size() > 0;
	}

	public static void update(Context context) {
		update(context, true);
	}

	/**
	 * Rereads the list from the database and, with notify, tells the listeners.
	 */
	public static void update(Context context, boolean notify) {
		synchronized (MusicInfoManager.class) {
			musicList = new DefaultDAO(context).queryToModel(MusicInfo.class, true, null, null, "pinyin asc");
		}
		if (notify) {
			notifyMusicDataChange();
		}
	}

	/**
	 * Posts a copy of the list to handler as GET_MUSIC_LIST, read on a new thread. The database is
	 * read again when reload is set or nothing was read yet.
	 */
	public static void getAllMusicInfo(final Context context, final boolean reload, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				List<MusicInfo> list;
				synchronized (MusicInfoManager.class) {
					if (reload || musicList == null) {
						musicList = new DefaultDAO(context).queryToModel(MusicInfo.class, true, null, null, "pinyin asc");
					}
					list = new ArrayList<MusicInfo>(musicList);
				}
				handler.obtainMessage(GET_MUSIC_LIST, list).sendToTarget();
			}
		}.start();
	}

	/**
	 * Refreshes the rows for path from the system media store: they take its title, artist,
	 * album, size, duration and id, or are deleted when the store has no such file. Then handler
	 * gets an empty message.
	 */
	public static void updateFromSystemDB(final Context context, final String path, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				DefaultDAO dao = new DefaultDAO(context);
				Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
								MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION },
						MediaStore.Audio.Media.DATA + "=?", new String[] { path }, null);
				if (cursor != null && cursor.moveToFirst() && new File(path).exists()) {
					MusicInfo info = new MusicInfo();
					info.mediaid = cursor.getInt(0);
					info.musicName = cursor.getString(1);
					info.artist = cursor.getString(2);
					info.album = cursor.getString(3);
					info.size = cursor.getLong(4);
					info.duration = cursor.getInt(5);
					dao.update(info, new String[] { "mediaid", "musicName", "artist", "album", "size", "duration" }, "path=?",
							new String[] { path });
				} else {
					dao.delete(MusicInfo.class, "path=?", new String[] { path });
				}
				if (cursor != null) {
					cursor.close();
				}
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Deletes the rows of the given MusicInfo or PlayModel items (by path) and, with deleteFile,
	 * their files. Then the list is reread, the listeners are told and handler gets an empty
	 * message.
	 */
	public static void remove(final Context context, final List<Object> list, final Handler handler, final boolean deleteFile) {
		new Thread() {
			@Override
			public void run() {
				DefaultDAO dao = new DefaultDAO(context);
				for (Object obj : list) {
					String path = null;
					if (obj instanceof MusicInfo) {
						path = ((MusicInfo) obj).path;
					} else if (obj instanceof PlayModel) {
						path = ((PlayModel) obj).musicUrl;
					}
					if (path == null) {
						continue;
					}
					dao.delete(MusicInfo.class, "path=?", new String[] { path });
					if (deleteFile) {
						new File(path).delete();
					}
				}
				update(context, true);
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	public static MusicInfo playModelToMusicInfo(PlayModel model) {
		MusicInfo info = new MusicInfo();
		info.musicName = model.musicName;
		info.artist = model.songerName;
		info.album = model.album;
		info.path = model.musicUrl;
		info.pinyin = model.pinYin;
		info.isOnline = model.musicType == PlayModel.TYPE_ONLINE;
		info.hasHQ = model.hasHQ;
		info.size = model.size;
		info.resID = model.resID;
		info.contenID = model.contentId;
		info.parentID = model.parentId;
		info.isFavorite = model.isFavorite;
		info.type = model.type;
		info.duration = model.duration;
		return info;
	}

	/**
	 * Drops from the list the songs whose files are gone, for example after the music cache was
	 * cleared, and tells the listeners when any went.
	 */
	public static void cleanCachedMusicFile() {
		boolean changed = false;
		synchronized (MusicInfoManager.class) {
			if (musicList != null) {
				Iterator<MusicInfo> iterator = musicList.iterator();
				while (iterator.hasNext()) {
					if (!iterator.next().isShow()) {
						iterator.remove();
						changed = true;
					}
				}
			}
		}
		if (changed) {
			notifyMusicDataChange();
		}
	}
}
