/*
 * Touch listener that tells the PlayerActivity the lyrics are being dragged once a vertical move
 * goes past the system touch slop.
 */
package com.telmerex.imusic.controller.playerpage.lrc;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.fenberen.mengwen.ui.player.PlayerActivity;

/**
 * 歌词页手势：上下拖动歌词时暂停歌词随播放滚动
 */
public class LyricGesture implements View.OnTouchListener {
	private PlayerActivity playerActivity;
	private int touchSlop;
	private float downY;

	public LyricGesture(PlayerActivity activity) {
		playerActivity = activity;
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Distance is measured from the last ACTION_DOWN, so movements within the slop leave
			// the flag unchanged.
			if (Math.abs(event.getY() - downY) > touchSlop) {
				playerActivity.setLrcMoving(true);
			}
			break;
		default:
			break;
		}
		// Returning true consumes every event, so the view's own touch handling does not run.
		return true;
	}
}
