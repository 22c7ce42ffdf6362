/*
 * Builds a player by type name; only MEDIA_PLAYER is known, giving a new MusicPlayer each call,
 * and any other value, null included, returns null.
 */
package com.telmerex.music;

import android.content.Context;

import com.telmerex.music.imp.MusicPlayer;

public class PlayerManager {

	public static final String MEDIA_PLAYER = "MEDIA_PLAYER";

	public static IPlayer getPlayer(Context context, String type) {
		if (MEDIA_PLAYER.equals(type)) {
			return new MusicPlayer(context);
		}
		return null;
	}

	private PlayerManager() {
	}
}
