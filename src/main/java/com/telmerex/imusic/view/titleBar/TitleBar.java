package com.telmerex.imusic.view.titleBar;

import android.graphics.drawable.Drawable;
import android.view.View;

/** 应用主界面顶部的标题栏 */
public interface TitleBar {

    /**
     * Interface fields are implicitly public static final. Implementations use this as their log
     * tag.
     */
    static final String TAG = "TitleBar";

    /** 获得默认的 View */
    public View getView();

    /** 增加按钮到 TitleBar 右侧
     * @param onMenuItemClickListener */
    public void addIcon( String iconName, MenuItem.OnMenuItemClickListener onMenuItemClickListener );

    /** 增加按钮到 TitleBar 右侧
     * @param onMenuItemClickListener */
    public void addIcon( String iconName, boolean isShowIconName, Drawable iconDrawable,
                         MenuItem.OnMenuItemClickListener onMenuItemClickListener );

    /** 增加按钮到 TitleBar 右侧
     * @param onMenuItemClickListener */
    public void addIcon( String iconName, boolean isShowIconName, int iconRes,
                         MenuItem.OnMenuItemClickListener onMenuItemClickListener );

    /** 增加图标 到 TitleBar 右侧
     * @param onMenuItemClickListener */
    public void addIcon( String iconName, Drawable iconDrawable, MenuItem.OnMenuItemClickListener onMenuItemClickListener );

    /** 增加图标 到 TitleBar 右侧
     * @param onMenuItemClickListener */
    public void addIcon( String iconName, int iconRes, MenuItem.OnMenuItemClickListener onMenuItemClickListener );

    /** 添加带复选框的图标
     * @param onMenuItemClickListener */
    public void addCheckBoxIcon( String iconName, MenuItem.OnMenuItemClickListener onMenuItemClickListener );

    /**
     * Same as above, but isShowIconName decides whether the name label is shown.
     */
    public void addCheckBoxIcon( String iconName, boolean isShowIconName,
                                 MenuItem.OnMenuItemClickListener onMenuItemClickListener );

    /** 根据名称获得菜单项 */
    public MenuItem getMenuItemByName( String iconName );

    /** 设置标题
     * @param title */
    public TitleBar setTitle( CharSequence title );

    /** 设置标题
     * @param isShowMengTitle 是否显示蒙文标题 */
    public TitleBar setTitle( CharSequence title, CharSequence mengTitle, boolean isShowMengTitle );

    /** 获得标题 */
    public String getTitle();

    /** 点击back按钮的监听器
     * @param onBackIconClickListener */
    public TitleBar setOnBackIconClickListener( OnBackIconClickListener onBackIconClickListener );

    /** 显示Logo标题
     * @param url */
    public TitleBar showMainLogo( String url );

    /** 显示右上角的播放按钮 */
    public TitleBar showPlayingIcon();

    /** 隐藏右上角的播放按钮 */
    public TitleBar hiddenPlayingIcon();

    /** 回调接口 点击back按钮的方法 */
    public static interface OnBackIconClickListener {
        /**
         * Called when the back area is tapped.
         */
        public void onBackIconClick();
    }

    /** 获得xy坐标 */
    public int[] getXY();
    /** 清除TitleBar */
    public void cleanTilteBar();

    /** 清除数据和图片 */
    public void recycle();
}
