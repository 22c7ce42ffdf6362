/*
 * Saves a phone number on the last user through ZXUserUtil, then opens the More tab on
 * HomeMainAcitivity. Tapping the second cell of the first row starts AdviceActivity, where a
 * suggestion is entered and submitted. The portal's recorded feedback list must end with that text
 * and phone, and the latest toast must be the success message.
 */
package com.fenberen.mengwen.ui.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.model.ZXUser;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.fenberen.mengwen.ui.HomeMainAcitivity;
import com.fenberen.mengwen.ui.more.MoreMain;
import com.fenberen.mengwen.ui.my.testsupport.Screens;
import com.fenberen.mengwen.util.ZXUserUtil;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import portalstub.PortalServer;

/** More tab -> feedback: the suggestion reaches the server with the user's phone. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@Test
	public void aSuggestionReachesTheServer() throws Exception {
		PhoneHost.start();
		// The phone saved here is what the submission must carry as userAddress.
		ZXUser user = ZXUserUtil.getLastUser();
		user.setPhone("13300001111");
		ZXUserUtil.save(user);
		HomeMainAcitivity home = Robolectric.buildActivity(HomeMainAcitivity.class).setup().get();
		home.findViewById(R.id.more_btn).performClick();
		// Gives the pager time to show MoreMain after the tab click.
		PhoneHost.idle(500);
		ViewGroup rows = (ViewGroup) Screens.find(home.findViewById(R.id.main_viewpager), MoreMain.class)
				.findViewById(R.id.layout_more_item);
		((ViewGroup) rows.getChildAt(0)).getChildAt(1).performClick();
		// The Intent's target is checked before the activity is built from it.
		Intent advice = shadowOf(home).getNextStartedActivity();
		assertEquals(AdviceActivity.class.getName(), advice.getComponent().getClassName());

		final AdviceActivity activity = Robolectric.buildActivity(AdviceActivity.class, advice).setup().get();
		((EditText) activity.findViewById(R.id.et_input_suggestion)).setText("歌词 能再大一点");
		activity.findViewById(R.id.rl_submit).performClick();
		final List<Map<String, String>> feedback = PortalServer.shared().feedback;
		// The screen finishing is taken as the sign that the submission was answered.
		PhoneHost.idleUntil("the suggestion at the server", new PhoneHost.Check() {
			public boolean done() {
				return activity.isFinishing();
			}
		});
		// A short extra idle before the recorded entry and toast are read.
		PhoneHost.idle(100);
		// The last entry is used, so earlier entries in the shared list do not matter.
		Map<String, String> last = feedback.get(feedback.size() - 1);
		assertEquals("歌词 能再大一点", last.get("suggestion"));
		assertEquals("13300001111", last.get("userAddress"));
		assertEquals("意见反馈成功", ShadowToast.getTextOfLatestToast());
	}
}
