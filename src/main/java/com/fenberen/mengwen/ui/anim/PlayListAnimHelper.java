package com.fenberen.mengwen.ui.anim;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 歌曲加入播放列表时，图标从点击处飞到标题栏的播放按钮
 */
public class PlayListAnimHelper {

	/** 标题栏播放按钮在屏幕上的位置，由TitleBarImpl记录 */
	public static int[] iconXY;

	private static PlayListAnimHelper instance;

	public static synchronized PlayListAnimHelper getInstance() {
		if (instance == null) {
			instance = new PlayListAnimHelper();
		}
		return instance;
	}

	public void setAnim(Activity activity, final ImageView animView, int[] startXY) {
		if (iconXY == null || startXY == null) {
			return;
		}
		final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		final FrameLayout animLayer = new FrameLayout(activity);
		decor.addView(animLayer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = startXY[0];
		lp.topMargin = startXY[1];
		animLayer.addView(animView, lp);

		// 水平匀速、竖直加速，形成抛物线
		TranslateAnimation moveX = new TranslateAnimation(0, iconXY[0] - startXY[0], 0, 0);
		moveX.setInterpolator(new LinearInterpolator());
		TranslateAnimation moveY = new TranslateAnimation(0, 0, 0, iconXY[1] - startXY[1]);
		moveY.setInterpolator(new AccelerateInterpolator());
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(moveX);
		set.addAnimation(moveY);
		set.setDuration(600);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animView.setVisibility(View.GONE);
				decor.post(new Runnable() {
					@Override
					public void run() {
						decor.removeView(animLayer);
					}
				});
			}
		});
		animView.startAnimation(set);
	}
}
