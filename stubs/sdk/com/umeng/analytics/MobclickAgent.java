// Stand-in for the Umeng analytics SDK (MobclickAgent): keeps what it is given in memory and sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
	/** Each onEvent call as {eventId, label}; label is null for the one-argument form. */
	public static final List<String[]> EVENTS = Collections.synchronizedList(new ArrayList<String[]>());
	/** Each onResume/onPause call as "resume " or "pause " followed by the context's class name. */
	public static final List<String> PAGES = Collections.synchronizedList(new ArrayList<String>());

	public static void onResume(Context context) {
		PAGES.add("resume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		PAGES.add("pause " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId) {
		onEvent(context, eventId, null);
	}

	public static void onEvent(Context context, String eventId, String label) {
		EVENTS.add(new String[] { eventId, label });
	}
}
