/*
 * Adds a colourable strip, the height of the status bar, to the top of an activity's decor view;
 * it stays hidden until enabled.
 */
package com.telmerex.imusic.skin;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 沉浸式状态栏：在透明状态栏下方铺一块可着色的视图
 */
public class SystemBarTintManager {

	private View mStatusBarTintView;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decorViewGroup = (ViewGroup) activity.getWindow().getDecorView();
		mStatusBarTintView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity.getResources()));
		params.gravity = Gravity.TOP;
		mStatusBarTintView.setLayoutParams(params);
		// Hidden at first, so the strip only shows after setStatusBarTintEnabled(true).
		mStatusBarTintView.setVisibility(View.GONE);
		decorViewGroup.addView(mStatusBarTintView);
	}

	private int getStatusBarHeight(Resources res) {
		int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
		// Returns zero when the system dimension is not found, which leaves a zero-height strip.
		return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintResource(int res) {
		mStatusBarTintView.setBackgroundResource(res);
	}
}
