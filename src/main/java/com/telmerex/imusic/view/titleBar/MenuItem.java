/*
 * Marker type for title bar menu items, with the click callback that receives the item.
 */
package com.telmerex.imusic.view.titleBar;

/** TitleBar 右侧的菜单项 */
public interface MenuItem {

    /** 菜单项点击监听 */
    public static interface OnMenuItemClickListener {
        public void onMenuItemClick( MenuItem menuItem );
    }
}
