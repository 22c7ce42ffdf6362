/*
 * Data holder for a badge: id, name, picture, lit state and description.
 */
package com.telmerex.net.imusic.element;

public class Badge {
	public long id;
	public String name;
	public String pic;
	public boolean isLight;
	public String desc;
}
