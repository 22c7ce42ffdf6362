/*
 * Resets a registered user's password through ForgetPasswordActivity with the SMS code the portal
 * recorded. The user is registered with an old password, the forget screen is opened from
 * LoginActivity's link, the phone is typed and a code requested, and any toast counts as the
 * answer. The code from the portal's outbox, a new password and the done button are then
 * submitted; the activity finishing marks success.
 */
package com.fenberen.mengwen.login;

import static com.fenberen.mengwen.login.testsupport.Account.portal;
import static com.fenberen.mengwen.login.testsupport.Account.sms;
import static com.fenberen.mengwen.login.testsupport.Account.type;
import static com.fenberen.mengwen.testsupport.PhoneHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.login.testsupport.Account;
import com.fenberen.mengwen.ui.HomeMainAcitivity;
import com.fenberen.mengwen.testsupport.PhoneHost;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

	@Before
	public void setUp() throws Exception {
		PhoneHost.start();
	}

	@Test
	public void resetsThePasswordWithTheSmsCode() throws Exception {
		String phone = "13800000003";
		Account.register(phone, "oldpass");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		login.findViewById(R.id.rl_forget_password).performClick();
		final ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		type(forget.findViewById(R.id.et_phone_number), phone);
		// Cleared so the wait below sees only a toast raised by the code request.
		ShadowToast.reset();
		forget.findViewById(R.id.rl_get_message_authentication_code).performClick();
		idleUntil("code answer", new PhoneHost.Check() {
			public boolean done() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		// sms returns the last message sent to this number, so the code just requested is the one
		// typed.
		type(forget.findViewById(R.id.et_input_message_authentication_code), sms(phone).get("code"));
		type(forget.findViewById(R.id.et_input_new_password), "newpass");
		forget.findViewById(R.id.rl_done).performClick();
		idleUntil("password reset", new PhoneHost.Check() {
			public boolean done() {
				return forget.isFinishing();
			}
		});
		Intent home = shadowOf(forget).getNextStartedActivity();
		assertEquals(HomeMainAcitivity.class.getName(), home.getComponent().getClassName());
		// 0 is the default when the extra is missing, so the check fails unless the home intent
		// carries pageNumber 1.
		assertEquals(1, home.getIntExtra("pageNumber", 0));
		// Confirmed twice: in the portal's user record, and by a real login with the new password,
		// which finishes only when accepted.
		assertEquals("newpass", portal().users.get(phone).password);
		assertTrue(Account.login(phone, "newpass").isFinishing());
	}
}
