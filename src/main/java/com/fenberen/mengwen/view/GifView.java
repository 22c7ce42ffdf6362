/*
 * Decodes a raw GIF resource into a Movie, sizes the view to it plus padding, and on each draw
 * picks the frame from the time since the first draw, looping through the duration.
 */
package com.fenberen.mengwen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * 播放GIF资源的控件(android.graphics.Movie)，循环播放
 */
public class GifView extends View {

	private Movie mMovie;
	/**
	 * Uptime of the first draw after a resource is set; zero means playback has not started.
	 */
	private long mMovieStart;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie只能画在软件绘制的画布上
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int movieResId) {
		InputStream is = getResources().openRawResource(movieResId);
		try {
			mMovie = Movie.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException ignored) {
			}
		}
		mMovieStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(mMovie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(mMovie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		int duration = mMovie.duration();
		// Elapsed time wraps at the duration: with a 1000 ms GIF, 2500 ms after start shows frame
		// time 500. A zero duration stays on the first frame.
		mMovie.setTime(duration > 0 ? (int) ((now - mMovieStart) % duration) : 0);
		float left = (getWidth() - mMovie.width()) / 2f;
		float top = (getHeight() - mMovie.height()) / 2f;
		mMovie.draw(canvas, left, top);
		// Redraws only while visible and animated, so a hidden or still image stops scheduling
		// frames.
		if (getVisibility() == View.VISIBLE && duration > 0) {
			postInvalidateOnAnimation();
		}
	}
}
