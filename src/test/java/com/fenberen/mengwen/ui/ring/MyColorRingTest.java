/*
 * Tests the personal colour-ring screen for a subscriber identified by SIM card. The first test
 * orders two rings from recommend-ring rows, each order also making the new ring the default. It
 * then opens the screen, sets the first stored ring as default and deletes the second, checking
 * the portal stub's user record after each step. The second test makes the portal unreachable and
 * checks that the loading dialog shown on opening gets dismissed. order drives one row's order
 * button, confirms its dialog and waits for the default-set toast.
 */
package com.fenberen.mengwen.ui.ring;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.fenberen.mengwen.ui.ring.testsupport.SimCardUser;
import com.fenberen.mengwen.ui.groupitem.Element_RecommandRing;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portalstub.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MyColorRingTest {
	private static final String IMSI = "460030000001402";
	private static final String PHONE = "13900001402";

	@Test
	public void subscriberListsRingsSetsOneDefaultAndDeletesOne() throws Exception {
		PhoneHost.start();
		final PortalServer.User user = SimCardUser.identify(IMSI, PHONE);
		// The number is marked paid before any order is placed; the non-subscriber test in
		// OrderColourRingTest runs without this call.
		PortalServer.shared().setPaid(PHONE, true);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		order(host, 600001, "草原", user);
		order(host, 600002, "骏马", user);
		// The stub keeps ring ids, not content ids: content 600001 becomes ring 800001, which is
		// id + 200000, the same offset order checks for the default.
		assertEquals(Arrays.asList("800001", "800002"), user.rings);

		final MyColorRingActivity activity = Robolectric.buildActivity(MyColorRingActivity.class, new Intent()).setup().get();
		PhoneHost.idleUntil("the personal rings", new PhoneHost.Check() {
			public boolean done() {
				ViewGroup storage = (ViewGroup) activity.findViewById(R.id.hl_ring_storage);
				ViewGroup defaultRing = (ViewGroup) activity.findViewById(R.id.hl_default_ring);
				// Two stored rings plus one default entry mean both orders have loaded.
				return storage != null && storage.getChildCount() == 2 && defaultRing.getChildCount() == 1;
			}
		});
		final ViewGroup storage = (ViewGroup) activity.findViewById(R.id.hl_ring_storage);

		// After the second order the default is 800002, so setting the first row (ring 800001) as
		// default is an observable change.
		storage.getChildAt(0).findViewById(R.id.imageview_modify).performClick();
		PhoneHost.idleUntil("ring 800001 set as default", new PhoneHost.Check() {
			public boolean done() {
				return "800001".equals(user.defaultRing);
			}
		});

		// Deletion goes through a confirmation dialog. The wait needs both the stub's ring list
		// and the on-screen row count to drop to one.
		storage.getChildAt(1).findViewById(R.id.imageview_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_confirm).performClick();
		PhoneHost.idleUntil("ring 800002 deleted", new PhoneHost.Check() {
			public boolean done() {
				return user.rings.size() == 1 && storage.getChildCount() == 1;
			}
		});
		assertEquals("800001", user.rings.get(0));
		assertEquals("800001", user.defaultRing);
	}

	@Test
	public void aRingListThatCannotLoadClosesTheLoadingDialog() throws Exception {
		PhoneHost.start();
		SimCardUser.identify(IMSI, PHONE);
		// The portal is cut off only after identification, so it is the screen's own load that
		// fails.
		PhoneHost.portalUnreachable();
		Robolectric.buildActivity(MyColorRingActivity.class, new Intent()).setup();
		// The loading dialog is captured right after setup, while it is still the latest dialog.
		final Dialog loading = ShadowDialog.getLatestDialog();
		PhoneHost.idleUntil("the loading dialog closed", new PhoneHost.Check() {
			public boolean done() {
				return !loading.isShowing();
			}
		});
	}

	/** Orders the song's ring from its row, the way a subscriber does; the order sets it as the default. */
	private static void order(Activity host, int id, String name, final PortalServer.User user) throws Exception {
		MySong song = new MySong();
		// Content 600001 becomes resId 700001.
		song.contentId = "" + id;
		song.resId = id + 100000;
		song.song_name = name;
		song.singer_name = "巴特尔";
		Element_RecommandRing row = new Element_RecommandRing(host);
		row.SetData(song, 0);
		row.findViewById(R.id.coloring_order_tv).performClick();
		PhoneHost.idleUntil("the order dialog", new PhoneHost.Check() {
			public boolean done() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.textview_cr_name_text) != null;
			}
		});
		// Resetting the toasts ensures the wait below matches only the toast from this order.
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_confirm).performClick();
		PhoneHost.idleUntil("the ordered ring set as default", new PhoneHost.Check() {
			public boolean done() {
				return "设置默认彩铃成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The new default is the ring id, id + 200000; for example, ordering 600001 gives ring
		// 800001.
		assertEquals("" + (id + 200000), user.defaultRing);
	}
}
