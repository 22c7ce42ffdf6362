package com.fenberen.mengwen.login;

import static com.fenberen.mengwen.login.testsupport.Account.portal;
import static com.fenberen.mengwen.testsupport.PhoneHost.idleUntil;
import static com.fenberen.mengwen.ui.my.testsupport.Screens.hasText;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.fenberen.mengwen.ui.my.MyFragment;
import com.fenberen.mengwen.util.ZXUserUtil;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** eSurfing sign-in from the login screen: the user is signed in, registered, and named on the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class ESurfingLoginTest {

	@Test
	public void signedInUserIsNamedOnTheMineTab() throws Exception {
		PhoneHost.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		login.findViewById(R.id.ll_esurfing).performClick();
		idleUntil("user_register sent for the signed-in user", new PhoneHost.Check() {
			public boolean done() throws Exception {
				String account = ZXUserUtil.getLastUser().getAccount();
				for (Map<String, String> r : portal().requests) {
					if ("zte_client/user_register".equals(r.get("action")) && account != null && account.equals(r.get("thirdPartyId"))) {
						return true;
					}
				}
				return false;
			}
		});
		String name = ZXUserUtil.getLastUser().getNickName();
		assertTrue(name.startsWith("esurfing_"));
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(hasText(new MyFragment(home).findViewById(R.id.user), name));
	}
}
