/*
 * Applies CircleImageView's circular clip to a Volley network image view by wrapping its draw.
 */
package com.telmerex.imusic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 圆形的网络图片(Volley NetworkImageView)
 */
public class CricleNetworkImageView extends NetworkImageView {

	private Path clipPath = new Path();

	public CricleNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		// One Path per view is reused, reset and refilled by circlePath on every draw.
		canvas.clipPath(CircleImageView.circlePath(this, clipPath));
		super.draw(canvas);
		canvas.restore();
	}
}
