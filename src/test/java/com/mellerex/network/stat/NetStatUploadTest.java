/*
 * Tests NetStat's statistics path under Robolectric against the shared PortalServer: page and
 * event calls are stored through ActionStatService, and a later init uploads the stored rows as
 * one "data" field to the report URL and then deletes them. The drain helper runs between steps so
 * that every assertion sees the work queued on NetStat's executor before it. Each test sets its
 * own subscriber id on the shadow TelephonyManager, with READ_PHONE_STATE granted, so each starts
 * as a different SIM.
 */
package com.mellerex.network.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.mellerex.network.db.ActionStatService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import portalstub.PortalServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetStatUploadTest {

	@Test
	public void uploadSendsStoredRecordsAndDeletesThem() throws Exception {
		PortalServer portal = PortalServer.shared();
		NetStat.reportUrl = portal.statUrl();
		// The portal is shared across tests, so uploads are counted relative to this number.
		int uploadsBefore = portal.statUploads.size();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460030912345678");
		ActionStatService db = ActionStatService.getInstance(app);

		// The first init runs before any record exists, and draining lets its background work end
		// before the records below are written.
		NetStat.init(app, (short) 7, 0);
		drain();
		NetStat.onResumePage();
		NetStat.onPausePage("HomePage");
		NetStat.onEvent("play", "song-42", "ok");
		drain();
		// One event row is stored but nothing is sent yet: recording alone does not upload.
		assertEquals(1, db.getEventDataFromDB().size());
		assertEquals(uploadsBefore, portal.statUploads.size());

		// A second init, as at the next app start, sends what the earlier session stored.
		NetStat.init(app, (short) 7, 0);
		drain();
		assertEquals(uploadsBefore + 1, portal.statUploads.size());
		String batch = portal.statUploads.get(uploadsBefore).get("data");
		// The batch's JSON must carry both the page name from onPausePage and the event label.
		assertTrue(batch, batch.contains("\"pageName\":\"HomePage\""));
		assertTrue(batch, batch.contains("\"label\":\"song-42\""));
		assertEquals(0, db.getEventDataFromDB().size());
		assertEquals(0, db.getActInfoDataFromDB().size());
	}

	/** A new SIM: no stored report interval switches the send mode back on its own. */
	@Test
	public void aCorrectInitAfterAnOutOfRangeSendModeRecordsPages() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460030912345679");
		ActionStatService db = ActionStatService.getInstance(app);

		// The last argument 9 is the out-of-range send mode, and the init that follows with 0 must
		// still leave pages recorded.
		NetStat.init(app, (short) 7, 0, 9);
		drain();
		NetStat.init(app, (short) 7, 0, 0);
		drain();
		// Counted just before the page so the assertion checks only the one row this pause adds.
		int pagesBefore = db.getActInfoDataFromDB().size();
		NetStat.onResumePage();
		NetStat.onPausePage("HomePage");
		drain();
		assertEquals(pagesBefore + 1, db.getActInfoDataFromDB().size());
	}

	/** Returns once both executor threads are free, so every task queued before has run. */
	private static void drain() throws Exception {
		// Each task counts down and then waits for the other, so both finish only when they hold
		// the executor's two threads at the same time.
		final CountDownLatch latch = new CountDownLatch(2);
		Runnable both = new Runnable() {
			public void run() {
				latch.countDown();
				try {
					latch.await();
				} catch (InterruptedException e) {
				}
			}
		};
		// With a single executor thread these two tasks would wait on each other forever, and an
		// interrupt just ends the wait early.
		Future<?> a = NetStat.executor.submit(both);
		Future<?> b = NetStat.executor.submit(both);
		a.get();
		b.get();
	}
}
