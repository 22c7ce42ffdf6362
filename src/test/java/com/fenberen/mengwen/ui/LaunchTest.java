/*
 * Runs the app's first launch through WelcomeActivity against the stub portal. The OK test sets an
 * IMSI, accepts the consent dialog and follows the started intent into HomeMainAcitivity. It uses
 * asked to poll the portal's request log for the calls made by the launch and the home screen. The
 * cancel test checks that nothing starts and that the consent flag stays unset.
 */
package com.fenberen.mengwen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.fenberen.mengwen.util.SharedPreferencesUtil;
import com.fenberen.mengwen.util.ZXUserUtil;
import com.fenberen.mengwen.view.CommonTextDialog;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import portalstub.PortalServer;

/** Launch: the consent dialog on first run, OK goes home with the four tabs and the mini player. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so both tests begin with singletons dropped and the stub portal
		// in place.
		app = PhoneHost.start();
	}

	@Test
	public void okOnTheConsentDialogGoesHome() throws Exception {
		assertTrue(app instanceof ImusicApplication);
		// Set before the welcome screen is built so the app's IMSI lookup sees this subscriber id.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460030912121001");
		// Only requests after this index count in asked, which leaves out anything earlier tests
		// sent to the shared portal.
		final int requests = PortalServer.shared().requests.size();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
		PhoneHost.idle(300);
		// OK stores this preference flag as true; the cancel test checks that it stays false.
		assertTrue(SharedPreferencesUtil.getBoolean("1.0IS_SHOW_ADV", false));
		assertTrue(welcome.isFinishing());
		Intent home = shadowOf(welcome).getNextStartedActivity();
		assertEquals(HomeMainAcitivity.class.getName(), home.getComponent().getClassName());
		// The number lookup runs on worker threads, so it is polled rather than asserted after a
		// fixed idle.
		PhoneHost.idleUntil("the phone number found from the IMSI", new PhoneHost.Check() {
			public boolean done() {
				return "13312345678".equals(ZXUserUtil.getLastUser().getPhone());
			}
		});
		PhoneHost.idleUntil("login_notice", new PhoneHost.Check() {
			public boolean done() throws Exception {
				return asked("zte_client/login_notice", requests);
			}
		});

		// Built from the intent the welcome screen started, as the system would.
		HomeMainAcitivity activity = Robolectric.buildActivity(HomeMainAcitivity.class, home).setup().get();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof ImusicMainFragment);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.main_viewpager);
		// Four tabs in the main pager, with MusicLibraryMain as the first child and online_btn
		// selected.
		assertEquals(4, pager.getAdapter().getCount());
		assertTrue(pager.getChildAt(0) instanceof MusicLibraryMain);
		assertTrue(activity.findViewById(R.id.online_btn).isSelected());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mini_player_play_or_pause_btn).getVisibility());
		PhoneHost.idleUntil("the Recommend page asks the server", new PhoneHost.Check() {
			public boolean done() throws Exception {
				return asked("mongolian/query_recommend", requests);
			}
		});
	}

	@Test
	public void cancelOnTheConsentDialogCloses() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		CommonTextDialog dialog = (CommonTextDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.tv_dialog_cancel).performClick();
		PhoneHost.idle(300);
		assertTrue(welcome.isFinishing());
		// Cancel finishes the welcome screen without starting home.
		assertEquals(null, shadowOf(welcome).getNextStartedActivity());
		assertFalse(SharedPreferencesUtil.getBoolean("1.0IS_SHOW_ADV", false));
	}

	/**
	 * Scans requests from index since to the current end for one whose action matches. When since
	 * equals the size, the range is empty and the result is false; when since is above the size,
	 * subList throws.
	 */
	static boolean asked(String action, int since) throws Exception {
		List<Map<String, String>> requests = PortalServer.shared().requests;
		synchronized (requests) {
			for (Map<String, String> request : requests.subList(since, requests.size())) {
				if (action.equals(request.get("action"))) {
					return true;
				}
			}
		}
		return false;
	}
}
