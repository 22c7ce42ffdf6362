/*
 * Callbacks for a function menu: an item was chosen, or the menu was cancelled.
 */
package com.telmerex.imusic.controller.base;

/**
 * 功能菜单的点击监听
 */
public interface OnMenuItemClickListener
{
	public void onItemClick(MenuDataItem item);

	public void onCancel();
}
