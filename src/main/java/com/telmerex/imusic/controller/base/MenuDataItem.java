/*
 * A menu entry holding an icon resource id, an optional bitmap, a label and an item id.
 */
package com.telmerex.imusic.controller.base;

import android.graphics.Bitmap;

/**
 * 功能菜单的一项
 */
public class MenuDataItem
{
	public int bmpid;
	public Bitmap bmp;
	public CharSequence text;
	public int id;

	public MenuDataItem(int bmpid, String text, int id)
	{
		this.bmpid = bmpid;
		this.text = text;
		this.id = id;
	}
}
