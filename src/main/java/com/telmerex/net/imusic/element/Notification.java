/*
 * Data holder for a notice: resource id, name and link.
 */
package com.telmerex.net.imusic.element;

public class Notification {
	public long resId;
	public String resName;
	public String url;
}
