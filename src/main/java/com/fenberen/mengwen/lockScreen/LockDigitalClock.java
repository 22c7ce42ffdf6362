/*
 * Shows the time as a 24-hour clock in "k:mm" form. It is redrawn by a runnable that sets the text
 * and then re-posts itself for the next whole second of uptime. The runnable starts when the view
 * is attached and stops through mTickerStopped when it is detached. A content observer on system
 * settings is registered on creation and released on detach, and registered again if the view is
 * attached after that.
 */
package com.fenberen.mengwen.lockScreen;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.DigitalClock;

import java.util.Calendar;

public class LockDigitalClock extends DigitalClock {
	private Calendar mCalendar;
	private final static String m24Format = "k:mm";

	private FormatChangeObserver formatChangeObserver;

	private Runnable mTicker;
	private Handler handler;
	/**
	 * Checked at the start of each tick; once true, the already posted tick returns without
	 * re-posting, which ends the chain.
	 */
	private boolean mTickerStopped = false;

	public LockDigitalClock(Context context) {
		super(context);

		initClock(context);
	}

	public LockDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);

		initClock(context);
	}

	private void initClock(Context context) {
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}

		formatChangeObserver = new FormatChangeObserver();
		getContext()
				.getContentResolver()
				.registerContentObserver(Settings.System.CONTENT_URI, true,
						formatChangeObserver);
	}

	private class FormatChangeObserver extends ContentObserver {
		public FormatChangeObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
		}
	}

	@Override
	protected void onAttachedToWindow() {
		mTickerStopped = false;
		// A detach nulls the observer, so a later attach registers a fresh one.
		if (formatChangeObserver == null) {
			initClock(getContext());
		}
		super.onAttachedToWindow();
		handler = new Handler();

		/**
		 * requests a tick on the next hard-second boundary
		 */
		mTicker = new Runnable() {
			public void run() {
				if (mTickerStopped)
					return;
				mCalendar.setTimeInMillis(System.currentTimeMillis());
				CharSequence newTime = DateFormat.format(m24Format, mCalendar);
				setText(newTime);
				invalidate();
				long now = SystemClock.uptimeMillis();
				// Aligns the next tick to the next whole second: with now = 12345, now % 1000 =
				// 345 and next = 13000.
				long next = now + (1000 - now % 1000);
				handler.postAtTime(mTicker, next);
			}
		};
		// The first tick runs at once, so the time is shown without waiting for the next second.
		mTicker.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mTickerStopped = true;
		if (formatChangeObserver != null) {
			getContext().getContentResolver()
					.unregisterContentObserver(formatChangeObserver);
			formatChangeObserver = null;
		}
	}
}
