/*
 * Keeps one RemoteControlClient for the whole process and passes each playback state to it,
 * creating and registering it lazily on the first call.
 */
package com.telmerex.imusic.remotecontrolclient;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.os.Build;

import com.telmerex.globalLibrary.util.HeadsetUtil;
import com.fenberen.mengwen.ImusicApplication;

/**
 * The lock-screen / remote transport state of the player. The RemoteControlClient is registered
 * with the AudioManager on first use; its media-button intent goes to HeadsetUtil's receiver.
 */
public class RemoteControlHelper {

	private static RemoteControlClient remoteControlClient;

	public static void setRemoteControlClientState(int state) {
		// The client is created once; until the application instance exists, the call returns and
		// the state is dropped, so a later call has to send it again.
		if (remoteControlClient == null) {
			Context context = ImusicApplication.getInstance();
			if (context == null) {
				return;
			}
			Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			intent.setClass(context, HeadsetUtil.MediaButtonReceiver.class);
			int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
			remoteControlClient = new RemoteControlClient(PendingIntent.getBroadcast(context, 0, intent, flags));
			// Only the play-pause, next and previous buttons are offered to the lock screen or
			// remote.
			remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
					| RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);
			((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).registerRemoteControlClient(remoteControlClient);
		}
		remoteControlClient.setPlaybackState(state);
	}

	private RemoteControlHelper() {
	}
}
