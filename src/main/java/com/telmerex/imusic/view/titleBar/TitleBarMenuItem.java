/*
 * Holds a title bar menu item's settings in fields that start as null or false; each setter
 * returns the item itself so calls chain, e.g. new
 * TitleBarMenuItem(context).setIconName(name).setCheckable(true).
 */
package com.telmerex.imusic.view.titleBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/** TitleBar 右侧菜单项的数据：名称、图标或自带视图(复选框)、点击监听 */
public class TitleBarMenuItem implements MenuItem {

    private String iconName;
    private Drawable icon;
    private boolean showIconName;
    private boolean checkable;
    private View view;
    private OnMenuItemClickListener onMenuItemClickListener;

    /**
     * The context is not kept; the item starts empty.
     */
    public TitleBarMenuItem( Context context ) {
    }

    public String getIconName() {
        return iconName;
    }

    public TitleBarMenuItem setIconName( String iconName ) {
        this.iconName = iconName;
        return this;
    }

    public Drawable getIcon() {
        return icon;
    }

    public TitleBarMenuItem setIcon( Drawable icon ) {
        this.icon = icon;
        return this;
    }

    public boolean isShowIconName() {
        return showIconName;
    }

    public TitleBarMenuItem setShowIconName( boolean showIconName ) {
        this.showIconName = showIconName;
        return this;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public TitleBarMenuItem setCheckable( boolean checkable ) {
        this.checkable = checkable;
        return this;
    }

    public View getView() {
        return view;
    }

    /**
     * A view set here is stored alongside the icon fields; both can be set at once.
     */
    public TitleBarMenuItem setView( View view ) {
        this.view = view;
        return this;
    }

    public OnMenuItemClickListener getOnMenuItemClickListener() {
        return onMenuItemClickListener;
    }

    /**
     * Only stores the listener; nothing in this class invokes it.
     */
    public TitleBarMenuItem setOnMenuItemClickListener( OnMenuItemClickListener onMenuItemClickListener ) {
        this.onMenuItemClickListener = onMenuItemClickListener;
        return this;
    }
}
