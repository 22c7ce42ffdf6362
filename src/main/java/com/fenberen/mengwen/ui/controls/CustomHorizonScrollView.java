package com.fenberen.mengwen.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 滑到左、右边界时回调的HorizontalScrollView
 */
public class CustomHorizonScrollView extends HorizontalScrollView {

	private OnHorizonScrollViewBorderListener onBorderListener;

	public CustomHorizonScrollView(Context context) {
		super(context);
	}

	public CustomHorizonScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomHorizonScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnBorderListener(OnHorizonScrollViewBorderListener onBorderListener) {
		this.onBorderListener = onBorderListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onBorderListener == null || getChildCount() == 0) {
			return;
		}
		View child = getChildAt(0);
		if (l + getWidth() >= child.getMeasuredWidth()) {
			onBorderListener.onRight();
		} else if (l <= 0) {
			onBorderListener.onLeft();
		}
	}

	public interface OnHorizonScrollViewBorderListener {
		void onRight();

		void onLeft();
	}
}
