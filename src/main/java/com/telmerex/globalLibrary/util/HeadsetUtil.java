/*
 * Sends headset plug/unplug broadcasts and media-button key events to listeners kept in static
 * lists. The first state listener registers one receiver on the application context for
 * ACTION_HEADSET_PLUG, and later listeners only join the list. Media-button events reach the
 * listeners through the nested MediaButtonReceiver, which the AudioManager is pointed at on each
 * registration and released from by unregistAllMediaButtonStateListener.
 */
package com.telmerex.globalLibrary.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Headset plug/unplug and headset/media key events, handed to the registered listeners.
 */
public class HeadsetUtil {

	public interface IHeadsetState {
		void headsetPull(String deviceName, boolean isbuildInMicrophone);

		void headsetPlug(String deviceName, boolean isbuildInMicrophone);
	}

	public interface IHeadsetMediaButton {
		void mediaButtonClick(KeyEvent event);
	}

	private static final List<IHeadsetState> headsetStateListeners = new ArrayList<IHeadsetState>();
	private static final List<IHeadsetMediaButton> mediaButtonListeners = new ArrayList<IHeadsetMediaButton>();
	/**
	 * Created once and not unregistered in this class; removing every state listener leaves it
	 * receiving with an empty list.
	 */
	private static BroadcastReceiver headsetReceiver;
	/**
	 * Application context kept so the media-button receiver can be unregistered later; null means
	 * it is not registered.
	 */
	private static Context mediaButtonContext;

	public static void registHeadsetStateListener(Context context, IHeadsetState listener) {
		// Duplicates are ignored, so a listener is called once per event however often it
		// registers.
		if (!headsetStateListeners.contains(listener)) {
			headsetStateListeners.add(listener);
		}
		if (headsetReceiver == null) {
			headsetReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The sticky broadcast delivered at registration is the current state, not a change.
					if (isInitialStickyBroadcast()) {
						return;
					}
					String name = intent.getStringExtra("name");
					// The microphone and state extras mean true when they are 1; a missing extra
					// defaults to 0, which reads as no microphone and unplugged.
					boolean microphone = intent.getIntExtra("microphone", 0) == 1;
					boolean plugged = intent.getIntExtra("state", 0) == 1;
					// Iterating over a copy lets a listener unregister itself inside the callback
					// without a ConcurrentModificationException.
					for (IHeadsetState l : new ArrayList<IHeadsetState>(headsetStateListeners)) {
						if (plugged) {
							l.headsetPlug(name, microphone);
						} else {
							l.headsetPull(name, microphone);
						}
					}
				}
			};
			context.getApplicationContext().registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		}
	}

	public static void unregistHeadsetStateListener(IHeadsetState listener) {
		headsetStateListeners.remove(listener);
	}

	public static void registHeadsetMediaButtonClickListener(Context context, IHeadsetMediaButton listener) {
		if (!mediaButtonListeners.contains(listener)) {
			mediaButtonListeners.add(listener);
		}
		mediaButtonContext = context.getApplicationContext();
		// Runs on every registration, not only the first, so MediaButtonReceiver is registered
		// with the AudioManager again each time.
		getAudioManager(mediaButtonContext).registerMediaButtonEventReceiver(
				new ComponentName(mediaButtonContext, MediaButtonReceiver.class));
	}

	public static void unregistAllMediaButtonStateListener() {
		mediaButtonListeners.clear();
		if (mediaButtonContext != null) {
			getAudioManager(mediaButtonContext).unregisterMediaButtonEventReceiver(
					new ComponentName(mediaButtonContext, MediaButtonReceiver.class));
			mediaButtonContext = null;
		}
	}

	private static AudioManager getAudioManager(Context context) {
		return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Declared in the manifest for android.intent.action.MEDIA_BUTTON.
	 */
	public static class MediaButtonReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (event == null) {
				return;
			}
			for (IHeadsetMediaButton l : new ArrayList<IHeadsetMediaButton>(mediaButtonListeners)) {
				l.mediaButtonClick(event);
			}
			// Once the listeners have seen the key, lower-priority receivers are kept from
			// handling it; abortBroadcast applies only to ordered broadcasts.
			if (isOrderedBroadcast()) {
				abortBroadcast();
			}
		}
	}
}
