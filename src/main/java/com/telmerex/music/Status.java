package com.telmerex.music;

/**
 * States of the player, after android.media.MediaPlayer's state diagram.
 */
public enum Status {
	idle, initialized, preparing, prepared, started, paused, stopped, playbackCompleted, error, end
}
