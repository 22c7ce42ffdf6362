package com.fenberen.mengwen.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 圆角矩形的网络图片
 */
public class XCRoundRectImageView extends NetworkImageView {

	private Path clipPath = new Path();
	private RectF rect = new RectF();

	public XCRoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas) {
		float radius = 8 * getResources().getDisplayMetrics().density;
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		super.draw(canvas);
		canvas.restore();
	}
}
