/*
 * Passes call-state changes to a Handler through one static PhoneStateListener. Registering first
 * drops any earlier listener, so only the latest Handler gets messages; unregistering stops
 * call-state updates and clears the field.
 */
package com.telmerex.globalLibrary.util;

import android.content.Context;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class TelephoneListener {

	/**
	 * Sends what 0 when the phone rings, 1 when a call is taken or dialled, 2 when it is idle again.
	 */
	public static class TelephoneMonitor {

		private static PhoneStateListener phoneStateListener;

		public static void registTelephoneListener(Context context, String ua, final Handler handler) {
			Log.d("TelephoneMonitor", "regist, ua:" + ua);
			// Removes the old listener first; otherwise it would keep posting to its own handler
			// alongside the new one.
			unregisTelephoneListener(context);
			phoneStateListener = new PhoneStateListener() {
				@Override
				public void onCallStateChanged(int state, String incomingNumber) {
					switch (state) {
					case TelephonyManager.CALL_STATE_RINGING:
						handler.sendEmptyMessage(0);
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:
						handler.sendEmptyMessage(1);
						break;
					case TelephonyManager.CALL_STATE_IDLE:
						handler.sendEmptyMessage(2);
						break;
					}
				}
			};
			// Messages carry only what; the incoming number is not passed on.
			getTelephonyManager(context).listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		public static void unregisTelephoneListener(Context context) {
			if (phoneStateListener != null) {
				// LISTEN_NONE stops all events for this listener.
				getTelephonyManager(context).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
				phoneStateListener = null;
			}
		}

		private static TelephonyManager getTelephonyManager(Context context) {
			return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
	}
}
