/*
 * Holds only a callback type that adds nothing to its parent interface.
 */
package com.fenberen.mengwen.ui.ring;

public class Lib_LocalRingSetting {

	public interface Lib_LocalRing_MusicCallBack extends Lib_RingRecommand.Lib_RingRecommand_MusicCallBack {
	}
}
