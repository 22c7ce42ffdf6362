/*
 * Only declares the callback for playlist change notices.
 */
package com.telmerex.imusic.service;

/**
 * Playlist events.
 */
public class PlayListManager {

	public interface OnPlayListChangeListener {
		void change();
	}
}
