package com.fenberen.mengwen.util;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Unfolds a row's action panel downwards from its top edge, and folds it back.
 */
public class AnimaUtil {

	private static AnimaUtil instance;

	public static synchronized AnimaUtil getInstance() {
		if (instance == null) {
			instance = new AnimaUtil();
		}
		return instance;
	}

	public Animation getForgShown() {
		return fold(0f, 1f);
	}

	public Animation getForgHidden() {
		return fold(1f, 0f);
	}

	private Animation fold(float fromY, float toY) {
		Animation animation = new ScaleAnimation(1f, 1f, fromY, toY, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(200);
		return animation;
	}
}
