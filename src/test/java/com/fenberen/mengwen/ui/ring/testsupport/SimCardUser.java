package com.fenberen.mengwen.ui.ring.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.fenberen.mengwen.login.LoginUtils;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.fenberen.mengwen.util.ZXUserUtil;

import org.robolectric.RuntimeEnvironment;

import portalstub.PortalServer;

/**
 * A phone whose SIM card the portal knows: without a login, the app takes its user's number from
 * the IMSI (LoginUtils.getUserPhoneNumTask, as at start and on the Mine tab).
 */
public class SimCardUser {
	public static PortalServer.User identify(String imsi, final String phone) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ZXUserUtil.loginOut();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
		PortalServer.shared().imsiPhones.put(imsi, phone);
		LoginUtils.getUserPhoneNumTask(app, null);
		PhoneHost.idleUntil("the user identified by the SIM card", new PhoneHost.Check() {
			public boolean done() throws Exception {
				return phone.equals(ZXUserUtil.getLastUser().getPhone()) && PortalServer.shared().users.containsKey(phone);
			}
		});
		PhoneHost.idle(500);
		return PortalServer.shared().users.get(phone);
	}
}
