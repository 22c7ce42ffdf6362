/*
 * Base for fragments that show two titled tabs above a two-page ViewPager. A subclass first calls
 * initViews with its inflated layout, then relateView with the two page views. relateView wires
 * the tab clicks, the adapter and the page-change callbacks, so it needs initViews to have run.
 * Tab clicks, swipes and setSelect all pass through setMainTabSelected, which keeps the
 * underlines, title colours and pager page in step. The inner adapter serves the two stored views
 * through a map of soft references keyed by page index.
 */
package com.fenberen.mengwen.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.mengwen.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public abstract class BaseFragement_TwoTittelBar extends BaseFragment 
implements ViewPager.OnPageChangeListener{

	private View leftView;
	private View rightView;
	/**
	 * Per-page cache read by the adapter. When an entry is missing or its soft reference is
	 * cleared, instantiateItem wraps leftView or rightView again, since those fields still hold
	 * them strongly.
	 */
	private HashMap<Integer, SoftReference<View>> mainViewMaps = new HashMap<Integer, SoftReference<View>>();

	private static final int PAGE_1 = 0;
	private static final int PAGE_2 = 1;
	private ImageView ivtittleUnderline2;
	private RelativeLayout rltittleBtn1;
	private RelativeLayout rltittleBtn2;
	private ImageView ivtittleUnderline1;
	private TextView tvtittleText2;
	private TextView tvtittleText1;
	private ViewPager viewPager;
	
	
	/**
	 * Must run before relateView, setTittleOne, setTittleTwo and setSelect, because they all use
	 * the views found here.
	 */
	protected void initViews(View mainView) {
		tvtittleText1 = (TextView) mainView.findViewById(R.id.tvtittleText1);
		tvtittleText2 = (TextView) mainView.findViewById(R.id.tvtittleText2);
		ivtittleUnderline1 = (ImageView) mainView.findViewById(R.id.ivtittleUnderline1);
		ivtittleUnderline2 = (ImageView) mainView.findViewById(R.id.ivtittleUnderline2);
		rltittleBtn1 = (RelativeLayout) mainView.findViewById(R.id.rltittleBtn1);
		rltittleBtn2 = (RelativeLayout) mainView.findViewById(R.id.rltittleBtn2);
		viewPager = (ViewPager) mainView.findViewById(R.id.main_viewpager);
	}
	
	public void setTittleOne(String tittle){
		tvtittleText1.setText(tittle);
	}
	public void setTittleTwo(String tittle){
		tvtittleText2.setText(tittle);
	}
	
	public void setSelect(int index){
		setMainTabSelected(index);
	}
	/**
	 * view1 becomes page 0 and view2 page 1. Both are kept in fields so the adapter can wrap them
	 * again later.
	 */
	public void relateView(View view1, View view2) {
		leftView = view1;
		rightView = view2;
		rltittleBtn1.setOnClickListener(tabClickListener);
		rltittleBtn2.setOnClickListener(tabClickListener);
		viewPager.setAdapter(new MainViewPagerAdapter());
		viewPager.setOnPageChangeListener(this);
	}

	public View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {

			case R.id.rltittleBtn1:
				setMainTabSelected(PAGE_1);
				break;
			case R.id.rltittleBtn2:
				setMainTabSelected(PAGE_2);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void initTitleBar(TitleBar titlebar) {
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Called after the pager selects a page, so the tab header follows a swipe. Indexes other than
	 * 0 and 1 are ignored.
	 */
	@Override
	public void onPageSelected(int pageIndex) {
		switch (pageIndex) {
		case PAGE_1:
			setMainTabSelected(PAGE_1);
			break;
		case PAGE_2:
			setMainTabSelected(PAGE_2);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置导航选择模块
	 * 
	 * @param pageIndex
	 */
	private void setMainTabSelected(int pageIndex) {

		// Both tabs are cleared first so that only one ends up highlighted. For example, selecting
		// 1 hides underline 1, greys title 1, then shows underline 2 and colours title 2. Any
		// other index leaves both tabs cleared and the pager unchanged.
		ivtittleUnderline1.setVisibility(View.INVISIBLE);
		ivtittleUnderline2.setVisibility(View.INVISIBLE);
		
		tvtittleText1.setTextColor(getResources().getColor(
				R.color.tittle_level2_text_color_normal));
		tvtittleText2.setTextColor(getResources().getColor(
				R.color.tittle_level2_text_color_normal));
	

		switch (pageIndex) {
		case PAGE_1:
			ivtittleUnderline1.setVisibility(View.VISIBLE);
			if (tvtittleText1 != null)
				tvtittleText1.setTextColor(getResources().getColor(
						R.color.player_main_color));
			viewPager.setCurrentItem(PAGE_1, true);

			break;
		case PAGE_2:
			ivtittleUnderline2.setVisibility(View.VISIBLE);
			if (tvtittleText2 != null)
				tvtittleText2.setTextColor(getResources().getColor(
						R.color.player_main_color));
			viewPager.setCurrentItem(PAGE_2, true);
			break;

		
		default:
			break;
		}
	}

	/**
	 * Fixed two-page adapter. Each page object is the View itself, which is why isViewFromObject
	 * compares by identity.
	 */
	class MainViewPagerAdapter extends PagerAdapter {
		public String musickey = "MusicLib";

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			switch (position) {

			case PAGE_1:
				if (mainViewMaps.get(PAGE_1) == null
						|| mainViewMaps.get(PAGE_1).get() == null) {
					mainViewMaps.put(PAGE_1, new SoftReference<View>(leftView));
				}
				break;
			case PAGE_2:
				if (mainViewMaps.get(PAGE_2) == null
						|| mainViewMaps.get(PAGE_2).get() == null) {
					mainViewMaps.put(PAGE_2, new SoftReference<View>(rightView));
				}
				break;

			default:
				break;
			}

			// Positions come from getCount, so they are 0 or 1, and the switch above has filled
			// the map for each. A null view is returned without being added.
			View view = mainViewMaps.get(position).get();
			if (view != null) {
				container.addView(view);
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The map keeps its reference, so the same view is reused when the page is shown
			// again.
			if (object instanceof View) {
				container.removeView((View) object);
			}
		}
	}
}
