/*
 * Data holder for one picture link, used in CmdGetRing's pics list.
 */
package com.telmerex.net.imusic.element;

public class PicInfo {
	public String picUrl;
}
