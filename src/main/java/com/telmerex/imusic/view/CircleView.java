/*
 * Inherits the circular clip from CircleImageView unchanged, adding only a constructor.
 */
package com.telmerex.imusic.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像
 */
public class CircleView extends CircleImageView {

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
