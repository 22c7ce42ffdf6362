/*
 * Base entry with resource id, parent id and name; PlayList and Ring extend it.
 */
package com.telmerex.net.imusic.element;

public class ResBase {
	public long resId;
	public long parentId;
	public String resName;
}
