/*
 * Horizontal LinearLayout that builds item views from a PlayerAdapter in pages of addViewNum
 * instead of all at once. setAdapter clears the children and posts run, which adds the next page.
 * Further pages follow when the attached CustomHorizonScrollView reports its right border through
 * onRight, at most once per 500 ms. currentCount counts the views built so far and dataCount the
 * items, and each view's click passes its own index to the registered listener.
 */
package com.fenberen.mengwen.ui.my;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.telmerex.imusic.controller.playerpage.PlayerAdapter;
import com.fenberen.mengwen.ui.controls.CustomHorizonScrollView;

/**
 * 主要管理在HorizontalLayout中添加的view的数量，操作
 */
public class HorizontalLayout extends LinearLayout implements CustomHorizonScrollView.OnHorizonScrollViewBorderListener {
	private int addViewNum = 20;
	private PlayerAdapter adapter;
	/**
	 * 要创建多少个view
	 */
	private int dataCount;
	/**
	 * 目前正在使用多少个view
	 */
	private int currentCount;
	private OnHorizontalItemClickListener itemClickListener;
	private int childViewWidth;
	private int childViewHeight;
	private CustomHorizonScrollView parentView;
	private long lastTime;

	public void setOnItemClickListener(OnHorizontalItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@TargetApi(11)
	public HorizontalLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.setOrientation(LinearLayout.HORIZONTAL);
	}

	public HorizontalLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.setOrientation(LinearLayout.HORIZONTAL);
	}

	public HorizontalLayout(Context context) {
		super(context);
		this.setOrientation(LinearLayout.HORIZONTAL);
	}

	public void setAdapter(PlayerAdapter adapter) {
		this.adapter = adapter;
		dataCount = this.adapter.getCount();
		currentCount = 0;
		removeAllViews();
		// 通过post执行run来添加view
		this.post(run);
	}

	public PlayerAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Adds a full page while more than one page remains, otherwise the remainder. Example: with 45
	 * items, three runs add 20, 20 and 5 views, and any later run adds none.
	 */
	Runnable run = new Runnable() {
		@Override
		public void run() {
			if (currentCount + addViewNum < dataCount) {
				createAndAddViews(addViewNum);
			} else {
				createAndAddViews(dataCount - currentCount);
			}
		}
	};

	public Runnable getRun() {
		return run;
	}

	public void setHorizonScrollView(CustomHorizonScrollView parentView) {
		this.parentView = parentView;
		this.parentView.setOnBorderListener(this);
	}

	/**
	 * Removes the view at startIndex and all views after it, then drops that item from the adapter
	 * data and from the download info when present. It rebuilds from startIndex with a posted run
	 * and scrolls to startIndex times the removed view's width. The width is read before removal,
	 * and the scroll position assumes all items share that width.
	 */
	public void deleteSingleView(int startIndex) {
		if (startIndex < getChildCount()) {
			childViewWidth = getChildAt(startIndex).getWidth();
			removeViews(startIndex, currentCount - startIndex);
			adapter.getDataList().remove(startIndex);
			if (adapter.getDownloadInfos() != null)
				adapter.getDownloadInfos().remove(startIndex);
			currentCount = startIndex;
			dataCount--;
			post(run);
			if (parentView != null)
				parentView.scrollTo(currentCount * childViewWidth, childViewHeight);
		}

	}

	/**
	 * 主要添加一页的视图
	 * 
	 * @param count
	 *            添加视图数量
	 */
	public void createAndAddViews(int count) {
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				View itemView = adapter.getView(currentCount, null, null);
				// Captures the index now; currentCount keeps changing, so the listener reports the
				// position this view was built for.
				final int finalI = currentCount;
				itemView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (itemClickListener != null)
							itemClickListener.onItemClickListener(finalI);

					}
				});
				addView(itemView);
				currentCount++;
			}
		}

	}

	/**
	 * 在HorizontalScrollView向右滑动回调此方法
	 */
	@Override
	public void onRight() {
		// Adds at most one page per 500 ms however many border callbacks arrive; the first call
		// always passes because lastTime starts at 0.
		if (System.currentTimeMillis() - lastTime > 500) {
			post(run);
			lastTime = System.currentTimeMillis();
		}
	}

	/**
	 * 在HorizontalScrollView向左滑动回调此方法
	 */
	@Override
	public void onLeft() {

	}

	public interface OnHorizontalItemClickListener {
		void onItemClickListener(int position);
	}

}
