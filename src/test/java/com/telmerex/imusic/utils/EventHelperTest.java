/*
 * Checks EventHelper.isRubbish as a per-key tap throttle on Robolectric's main-looper clock. The
 * first call for a key passes (false), a repeat 400 ms later within the 700 ms interval is dropped
 * (true), and another key is judged on its own.
 */
package com.telmerex.imusic.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventHelperTest {

	@Test
	public void secondTapWithinIntervalIsDroppedUntilItPasses() {
		Context context = RuntimeEnvironment.getApplication();
		assertFalse(EventHelper.isRubbish(context, "mini_player_click", 700L));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(EventHelper.isRubbish(context, "mini_player_click", 700L));
		assertFalse(EventHelper.isRubbish(context, "statuBar", 700L));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// 800 ms after the first tap, 800 > 700 lets it pass; the dropped tap at 400 ms did not
		// restart the window, or this 400 ms gap would be dropped too.
		assertFalse(EventHelper.isRubbish(context, "mini_player_click", 700L));
		assertTrue(EventHelper.isRubbish(context, "mini_player_click", 700L));
	}
}
