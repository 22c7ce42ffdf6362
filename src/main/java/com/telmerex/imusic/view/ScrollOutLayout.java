/*
 * Moves an activity's content with scrollTo as the finger drags right. onInterceptTouchEvent takes
 * the gesture once it is clearly horizontal, onTouchEvent follows it and starts the Scroller on
 * release, and computeScroll steps the animation and finishes the activity after a closing slide.
 */
package com.telmerex.imusic.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 右滑关闭：包住Activity原有的内容，向右拖过三分之一宽度后滑出并结束Activity
 */
public class ScrollOutLayout extends FrameLayout {

	private Activity mActivity;
	private Scroller mScroller;
	private int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mIsDragging;
	private boolean mIsFinishing;

	public ScrollOutLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 把Activity窗口里原有的内容移入本布局，再把本布局放回窗口
	 */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		decor.removeView(content);
		removeAllViews();
		addView(content);
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getRawX();
			mDownY = ev.getRawY();
			mIsDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getRawX() - mDownX;
			// A drag starts only when rightward travel passes the touch slop and exceeds vertical
			// travel, so vertical scrolling in children is left alone.
			if (dx > mTouchSlop && Math.abs(ev.getRawY() - mDownY) < dx) {
				mIsDragging = true;
			}
			break;
		}
		return mIsDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getRawX() - mDownX;
			if (!mIsDragging && dx > mTouchSlop) {
				mIsDragging = true;
			}
			if (mIsDragging) {
				// A negative scrollX shows the content shifted right; clamping dx at 0 stops
				// leftward drags from moving it left.
				scrollTo(-(int) Math.max(0, dx), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsDragging = false;
			// Release past a third of the width slides fully out, e.g. width 1080 needs at least
			// 360 px; otherwise it springs back to 0, both over 300 ms.
			if (-getScrollX() >= getWidth() / 3) {
				mIsFinishing = true;
				mScroller.startScroll(getScrollX(), 0, -getWidth() - getScrollX(), 0, 300);
			} else {
				mScroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 300);
			}
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		} else if (mIsFinishing && mActivity != null) {
			mIsFinishing = false;
			// Finish waits until the slide-out ends; clearing the flag first makes it run once.
			mActivity.finish();
		}
	}
}
