/*
 * Opens HomeMainAcitivity, switches to the More tab and takes its first grid cell, the language
 * item, whose two title views show which language is in use. In the dialog it picks Chinese and
 * confirms, then confirms again on the second view. After that, SettingManager reports chinese and
 * home starts WelcomeActivity. Following that intent, and the one the welcome screen starts, leads
 * to a new home where the two title views have swapped visibility.
 */
package com.fenberen.mengwen.ui.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.fenberen.mengwen.ui.HomeMainAcitivity;
import com.fenberen.mengwen.ui.WelcomeActivity;
import com.fenberen.mengwen.ui.my.testsupport.Screens;
import com.fenberen.mengwen.util.SharedPreferencesUtil;
import com.telmerex.imusic.service.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** More tab: choosing Chinese, confirmed twice, restarts the app with Chinese labels. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSwitchTest {

	@Test
	public void choosingChineseRestartsWithChineseLabels() throws Exception {
		Application app = PhoneHost.start();
		// Marks consent as already given, the state that OK on the consent dialog leaves, so the
		// restarted welcome screen goes on to home.
		SharedPreferencesUtil.saveBoolean("1.0IS_SHOW_ADV", true);
		HomeMainAcitivity home = Robolectric.buildActivity(HomeMainAcitivity.class).setup().get();
		View language = firstItem(home);
		// Before the switch, textview_meng_title shows and textview_title is gone; after the
		// restart they are the other way round.
		assertEquals(View.VISIBLE, language.findViewById(R.id.textview_meng_title).getVisibility());
		assertEquals(View.GONE, language.findViewById(R.id.textview_title).getVisibility());

		language.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.rl_chinese).performClick();
		dialog.findViewById(R.id.rl_confirm).performClick();
		// The first confirm shows rl_second_view in the latest dialog; the stored language is
		// checked only after the second confirm.
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.rl_second_view).getVisibility());
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_confirm).performClick();
		assertEquals("chinese", SettingManager.getInstance().getLanguageKind(app));

		Intent restart = shadowOf(home).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, restart).setup().get();
		// Lets the welcome screen start home before its next started intent is read.
		PhoneHost.idle(300);
		Intent homeAgain = shadowOf(welcome).getNextStartedActivity();
		language = firstItem(Robolectric.buildActivity(HomeMainAcitivity.class, homeAgain).setup().get());
		assertEquals(View.GONE, language.findViewById(R.id.textview_meng_title).getVisibility());
		assertEquals(View.VISIBLE, language.findViewById(R.id.textview_title).getVisibility());
	}

	/** The language item: the first cell of the More tab's grid. */
	private View firstItem(Activity home) throws Exception {
		// Clicking more_btn selects the More page; the 500 ms idle lets it build its grid before
		// Screens.find looks in the pager.
		home.findViewById(R.id.more_btn).performClick();
		PhoneHost.idle(500);
		ViewGroup rows = (ViewGroup) Screens.find(home.findViewById(R.id.main_viewpager), MoreMain.class)
				.findViewById(R.id.layout_more_item);
		// Row 0 of layout_more_item, and cell 0 of that row.
		return ((ViewGroup) rows.getChildAt(0)).getChildAt(0);
	}
}
