/*
 * Data holder for one resource entry with id, type, parent, name, singer and price.
 */
package com.telmerex.net.imusic.element;

public class ColorRing {
	public long resId;
	public int resType;
	public long parentId;
	public String resName;
	public String singer;
	public String price;
}
