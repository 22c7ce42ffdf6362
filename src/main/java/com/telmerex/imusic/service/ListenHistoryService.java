/*
 * Stores each played song as one listen_history row and reads the rows back as PlayModels. A write
 * first deletes earlier rows for the same song, then inserts a fresh row stamped with the current
 * time; reads sort by that time, which is how a replayed song rises to the top. The single
 * instance keeps the application context of its first caller. syncAddListenHistory and deleteLocal
 * use the database on the calling thread, while addMusicToListenHistory and
 * getAllListenHistory2PlayModel start a new thread for each call.
 */
package com.telmerex.imusic.service;

import android.content.Context;
import android.os.Handler;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;
import com.telmerex.imusic.model.PlayModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs played, newest first, kept in the listen_history table. A song played again moves to
 * the top instead of being listed twice.
 */
public class ListenHistoryService {

	@Table(name = "listen_history")
	public static class ListenHistory {
		/**
		 * Row key filled in by the database; it plays no part in ordering or matching.
		 */
		@Column(autoincrement = true)
		public int id;
		@Column
		public int musicType;
		@Column
		public long resID;
		@Column
		public int type;
		@Column
		public String contentId;
		@Column
		public String musicName;
		@Column
		public String songerName;
		@Column
		public String mengName;
		@Column
		public String mengSinger;
		@Column
		public String musicUrl;
		@Column
		public String flag;
		@Column
		public long parentId;
		@Column
		public String singerPic;
		@Column
		public String albumPic;
		/**
		 * Milliseconds from System.currentTimeMillis at the time of the write; this is the only
		 * sort key for reads.
		 */
		@Column
		public long listenTime;
	}

	private static ListenHistoryService instance;
	private Context mContext;

	private ListenHistoryService(Context context) {
		// The application context is kept, so the singleton holds no screen.
		mContext = context.getApplicationContext();
	}

	public static synchronized ListenHistoryService getInstance(Context context) {
		if (instance == null) {
			instance = new ListenHistoryService(context);
		}
		return instance;
	}

	/**
	 * Records the song at once; the handler, if any, then gets what 0.
	 */
	public void syncAddListenHistory(PlayModel playModel, Handler handler) {
		// A null model writes nothing, and the handler gets no message.
		if (playModel == null) {
			return;
		}
		ListenHistory history = new ListenHistory();
		history.musicType = playModel.musicType;
		history.resID = playModel.resID;
		history.type = playModel.type;
		history.contentId = playModel.contentId;
		history.musicName = playModel.musicName;
		history.songerName = playModel.songerName;
		history.mengName = playModel.mengName;
		history.mengSinger = playModel.mengSinger;
		history.musicUrl = playModel.musicUrl;
		history.flag = playModel.flag;
		history.parentId = playModel.parentId;
		history.singerPic = playModel.singerPic;
		history.albumPic = playModel.albumPic;
		history.listenTime = System.currentTimeMillis();
		DefaultDAO dao = new DefaultDAO(mContext);
		// Local songs are matched by file URL and online ones by resource id and type, each within
		// the same musicType. For example, replaying online song resID 42, type 1 deletes its old
		// row, and the insert leaves one row with the newer time.
		if (playModel.musicType == PlayModel.TYPE_LOCAL) {
			dao.delete(ListenHistory.class, "musicType=? and musicUrl=?",
					new String[] { String.valueOf(playModel.musicType), String.valueOf(playModel.musicUrl) });
		} else {
			dao.delete(ListenHistory.class, "musicType=? and resID=? and type=?",
					new String[] { String.valueOf(playModel.musicType), String.valueOf(playModel.resID),
							String.valueOf(playModel.type) });
		}
		dao.insert(history);
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Like syncAddListenHistory, on a worker thread.
	 */
	public void addMusicToListenHistory(final PlayModel playModel, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				syncAddListenHistory(playModel, handler);
			}
		}.start();
	}

	/**
	 * Reads the history on a worker thread; the handler gets obj = List<PlayModel>, newest first.
	 */
	public void getAllListenHistory2PlayModel(final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				// listenTime is used for ordering but is not copied into the PlayModels.
				List<ListenHistory> rows = new DefaultDAO(mContext).queryToModel(ListenHistory.class, false, null,
						null, "listenTime desc");
				List<PlayModel> list = new ArrayList<PlayModel>();
				for (ListenHistory history : rows) {
					PlayModel playModel = new PlayModel();
					playModel.musicType = history.musicType;
					playModel.resID = history.resID;
					playModel.type = history.type;
					playModel.contentId = history.contentId;
					playModel.musicName = history.musicName;
					playModel.songerName = history.songerName;
					playModel.mengName = history.mengName;
					playModel.mengSinger = history.mengSinger;
					playModel.musicUrl = history.musicUrl;
					playModel.flag = history.flag;
					playModel.parentId = history.parentId;
					playModel.singerPic = history.singerPic;
					playModel.albumPic = history.albumPic;
					list.add(playModel);
				}
				if (handler != null) {
					// The list may be empty but is never null.
					handler.obtainMessage(0, list).sendToTarget();
				}
			}
		}.start();
	}

	public void deleteLocal(String musicName) {
		// Removes every row with exactly that name, whatever its type, on the calling thread.
		new DefaultDAO(mContext).delete(ListenHistory.class, "musicName=?", new String[] { musicName });
	}
}
