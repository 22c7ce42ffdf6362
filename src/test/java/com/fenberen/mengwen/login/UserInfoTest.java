/*
 * Edits a logged-in user's profile on UserInfoActivity and checks that the portal and the saved
 * user agree. The nickname is typed into the edit dialog and confirmed. The avatar flow is driven
 * by answering the gallery pick and then the crop request with a content URI and a 180x180 bitmap;
 * the test waits until the portal holds a non-empty image URL equal to the saved user's picture.
 */
package com.fenberen.mengwen.login;

import static com.fenberen.mengwen.login.testsupport.Account.portal;
import static com.fenberen.mengwen.login.testsupport.Account.type;
import static com.fenberen.mengwen.testsupport.PhoneHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.login.testsupport.Account;
import com.fenberen.mengwen.util.ZXUserUtil;
import com.fenberen.mengwen.testsupport.PhoneHost;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

	@Before
	public void setUp() throws Exception {
		PhoneHost.start();
	}

	@Test
	public void changesTheAvatarAndTheNicknameOnTheServer() throws Exception {
		final String phone = "13800000004";
		// Register, then log in, so UserInfoActivity has a saved user to edit.
		Account.register(phone, "secret4");
		Account.login(phone, "secret4");
		final UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, new Intent()).setup().get();

		info.findViewById(R.id.rl_nickname).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog.findViewById(R.id.et_content), "草原歌迷");
		dialog.findViewById(R.id.rl_confirm).performClick();
		idleUntil("nickname shown", new PhoneHost.Check() {
			public boolean done() {
				return "草原歌迷".equals(ZXUserUtil.getLastUser().getNickName());
			}
		});
		assertEquals("草原歌迷", portal().users.get(phone).nickName);
		// The vertical label puts one character per line, so a four-character name shows with
		// three newlines.
		assertEquals("草\n原\n歌\n迷", ((TextView) info.findViewById(R.id.vtv_nickname)).getText().toString());

		info.findViewById(R.id.rl_user).performClick();
		// The album option must start an ACTION_PICK request; answering it then makes the activity
		// start a crop request.
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_head_portrait_photo_album).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// receiveResult delivers the result to the activity directly; the URI names image 1 in
		// external media.
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The cropped picture arrives as a bitmap in the data extra.
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888)));
		idleUntil("avatar uploaded", new PhoneHost.Check() {
			public boolean done() throws Exception {
				String pic = portal().users.get(phone).imageUrl;
				// An empty URL means the portal has stored nothing yet; matching the saved user's
				// picture shows the reply was also saved locally.
				return pic.length() > 0 && pic.equals(ZXUserUtil.getLastUser().getUserPic());
			}
		});
	}
}
