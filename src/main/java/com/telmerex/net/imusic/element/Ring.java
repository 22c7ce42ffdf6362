/*
 * A ResBase entry that adds a type, a singer name and Flag marks.
 */
package com.telmerex.net.imusic.element;

public class Ring extends ResBase {
	public int resType;
	public String singer;
	public Flag flag;
}
