package com.fenberen.mengwen.model;

/**
 * A play URL of a song.
 */
public class QQlist {
	public String url;
}
