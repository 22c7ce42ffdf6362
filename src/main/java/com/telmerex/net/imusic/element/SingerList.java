/*
 * Serializable data holder describing one singer: id, plain and Mongolian names, country,
 * languages, image, song and album totals, and descriptions.
 */
package com.telmerex.net.imusic.element;

import java.io.Serializable;

public class SingerList implements Serializable {
	public int singerId;
	public String singerName;
	public String singerNameMongoLian;
	public String country;
	public String languages;
	public String imageUrl;
	public int songTotal;
	public int albumTotal;
	public String singerDesc;
	public String singerDescMongoLian;
}
