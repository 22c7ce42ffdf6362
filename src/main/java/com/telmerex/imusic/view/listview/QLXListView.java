/*
 * Adds a pull-down header and a load-more footer to a ListView. onTouchEvent grows the header with
 * the finger at the top of the list and, on release, starts a refresh or collapses it; the footer
 * loads when tapped or when scrolling stops at the end. stopRefresh and stopLoadMore must follow
 * the listener's work to clear the busy flags.
 */
package com.telmerex.imusic.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView
 */
public class QLXListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Finger travel is divided by this, so a 90 px pull grows the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	private TextView mHeaderView;
	private LinearLayout mFooterLayout;
	private TextView mFooterView;
	/**
	 * Header height needed to trigger a refresh, and the footer's height: 60 dp in pixels.
	 */
	private int mRefreshHeight;
	/**
	 * -1 means no previous Y is known; the next event then becomes the reference.
	 */
	private float mLastY = -1;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private String mFooterHint = "查看更多";

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public QLXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);
		mFooterLayout = new LinearLayout(context);
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setVisibility(View.GONE);
		mFooterLayout.addView(mFooterView, LinearLayout.LayoutParams.MATCH_PARENT, mRefreshHeight);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterLayout, null, false);
		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	/** @param enable 是否可以加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Changing the setting also clears any pending load, so the footer shows its hint again.
		mPullLoading = false;
		mFooterView.setText(mFooterHint);
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** @param enablePullRefresh 是否可以下拉刷新 */
	public void setPullLoadEnable(boolean enable, boolean enablePullRefresh) {
		mEnablePullRefresh = enablePullRefresh;
		setPullLoadEnable(enable);
	}

	/** @param footerHint 加载更多的提示文字，null用默认 */
	public void setPullLoadEnable(boolean enable, String footerHint, boolean enablePullRefresh) {
		if (footerHint != null) {
			mFooterHint = footerHint;
		}
		setPullLoadEnable(enable, enablePullRefresh);
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setText(mFooterHint);
		}
	}

	private void startLoadMore() {
		// Ignored while disabled, already loading or refreshing, so repeated taps or scroll stops
		// call onLoadMore once.
		if (mEnablePullLoad && !mPullLoading && !mPullRefreshing) {
			mPullLoading = true;
			mFooterView.setText("正在加载...");
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	private void setHeaderHeight(int height) {
		mHeaderView.getLayoutParams().height = Math.max(0, height);
		mHeaderView.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		// A second finger resets the reference so the header does not jump by the distance between
		// fingers.
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			mLastY = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeaderView.getLayoutParams().height;
			// Pull applies only at the top of the list and when pulling down or the header is
			// already open, so pushing up shrinks it back toward 0.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (height > 0 || deltaY > 0)) {
				setHeaderHeight(height + (int) (deltaY / OFFSET_RADIO));
				mHeaderView.setText(height + deltaY / OFFSET_RADIO > mRefreshHeight ? "松开刷新" : "下拉刷新");
				setSelection(0);
				return true;
			}
			break;
		// Any other action, including UP and CANCEL, ends the pull: past mRefreshHeight the header
		// locks at that height and a refresh starts, otherwise it collapses.
		default:
			mLastY = -1;
			if (!mPullRefreshing && mHeaderView.getLayoutParams().height > 0) {
				if (mEnablePullRefresh && mHeaderView.getLayoutParams().height > mRefreshHeight) {
					mPullRefreshing = true;
					mHeaderView.setText("正在刷新...");
					setHeaderHeight(mRefreshHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer rows, so this fires when the footer row is
		// visible as scrolling stops.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
