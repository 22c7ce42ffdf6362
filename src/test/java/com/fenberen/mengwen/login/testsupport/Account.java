package com.fenberen.mengwen.login.testsupport;

import static com.fenberen.mengwen.testsupport.PhoneHost.idleUntil;

import android.content.Intent;
import android.widget.EditText;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.login.LoginActivity;
import com.fenberen.mengwen.login.RegisterActivity;
import com.fenberen.mengwen.testsupport.PhoneHost;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import portalstub.PortalServer;

/** A user registered and logged in through the app's own screens, and the SMS the portal "sent". */
public class Account {
	public static PortalServer portal() throws Exception {
		return PortalServer.shared();
	}

	/** RegisterActivity as MessageIdentifyActivity starts it once the SMS code matched. */
	public static void register(String phone, String password) throws Exception {
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra("phoneNumber", phone)).setup().get();
		type(register.findViewById(R.id.et_input_password), password);
		register.findViewById(R.id.rl_register).performClick();
		idleUntil("registered " + phone, new PhoneHost.Check() {
			public boolean done() {
				return register.isFinishing();
			}
		});
	}

	/** LoginActivity as the Mine tab starts it; returns it once the login answer has come. */
	public static LoginActivity login(String phone, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		type(login.findViewById(R.id.et_account), phone);
		type(login.findViewById(R.id.et_password), password);
		ShadowToast.reset();
		login.findViewById(R.id.rl_login).performClick();
		idleUntil("login answer", new PhoneHost.Check() {
			public boolean done() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		return login;
	}

	/** The last SMS the portal "sent" to this phone. */
	public static Map<String, String> sms(String phone) throws Exception {
		Map<String, String> last = null;
		for (Map<String, String> m : portal().outbox) {
			if (phone.equals(m.get("mobile"))) {
				last = m;
			}
		}
		return last;
	}

	public static void type(Object editText, String text) {
		((EditText) editText).setText(text);
	}
}
