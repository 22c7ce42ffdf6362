/*
 * Only a container for a play-by-URL and stop callback.
 */
package com.fenberen.mengwen.ui.ring;

public class Lib_RingRecommand {

	public interface Lib_RingRecommand_MusicCallBack {
		void playMusic(String url);

		void stopMusic();
	}
}
