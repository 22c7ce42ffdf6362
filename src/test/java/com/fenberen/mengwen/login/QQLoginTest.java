/*
 * Covers third-party sign-in from LoginActivity. The QQ button must end with a saved user whose id
 * is the SDK's open id and a user_register request carrying that id; the Weibo listener, fed a
 * reply that is not JSON, must raise an error toast.
 */
package com.fenberen.mengwen.login;

import static com.fenberen.mengwen.login.testsupport.Account.portal;
import static com.fenberen.mengwen.testsupport.PhoneHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.model.ZXUser;
import com.fenberen.mengwen.util.ZXUserUtil;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.tencent.tauth.Tencent;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QQLoginTest {

	@Before
	public void setUp() throws Exception {
		PhoneHost.start();
	}

	@Test
	public void qqSignInLeavesASignedInUser() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		login.findViewById(R.id.ll_QQ).performClick();
		idleUntil("QQ user saved", new PhoneHost.Check() {
			public boolean done() {
				// A non-null user id means the sign-in result has been saved.
				return ZXUserUtil.getLastUser().getUserId() != null;
			}
		});
		// Read after the sign-in so the expected id is whatever open id the SDK now holds for this
		// app id.
		final String openId = Tencent.createInstance(QQLogin.appId, login).getQQToken().getOpenId();
		idleUntil("user_register sent", new PhoneHost.Check() {
			public boolean done() throws Exception {
				List<Map<String, String>> requests = portal().requests;
				synchronized (requests) {
					for (Map<String, String> r : requests) {
						if ("zte_client/user_register".equals(r.get("action")) && openId.equals(r.get("thirdPartyId"))) {
							return true;
						}
					}
				}
				return false;
			}
		});
		ZXUser user = ZXUserUtil.getLastUser();
		assertEquals(openId, user.getUserId());
		assertEquals(1, user.getLoginType());
		assertTrue(user.getNickName().length() > 0);
		// Advances the main looper's clock by two seconds so delayed work posted after sign-in,
		// such as closing the screen, gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(login.isFinishing());
	}

	@Test
	public void weiboUserInfoThatIsNotJsonShowsTheError() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		login.findViewById(R.id.ll_sina_weibo).performClick();
		// Settles the click's work so sinaLogin and its listener exist before onComplete is called
		// directly with a non-JSON body.
		PhoneHost.settle();
		login.sinaLogin.mListener.onComplete("<html>502 Bad Gateway</html>");
		// Only the start of the toast is checked, so any detail appended after the error text may
		// vary.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("获取用户信息错误"));
	}
}
