/*
 * Drives OpenHQPackageActivity against the stub portal for a SIM user who has not subscribed. The
 * send button, the order button with a typed code, and onMonthPay each answer with a toast, and
 * the screen stays open. The test then has the app ask for the user's package status and checks
 * that ZXUserUtil's last user is still not an HQ user. Replies come through worker threads, so
 * each step polls the main looper until its toast or request shows up.
 */
package com.fenberen.mengwen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.fenberen.mengwen.ui.ring.testsupport.SimCardUser;
import com.fenberen.mengwen.util.ZXUserUtil;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import portalstub.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class HQPackageOrderTest {
	/**
	 * Identifies this SIM user through SimCardUser; the same phone number is later passed to
	 * isHQUser.
	 */
	private static final String IMSI = "460030000001404";
	private static final String PHONE = "13900001404";

	@Test
	public void hqOrderStaysUnpaid() throws Exception {
		PhoneHost.start();
		SimCardUser.identify(IMSI, PHONE);
		OpenHQPackageActivity activity = Robolectric.buildActivity(OpenHQPackageActivity.class,
				new Intent().putExtra("productId", Constants.PRODUCTID)).setup().get();

		// Cleared first so that waitForToast only returns once this click's own toast appears;
		// without the reset, the earlier toast would end the wait at once.
		ShadowToast.reset();
		activity.findViewById(R.id.send_msg).performClick();
		waitForToast();
		assertEquals("订购失败，您尚未开通该业务", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.sendedt)).setText("123456");
		ShadowToast.reset();
		activity.findViewById(R.id.order_btn).performClick();
		waitForToast();
		assertEquals("对不起，开通失败", ShadowToast.getTextOfLatestToast());
		// A failed order leaves the screen open rather than finishing it.
		assertFalse(activity.isFinishing());

		ShadowToast.reset();
		activity.onMonthPay(Constants.PRODUCTID);
		// No toast text is checked here; the wait only lets this payment's reply finish before the
		// status check below.
		waitForToast();

		// Counted before the call so the check below looks only at requests made from here on,
		// since earlier steps may already have sent the same action.
		final int asked = PortalServer.shared().requests.size();
		ImusicApplication.getInstance().isHQUser(PHONE);
		PhoneHost.idleUntil("the package status", new PhoneHost.Check() {
			public boolean done() throws Exception {
				List<Map<String, String>> requests = PortalServer.shared().requests;
				// Read under the list's own lock, as requests may be added while the check scans
				// it.
				synchronized (requests) {
					for (Map<String, String> r : requests.subList(asked, requests.size())) {
						if ("ismp_package/find_all_packages".equals(r.get("action"))) {
							return true;
						}
					}
				}
				return false;
			}
		});
		// Seeing the request only means it was sent; the extra 500 ms lets the reply be handled
		// before the user is read.
		PhoneHost.idle(500);
		assertFalse(ZXUserUtil.getLastUser().isHQuser());
	}

	/**
	 * Polls up to 1000 rounds of PhoneHost.idle(10) and fails the test if no toast has appeared by
	 * then.
	 */
	private static void waitForToast() throws Exception {
		PhoneHost.idleUntil("the answer", new PhoneHost.Check() {
			public boolean done() {
				return ShadowToast.getLatestToast() != null;
			}
		});
	}
}
