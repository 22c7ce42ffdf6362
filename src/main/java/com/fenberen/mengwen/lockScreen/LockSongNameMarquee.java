/*
 * A TextView that always reports itself focused and requests focus when built. A marquee ellipsize
 * set on it therefore keeps scrolling without holding real focus.
 */
package com.fenberen.mengwen.lockScreen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LockSongNameMarquee  extends TextView{
	
	public LockSongNameMarquee(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		requestFocus();
	}

	public LockSongNameMarquee(Context context) {
		super(context);
		requestFocus();
	}

	public LockSongNameMarquee(Context context, AttributeSet attrs) {
		super(context, attrs);
		requestFocus();
	}

	@Override
	public boolean isFocused() {
		return true;
	}

}
