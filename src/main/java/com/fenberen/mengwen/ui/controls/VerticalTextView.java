package com.fenberen.mengwen.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 竖排蒙文：整行文字顺时针旋转90度，自上而下书写
 */
public class VerticalTextView extends TextView {

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以高当宽排版，再交换测量结果
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawRotated(this, canvas, getLayout(), getCurrentTextColor());
    }

    static void drawRotated(TextView view, Canvas canvas, Layout layout, int color) {
        if (layout == null) {
            return;
        }
        TextPaint textPaint = view.getPaint();
        textPaint.setColor(color);
        textPaint.drawableState = view.getDrawableState();
        canvas.save();
        canvas.translate(view.getWidth(), 0);
        canvas.rotate(90);
        canvas.translate(view.getCompoundPaddingLeft(), view.getExtendedPaddingTop());
        layout.draw(canvas);
        canvas.restore();
    }
}
