/*
 * Pager adapter with exactly one page: an ImageView showing the default album drawable, which
 * CENTER_INSIDE scales down to fit but never enlarges.
 */
package com.fenberen.mengwen.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenberen.mengwen.R;

/**
 * 歌单封面加载前的默认页：一张默认封面
 */
public class PlayListDefaultAdapter extends PagerAdapter {
	private Activity mContext;

	public PlayListDefaultAdapter(Activity context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// There is only one page, so instantiateItem ignores position.
		return 1;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// The page object returned by instantiateItem is the view itself, so identity comparison
		// is enough.
		return view == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = new ImageView(mContext);
		view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		view.setImageResource(R.drawable.default_album_ic);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view that instantiateItem added.
		container.removeView((View) object);
	}
}
