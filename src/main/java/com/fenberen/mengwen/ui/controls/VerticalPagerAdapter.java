package com.fenberen.mengwen.ui.controls;

import android.view.View;
import android.view.ViewGroup;

/**
 * VerticalViewPager的数据源：页面由instantiateItem加入容器，destroyItem移出
 */
public abstract class VerticalPagerAdapter {

	public abstract int getCount();

	public abstract boolean isViewFromObject(View view, Object object);

	public abstract Object instantiateItem(ViewGroup container, int position);

	public abstract void destroyItem(ViewGroup container, int position, Object object);
}
