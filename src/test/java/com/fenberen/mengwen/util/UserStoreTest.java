/*
 * Checks that ZXUserUtil keeps a logged-in user in shared preferences and clears it on logout. The
 * test runs with the plain Application, so SharedPreferencesUtil is initialised by hand before
 * login. Fields that were never set, such as the nickname, come back null.
 */
package com.fenberen.mengwen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.fenberen.mengwen.model.ZXUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserStoreTest {

	@Test
	public void keepsLoggedInUserAndForgetsItOnLoginOut() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferencesUtil.init(app);
		ZXUser user = new ZXUser();
		user.setAccount("13800000000");
		user.setPhone("13800000000");
		user.setUserId("7");
		ZXUserUtil.login(user);

		ZXUser stored = ZXUserUtil.getLastUser();
		assertEquals("13800000000", stored.getAccount());
		assertEquals("13800000000", stored.getPhone());
		assertEquals("7", stored.getUserId());
		assertNull(stored.getNickName());

		ZXUserUtil.loginOut();
		// After logout the static user is null, yet getLastUser still returns an object, only with
		// its account and phone cleared.
		assertNull(ZXUserUtil.user);
		assertNull(ZXUserUtil.getLastUser().getAccount());
		assertNull(ZXUserUtil.getLastUser().getPhone());
	}
}
