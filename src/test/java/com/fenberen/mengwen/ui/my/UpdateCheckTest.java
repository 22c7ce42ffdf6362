/*
 * Checks the update flow that the home screen starts on its own. Building the screen triggers a
 * version check, and the test waits for a CommonTextDialog whose first text line names version
 * 9.9.0. Confirming the dialog must lead to an ACTION_VIEW intent typed as an Android package
 * archive. The file at the intent's path is opened as a zip and must contain a version.txt entry,
 * which shows a real download reached the disk.
 */
package com.fenberen.mengwen.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.fenberen.mengwen.ui.HomeMainAcitivity;
import com.fenberen.mengwen.view.CommonTextDialog;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Home checks the server's version; a newer one is offered and, accepted, downloaded for install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	@Test
	public void aNewerVersionOnTheServerIsOfferedAndDownloaded() throws Exception {
		PhoneHost.start();
		final HomeMainAcitivity home = Robolectric.buildActivity(HomeMainAcitivity.class).setup().get();
		PhoneHost.idleUntil("the update dialog", new PhoneHost.Check() {
			public boolean done() {
				return ShadowDialog.getLatestDialog() instanceof CommonTextDialog;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("最新版本：9.9.0", ((TextView) dialog.findViewById(R.id.tv_dialog_text1)).getText().toString());

		dialog.findViewById(R.id.tv_dialog_ok).performClick();
		PhoneHost.idleUntil("the installer opened", new PhoneHost.Check() {
			public boolean done() {
				// peek leaves the intent in the queue, so getNextStartedActivity below still
				// returns it.
				return shadowOf(home).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// ZipFile throws if the downloaded file is not a readable archive, so opening it already
		// checks the file's format.
		ZipFile zip = new ZipFile(apk);
		assertTrue(zip.getEntry("version.txt") != null);
		zip.close();
	}
}
