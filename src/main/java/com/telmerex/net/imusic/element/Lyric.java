/*
 * Data holder pairing a song and singer name with lyric text.
 */
package com.telmerex.net.imusic.element;

public class Lyric {
	public String song;
	public String singer;
	public String lyric;
}
