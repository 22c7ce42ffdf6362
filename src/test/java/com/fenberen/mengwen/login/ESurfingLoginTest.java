/*
 * Signs in from the Mine tab of the home screen through LoginActivity's ll_esurfing button and
 * checks the result shows on that same tab. The MyFragment view is located in the pager, its user
 * area is clicked, and LoginActivity is built from the intent that click started. idleUntil then
 * scans the portal's recorded requests for a user_register whose thirdPartyId equals the last
 * saved user's account, after which the nickname is checked on the Mine view found before the
 * login.
 */
package com.fenberen.mengwen.login;

import static com.fenberen.mengwen.login.testsupport.Account.portal;
import static com.fenberen.mengwen.testsupport.PhoneHost.idleUntil;
import static com.fenberen.mengwen.ui.my.testsupport.Screens.hasText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.fenberen.mengwen.ui.HomeMainAcitivity;
import com.fenberen.mengwen.ui.my.MyFragment;
import com.fenberen.mengwen.ui.my.testsupport.Screens;
import com.fenberen.mengwen.util.ZXUserUtil;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home -> Mine tab -> login screen -> eSurfing: the user is signed in, registered, and named on that same Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class ESurfingLoginTest {

	@Test
	public void signedInUserIsNamedOnTheOpenMineTab() throws Exception {
		PhoneHost.start();
		HomeMainAcitivity home = Robolectric.buildActivity(HomeMainAcitivity.class).setup().get();
		home.findViewById(R.id.mine_btn).performClick();
		PhoneHost.idle(500);
		// Held across the login so the final check proves this already-open view was refreshed.
		View mine = Screens.find(home.findViewById(R.id.main_viewpager), MyFragment.class);
		mine.findViewById(R.id.user).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, open).setup().get();
		login.findViewById(R.id.ll_esurfing).performClick();
		idleUntil("user_register sent for the signed-in user", new PhoneHost.Check() {
			public boolean done() throws Exception {
				// Read again on each poll; it may still be null before sign-in finishes, hence the
				// null check below.
				String account = ZXUserUtil.getLastUser().getAccount();
				List<Map<String, String>> requests = portal().requests;
				// Iterated under the list's own lock so additions made while scanning cannot
				// interfere.
				synchronized (requests) {
					for (Map<String, String> r : requests) {
						if ("zte_client/user_register".equals(r.get("action")) && account != null && account.equals(r.get("thirdPartyId"))) {
							return true;
						}
					}
				}
				return false;
			}
		});
		String name = ZXUserUtil.getLastUser().getNickName();
		// The saved nickname must start with esurfing_, and the Mine view must show that exact
		// name.
		assertTrue(name.startsWith("esurfing_"));
		assertTrue(hasText(mine.findViewById(R.id.user), name));
	}
}
