package com.fenberen.mengwen.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 竖排蒙文输入框：与VerticalTextView一样顺时针旋转90度绘制，含提示文字和光标
 */
public class VerticalEditText extends EditText {

    private Path cursorPath = new Path();
    private Paint cursorPaint = new Paint();

    public VerticalEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null) {
            return;
        }
        if (getText().length() == 0 && getHint() != null) {
            StaticLayout hintLayout = new StaticLayout(getHint(), getPaint(), layout.getWidth(),
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            VerticalTextView.drawRotated(this, canvas, hintLayout, getCurrentHintTextColor());
        } else {
            VerticalTextView.drawRotated(this, canvas, layout, getCurrentTextColor());
        }
        if (isFocused() && getSelectionStart() >= 0 && getSelectionStart() == getSelectionEnd()) {
            layout.getCursorPath(getSelectionStart(), cursorPath, getText());
            cursorPaint.setColor(getCurrentTextColor());
            canvas.save();
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            canvas.drawPath(cursorPath, cursorPaint);
            canvas.restore();
        }
    }
}
