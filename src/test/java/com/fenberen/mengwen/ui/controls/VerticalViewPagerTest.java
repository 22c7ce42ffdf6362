/*
 * Builds a VerticalViewPager on a plain Activity with four TextView pages. It first pages to item
 * 2 with setCurrentItem, then drags up to item 3. The adapter attaches and detaches the views held
 * in pages, and the listener records each selected position in selected. settle advances time and
 * lays the pager out at 300 by 400, so scroll offsets and attached pages can be checked against
 * the page height.
 */
package com.fenberen.mengwen.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The plain Application replaces the app's own, so none of the app's startup code runs for this
 * view test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VerticalViewPagerTest {

	/**
	 * Positions from onPageSelected, in the order they were reported.
	 */
	private final List<Integer> selected = new ArrayList<Integer>();
	private final TextView[] pages = new TextView[4];

	@Test
	public void pagesToAnItemAndFollowsAVerticalSwipe() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VerticalViewPager pager = new VerticalViewPager(activity, null);
		for (int i = 0; i < pages.length; i++) {
			pages[i] = new TextView(activity);
			pages[i].setText("page" + i);
		}
		pager.setAdapter(new VerticalPagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The page view itself is the key object, so isViewFromObject compares by
				// identity.
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				selected.add(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		layout(pager);
		// At item 0 only the neighbouring page 1 is attached; page 2 is not.
		assertTrue(pages[1].getParent() == pager);
		assertFalse(pages[2].getParent() == pager);

		pager.setCurrentItem(2, true);
		settle(pager);

		assertEquals(2, pager.getCurrentItem());
		// One page is 400 px tall, so item 2 sits at 2 × 400 = 800.
		assertEquals(800, pager.getScrollY());
		assertEquals(800, pages[2].getTop());
		assertTrue(pages[3].getParent() == pager);
		// Around item 2, pages 1 to 3 are attached and page 0 has been removed.
		assertFalse(pages[0].getParent() == pager);

		// 向上拖过半页，松手后翻到下一页
		long t = SystemClock.uptimeMillis();
		// Starting at y 350, ten moves of 25 px every 100 ms end at y 100: 250 px up, more than
		// the 200 px that is half of a page.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 350, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 150, 350 - i * 25, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 150, 100, 0));
		settle(pager);

		assertEquals(3, pager.getCurrentItem());
		// Item 3 sits at 3 × 400 = 1200; selected holds 2 from the first paging, then 3.
		assertEquals(1200, pager.getScrollY());
		assertEquals(2, (int) selected.get(0));
		assertEquals(3, (int) selected.get(1));
	}

	/**
	 * idleFor moves the looper clock on by one second so the scroll can reach its end.
	 * computeScroll is called by hand because no drawing pass runs here, and the layout afterwards
	 * applies the new set of attached pages.
	 */
	private void settle(VerticalViewPager pager) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
		pager.computeScroll();
		layout(pager);
	}

	/**
	 * Exact specs fix the pager at 300 by 400, which gives the 400 px page height the offsets
	 * above rely on.
	 */
	private void layout(VerticalViewPager pager) {
		pager.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 300, 400);
	}
}
