/*
 * Plain holder with public fields, filled by the constructor and free to change afterwards.
 */
package com.telmerex.imusic.view;

/**
 * “更多”页的一个功能项
 */
public class MoreItem {

	public int icon;
	public String title;
	public String mengTitle;
	public int id;

	public MoreItem(int icon, String title, String mengTitle, int id) {
		this.icon = icon;
		this.title = title;
		this.mengTitle = mengTitle;
		this.id = id;
	}
}
