/*
 * Data holder for an advertisement: id, name, ring link and big picture.
 */
package com.telmerex.net.imusic.element;

public class AdvertiseRing {
	public long advertiseId;
	public String advertiseName;
	public String ringUrl;
	public String bigPic;
}
