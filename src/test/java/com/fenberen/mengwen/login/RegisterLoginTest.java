/*
 * Exercises account creation and password login against the portal through the app's own screens.
 * The first test checks that the SMS step hands the phone number to RegisterActivity, registers
 * through Account.register, then logs in and checks the result returned to the caller and the
 * saved user. The second shows that a wrong password keeps LoginActivity open with an error toast
 * and no saved user. The third makes the portal unreachable and waits for the login progress
 * dialog to close without the screen finishing.
 */
package com.fenberen.mengwen.login;

import static com.fenberen.mengwen.login.testsupport.Account.portal;
import static com.fenberen.mengwen.login.testsupport.Account.sms;
import static com.fenberen.mengwen.login.testsupport.Account.type;
import static com.fenberen.mengwen.testsupport.PhoneHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.login.testsupport.Account;
import com.fenberen.mengwen.util.ZXUserUtil;
import com.fenberen.mengwen.testsupport.PhoneHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterLoginTest {

	@Before
	public void setUp() throws Exception {
		PhoneHost.start();
	}

	@Test
	public void registersWithTheSmsCodeThenLogsIn() throws Exception {
		// Each test uses its own phone number, so accounts left in the shared portal by other
		// tests do not collide.
		final String phone = "13800000001";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		login.findViewById(R.id.rl_register).performClick();
		final MessageIdentifyActivity identify = Robolectric.buildActivity(MessageIdentifyActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		type(identify.findViewById(R.id.et_phone_number), phone);
		identify.findViewById(R.id.rl_get_message_authentication_code).performClick();
		// Waits until the portal's outbox holds a message for this number; the code is read from
		// it next.
		idleUntil("SMS code sent", new PhoneHost.Check() {
			public boolean done() throws Exception {
				return sms(phone) != null;
			}
		});
		type(identify.findViewById(R.id.et_input_message_authentication_code), sms(phone).get("code"));
		identify.findViewById(R.id.rl_next_step).performClick();
		Intent next = shadowOf(identify).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(phone, next.getStringExtra("phoneNumber"));

		// Only the hand-off to RegisterActivity is checked above; registration itself goes through
		// Account.register with the same phone.
		Account.register(phone, "secret1");
		assertEquals("secret1", portal().users.get(phone).password);

		LoginActivity again = Account.login(phone, "secret1");
		assertTrue(again.isFinishing());
		// A successful login reports back to its caller with RESULT_OK and the mobile number as an
		// extra.
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		assertEquals(phone, shadowOf(again).getResultIntent().getStringExtra("mobile"));
		assertEquals(phone, ZXUserUtil.getLastUser().getUserId());
		assertTrue(ZXUserUtil.getLastUser().getIsAppLogin());
	}

	@Test
	public void refusesAWrongPassword() throws Exception {
		String phone = "13800000002";
		Account.register(phone, "secret2");
		LoginActivity login = Account.login(phone, "wrong22");
		// A refused login leaves the screen open.
		assertFalse(login.isFinishing());
		assertEquals("帐号或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(ZXUserUtil.getLastUser().getUserId());
	}

	@Test
	public void anUnreachablePortalClosesTheLoginProgress() throws Exception {
		// Set before the click, so the login request cannot reach the portal.
		PhoneHost.portalUnreachable();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		type(login.findViewById(R.id.et_account), "13800000003");
		type(login.findViewById(R.id.et_password), "secret3");
		login.findViewById(R.id.rl_login).performClick();
		// Read right after the click: the progress dialog must already be showing before any
		// answer arrives.
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		idleUntil("the login progress closed", new PhoneHost.Check() {
			public boolean done() {
				return !progress.isShowing();
			}
		});
		// After the failure only the progress dialog goes away; the login screen stays open.
		assertFalse(login.isFinishing());
	}
}
