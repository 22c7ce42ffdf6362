/*
 * Presses back three times on HomeMainAcitivity after opening the now-playing list over it,
 * checking the fragment in content_fragment, the latest toast and the task's state after each
 * press.
 */
package com.fenberen.mengwen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.testsupport.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Back on home: a screen on top closes first, then "press again", then the app goes to the background. */
@RunWith(RobolectricTestRunner.class)
public class HomeBackKeyTest {
	private HomeMainAcitivity home;

	@Test
	public void backClosesTheScreenOnTopThenAsksThenMovesToBack() throws Exception {
		PhoneHost.start();
		home = Robolectric.buildActivity(HomeMainAcitivity.class).setup().get();
		// The mini player's list button puts PlayingInListFragment into content_fragment; the 100
		// ms idle lets that transaction run.
		home.findViewById(R.id.mini_list_img).performClick();
		PhoneHost.idle(100);
		assertTrue(top() instanceof PlayingInListFragment);

		back();
		assertTrue(top() instanceof ImusicMainFragment);
		// The first back only closes the fragment, with no toast yet.
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		back();
		assertEquals("再按一次返回到桌面", ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(home).isTaskMovedToBack());

		back();
		assertTrue(shadowOf(home).isTaskMovedToBack());
		// Leaving goes through moving the task to the back, so the activity is not finishing.
		assertFalse(home.isFinishing());
	}

	private Object top() {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
	}

	/**
	 * Sends a full press, down then up, then idles so work posted by the key handling runs before
	 * the next assertion.
	 */
	private void back() throws Exception {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		PhoneHost.idle(100);
	}
}
