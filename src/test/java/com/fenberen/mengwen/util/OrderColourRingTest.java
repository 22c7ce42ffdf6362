/*
 * Checks that a SIM-identified user without a colour-ring subscription cannot order a ring.
 * Pressing the order button on a recommend-ring row must show the subscription offer, recognised
 * by its price field and by the lack of a ring name field. Confirming it must end in the
 * not-subscribed toast, with the local user still not a CRBT user. A direct purchaseCRBT call must
 * then show a dialog with a cancel button. After cancelling, the stub's request log must hold no
 * ordercrbt request for this number, and the user's ring list must stay empty.
 */
package com.fenberen.mengwen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.fenberen.mengwen.ui.ring.testsupport.SimCardUser;
import com.fenberen.mengwen.ui.groupitem.Element_RecommandRing;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portalstub.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class OrderColourRingTest {
	private static final String IMSI = "460030000001401";
	private static final String PHONE = "13900001401";

	@Test
	public void nonSubscriberIsOfferedTheSubscriptionAndCannotOrder() throws Exception {
		PhoneHost.start();
		SimCardUser.identify(IMSI, PHONE);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MySong song = new MySong();
		song.contentId = "600001";
		song.resId = 700001;
		song.song_name = "草原";
		song.singer_name = "巴特尔";
		Element_RecommandRing row = new Element_RecommandRing(activity);
		row.SetData(song, 0);

		row.findViewById(R.id.coloring_order_tv).performClick();
		PhoneHost.idleUntil("the open-colour-ring offer", new PhoneHost.Check() {
			public boolean done() {
				Dialog d = ShadowDialog.getLatestDialog();
				// The price field marks the offer dialog, while the ring-order dialog in
				// MyColorRingTest is found by its name field.
				return d != null && d.isShowing() && d.findViewById(R.id.textview_cr_price_text) != null;
			}
		});
		Dialog offer = ShadowDialog.getLatestDialog();
		assertNull(offer.findViewById(R.id.textview_cr_name_text));
		// Resetting the toasts means the latest toast can only come from confirming the offer.
		ShadowToast.reset();
		offer.findViewById(R.id.rl_confirm).performClick();
		PhoneHost.idleUntil("the portal's answer", new PhoneHost.Check() {
			public boolean done() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("开通失败，您尚未订购彩铃业务", ShadowToast.getTextOfLatestToast());
		assertFalse(ZXUserUtil.getLastUser().isCRBTUser());

		ColourRingBussnesUtil.purchaseCRBT(activity, PlayUtil.convertSongToPlayModel(song), null);
		Dialog notSubscriber = ShadowDialog.getLatestDialog();
		assertTrue(notSubscriber.isShowing());
		assertNotNull(notSubscriber.findViewById(R.id.tv_dialog_cancel));
		notSubscriber.findViewById(R.id.tv_dialog_cancel).performClick();
		// The 500 ms idle gives any request the cancel might trigger time to reach the stub before
		// the log is scanned.
		PhoneHost.idle(500);
		List<Map<String, String>> requests = PortalServer.shared().requests;
		// The log is scanned while holding its monitor, so appends that synchronise on the same
		// list cannot interleave with the scan.
		synchronized (requests) {
			for (Map<String, String> request : requests) {
				assertFalse("mgp_package/ordercrbt".equals(request.get("action")) && PHONE.equals(request.get("mobile")));
			}
		}
		assertTrue(PortalServer.shared().users.get(PHONE).rings.isEmpty());
	}
}
