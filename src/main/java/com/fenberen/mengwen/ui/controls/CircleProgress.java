package com.fenberen.mengwen.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度条，从顶部顺时针绘制
 */
public class CircleProgress extends View {

	private int mainProgress;
	private Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		float strokeWidth = 3 * getResources().getDisplayMetrics().density;
		backPaint.setStyle(Paint.Style.STROKE);
		backPaint.setStrokeWidth(strokeWidth);
		backPaint.setColor(0x33FFFFFF);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
		progressPaint.setColor(Color.WHITE);
	}

	/** @param progress 百分比 0-100 */
	public void setMainProgress(int progress) {
		mainProgress = Math.max(0, Math.min(progress, 100));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = progressPaint.getStrokeWidth() / 2;
		oval.set(getPaddingLeft() + half, getPaddingTop() + half,
				getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
		canvas.drawArc(oval, 0, 360, false, backPaint);
		canvas.drawArc(oval, -90, 360f * mainProgress / 100, false, progressPaint);
	}
}
