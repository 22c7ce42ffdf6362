/*
 * Drops time updates while lrcMoving is set; the first update after it is cleared scrolls the view
 * back to the playing line.
 */
package com.fenberen.mengwen.view.lrc;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 播放页的多行滚动歌词；手指拖动歌词时暂停随播放滚动
 */
public class ScrollLyricView extends LyricView {

	private boolean lrcMoving = false;

	public ScrollLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLrcMoveing(boolean moving) {
		lrcMoving = moving;
	}

	@Override
	public void setMusicTime(int musicTime) {
		if (!lrcMoving) {
			super.setMusicTime(musicTime);
		}
	}
}
