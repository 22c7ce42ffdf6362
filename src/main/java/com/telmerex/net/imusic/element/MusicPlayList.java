/*
 * Data holder with a single resource id field, resid.
 */
package com.telmerex.net.imusic.element;

public class MusicPlayList {
	public long resid;
}
