/*
 * Inflates layouts through a single shared manager.
 */
package com.telmerex.imusic.skin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 皮肤管理：按当前皮肤加载布局
 */
public class SkinManager {

	private static SkinManager instance;

	public static synchronized SkinManager getInstance() {
		if (instance == null) {
			instance = new SkinManager();
		}
		return instance;
	}

	public View layoutInflate(Context context, int layoutId) {
		// With no parent, the root's layout attributes are not applied until the view is added to
		// one.
		return LayoutInflater.from(context).inflate(layoutId, null);
	}
}
