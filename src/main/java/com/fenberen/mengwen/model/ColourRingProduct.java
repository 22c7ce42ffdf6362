package com.fenberen.mengwen.model;

/**
 * A product a song is sold as; bizType 1 is the colour ring, price is in fen.
 */
public class ColourRingProduct {
	public String contentId;
	public String songName;
	public String singerName;
	public int bizType;
	public String mdmcId;
	public String mdmcMusicId;
	public int price;
	public String invalidTime;
	public int memberType;
	public int aiYueDian;
}
