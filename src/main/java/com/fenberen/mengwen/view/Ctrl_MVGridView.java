/*
 * Overrides only measuring, passing an unbounded height limit to GridView.
 */
package com.fenberen.mengwen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在滚动页面中的MV网格：按内容全部展开，不自己滚动
 */
public class Ctrl_MVGridView extends GridView {

	public Ctrl_MVGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A measure spec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size
		// that fits; AT_MOST then lets the grid report every row's height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
