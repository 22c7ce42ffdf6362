/*
 * Clipping happens in draw, so background and image alike are cut; the path is rebuilt on every
 * draw from the current size.
 */
package com.telmerex.imusic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 圆形图片：按控件内切圆裁剪(含背景)
 */
public class CircleImageView extends ImageView {

	private Path clipPath = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		canvas.clipPath(circlePath(this, clipPath));
		super.draw(canvas);
		canvas.restore();
	}

	static Path circlePath(View view, Path path) {
		path.reset();
		// The radius is half the shorter side, e.g. a 200x120 view gets a circle of radius 60
		// centred at (100, 60).
		path.addCircle(view.getWidth() / 2f, view.getHeight() / 2f,
				Math.min(view.getWidth(), view.getHeight()) / 2f, Path.Direction.CW);
		return path;
	}
}
