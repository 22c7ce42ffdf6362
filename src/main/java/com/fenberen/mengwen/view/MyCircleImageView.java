/*
 * Subclasses CircleImageView only to supply the two-argument constructor that layout inflation
 * calls.
 */
package com.fenberen.mengwen.view;

import android.content.Context;
import android.util.AttributeSet;

import com.telmerex.imusic.view.CircleImageView;

/**
 * 圆形图片(播放页封面)
 */
public class MyCircleImageView extends CircleImageView {

	public MyCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
