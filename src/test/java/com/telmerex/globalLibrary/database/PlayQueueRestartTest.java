package com.telmerex.globalLibrary.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telmerex.globalLibrary.database.testsupport.DatabaseReset;
import com.telmerex.imusic.model.PlayModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayQueueRestartTest {

	@Before
	public void setUp() {
		DatabaseReset.forgetCreatedTables();
	}

	private static PlayModel song(String name, long resID, boolean playing) {
		PlayModel model = new PlayModel();
		model.musicName = name;
		model.resID = resID;
		model.type = 0;
		model.musicType = PlayModel.TYPE_ONLINE;
		model.isPlaying = playing;
		return model;
	}

	@Test
	public void savedQueueIsReadBackInOrderAfterRestart() {
		Application app = RuntimeEnvironment.getApplication();
		List<PlayModel> queue = new ArrayList<PlayModel>();
		queue.add(song("a", 11, false));
		queue.add(song("b", 22, true));
		queue.add(song("c", 33, false));

		// saved as the player saves its queue: delete everything, insert the list
		DefaultDAO dao = new DefaultDAO(app);
		dao.delete(PlayModel.class, null, null);
		dao.insertList(queue);
		// reordered (c moved to the front) and saved again
		queue.add(0, queue.remove(2));
		dao.delete(PlayModel.class, null, null);
		dao.insertList(queue);

		// a new DAO on a new DatabaseHelper with the table cache forgotten, as after a restart
		DatabaseReset.forgetCreatedTables();
		List<PlayModel> restored = new DefaultDAO(app).queryToModel(PlayModel.class, true, "isRadio=0", null, "id asc");
		assertEquals(queue, restored);
		assertEquals("c", restored.get(0).musicName);
		List<PlayModel> current = new DefaultDAO(app).queryToModel(PlayModel.class, true, "isPlaying<>0 and isRadio=0", null, null);
		assertEquals(1, current.size());
		assertEquals("b", current.get(0).musicName);

		SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
		Cursor cursor = db.rawQuery("select musicName from " + DatabaseHelper.getTableName(PlayModel.class) + " order by id", null);
		assertTrue(cursor.moveToFirst());
		assertEquals(3, cursor.getCount());
		assertEquals("c", cursor.getString(0));
		cursor.close();
		db.close();
	}
}
