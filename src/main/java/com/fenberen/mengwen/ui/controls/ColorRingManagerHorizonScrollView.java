/*
 * Extends CustomHorizonScrollView to read a maximum horizontal scroll distance from XML and to
 * track horizontal drag distance from touch events. The two attribute-aware constructors read the
 * styleable's first attribute into maxScrollX, and the context-only constructor leaves it at 0.
 * onTouchEvent records the down position and updates offset on each move before passing the event
 * on.
 */
package com.fenberen.mengwen.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fenberen.mengwen.R;

public class ColorRingManagerHorizonScrollView extends CustomHorizonScrollView {
    private OnScrollChangedListener onScrollChangedListener;
    private float originX;
    private float offset;
    private int currentScrollX;
    private float  maxScrollX;
    private boolean isgetMaxScrollX;

    public ColorRingManagerHorizonScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorRingManagerHorizonScrollView);
        // getDimension returns the value in pixels; -1 is what maxScrollX holds when the attribute
        // is absent.
        maxScrollX = a.getDimension(0, -1);
        a.recycle();
    }
    public ColorRingManagerHorizonScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorRingManagerHorizonScrollView);
        maxScrollX = a.getDimension(0, -1);
        a.recycle();
    }
    public ColorRingManagerHorizonScrollView(Context context) {
        super(context);
    }
    public interface OnScrollChangedListener {
        void onScrollChanged(int x, int y);
    }
    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;
    }
    public float getMaxScrollX(){
    	return maxScrollX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            originX = ev.getX();
            break;
        case MotionEvent.ACTION_MOVE:
            // Positive when the finger moves left: a down at x=200 followed by a move to x=150
            // gives offset 50.
            offset = -(ev.getX() - originX);
            break;
        default:
            break;
        }
        // Every event is passed on, so the base class's scrolling behaviour is unchanged.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
    }
}
