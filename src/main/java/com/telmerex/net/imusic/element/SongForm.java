/*
 * Serializable data holder for one song list: id, name, description, picture link, listen and
 * favorite counts, and Mongolian titles.
 */
package com.telmerex.net.imusic.element;

import java.io.Serializable;

public class SongForm implements Serializable {
	public int resid;
	public String songlistname;
	public String songlistdes;
	public String pic_url;
	public int listen_count;
	public int favorite_count;
	public String mongolianTitle;
	public String mongolianSinger;
	public String mongolianCreator;
}
