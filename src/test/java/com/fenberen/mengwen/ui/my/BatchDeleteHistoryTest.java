/*
 * Seeds three listen-history songs through ListenHistoryService and opens ListenHistoryActivity.
 * The batch button then leads to BatchManagementActivity, built from the Intent it started. The
 * first and third rows are checked, deleted and confirmed in the dialog. Both the remaining row
 * count and a fresh read of the stored history must show only the middle song. A second test taps
 * select all and delete on a screen that has only been created, and passes as long as neither
 * click throws.
 */
package com.fenberen.mengwen.ui.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.ListenHistoryService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Batch management from the listen history screen: two rows checked and deleted, one left; taps before the rows
 * load are ignored.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchDeleteHistoryTest {
	/**
	 * Filled on the main looper by the handler in the first test, and null until the reread
	 * answers, which is what the wait polls.
	 */
	private List<PlayModel> history;

	@Test
	public void deletesTheTwoCheckedHistoryRows() throws Exception {
		Application app = PhoneHost.start();
		String[] names = { "草原", "骏马", "母亲" };
		for (int i = 0; i < names.length; i++) {
			PlayModel song = new PlayModel();
			song.contentId = "60000" + (i + 1);
			song.resID = 700001 + i;
			song.musicName = names[i];
			ListenHistoryService.getInstance(app).syncAddListenHistory(song, null);
			// Spaces the adds apart so their times differ; the row indices used below rely on a
			// stable order.
			Thread.sleep(5);
		}
		ListenHistoryActivity screen = Robolectric.buildActivity(ListenHistoryActivity.class).setup().get();
		awaitRows((ViewGroup) screen.findViewById(R.id.ll_listen_history_container), 3);
		screen.findViewById(R.id.iv_batch).performClick();
		Intent batch = shadowOf(screen).getNextStartedActivity();
		BatchManagementActivity manage = Robolectric.buildActivity(BatchManagementActivity.class, batch).setup().get();
		ViewGroup rows = (ViewGroup) manage.findViewById(R.id.ll_batch_container);
		awaitRows(rows, 3);

		// layout_logo is the row's check area. Rows 0 and 2 are selected, leaving row 1.
		rows.getChildAt(0).findViewById(R.id.layout_logo).performClick();
		rows.getChildAt(2).findViewById(R.id.layout_logo).performClick();
		manage.findViewById(R.id.rl_delete).performClick();
		// Delete asks for confirmation in a dialog, and its confirm button carries out the
		// removal.
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_confirm).performClick();

		// Checked with no idle step, so the rows must be gone as soon as confirm returns.
		assertEquals(1, rows.getChildCount());
		// Rereads through the service to prove the rows left storage, not only the screen; the
		// result arrives as msg.obj.
		ListenHistoryService.getInstance(app).getAllListenHistory2PlayModel(new Handler(Looper.getMainLooper()) {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				history = (List<PlayModel>) msg.obj;
			}
		});
		PhoneHost.idleUntil("history reread", new PhoneHost.Check() {
			@Override
			public boolean done() {
				return history != null;
			}
		});
		// One entry is left, and it is the middle song.
		assertEquals(1, history.size());
		assertEquals("骏马", history.get(0).musicName);
	}

	@Test
	public void selectAllAndDeleteBeforeTheListLoadsDoNothing() throws Exception {
		PhoneHost.start();
		Intent batch = new Intent().putExtra("classType", "ListenHistoryActivity");
		// Only create() runs, so the list has not loaded when the buttons are tapped.
		BatchManagementActivity manage = Robolectric.buildActivity(BatchManagementActivity.class, batch).create().get();
		manage.findViewById(R.id.rl_select_all).performClick();
		manage.findViewById(R.id.rl_delete).performClick();
	}

	/**
	 * Exact count, so the wait stays unmet while extra rows remain.
	 */
	private void awaitRows(final ViewGroup rows, final int count) throws Exception {
		PhoneHost.idleUntil(count + " rows", new PhoneHost.Check() {
			@Override
			public boolean done() {
				return rows.getChildCount() == count;
			}
		});
	}
}
