/*
 * Lays out item views from a MusicLibraryListAdapter side by side in a horizontal LinearLayout,
 * added in batches of at most 30. setAdapter takes a snapshot of the item count, clears the
 * children and posts the first batch. setHorizonScrollView makes this layout the border listener,
 * so that reaching the right edge posts the next batch, at most once per 500 ms. Every added view
 * reports its adapter position through the item-click listener. The inner AsyncTask instead adds
 * all items one by one and shows progress in an optional TextView.
 */
package com.fenberen.mengwen.ui.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberen.mengwen.ui.controls.CustomHorizonScrollView;

import java.util.ArrayList;

public class SearchHistoryListHorizontalLayout extends LinearLayout implements CustomHorizonScrollView.OnHorizonScrollViewBorderListener{

	/**
	 * Item count captured in setAdapter; later changes to the adapter are not seen until
	 * setAdapter is called again.
	 */
	private int dataCount;
	/**
	 * Number of children added so far, which is also the adapter position of the next view to
	 * build.
	 */
	private int currentCount;
	private int addViewNum = 30;
	/**
	 * Time of the last accepted right-edge event; it starts at 0, so the first event always passes
	 * the 500 ms check.
	 */
	private long lastTime;
	private CustomHorizonScrollView parentView;
	private MusicLibraryListAdapter adapter;
	private TextView progressView;
	private OnHorizontalItemClickListener itemClickListener;
	public SearchHistoryListHorizontalLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public SearchHistoryListHorizontalLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(HORIZONTAL);
	}

	public SearchHistoryListHorizontalLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		setOrientation(HORIZONTAL);
	}
	
	public void setOnItemClickListener(OnHorizontalItemClickListener itemClickListener){
		this.itemClickListener = itemClickListener;
	}
	
	public interface OnHorizontalItemClickListener{
		public void onItemClickListener(int position);
	}
	
	public void setAdapter(MusicLibraryListAdapter adapter){
		this.adapter = adapter;
		dataCount = this.adapter.getCount();
		currentCount = 0;
		this.removeAllViews();
		// Posting defers the first batch until the UI thread's current work is done, rather than
		// building views inside setAdapter.
		this.post(run);
	}
	
	public void setProgressView(TextView progressView) {
		this.progressView = progressView;
	}
	
	public void setHorizonScrollView(CustomHorizonScrollView view) {
		parentView = view;
		parentView.setOnBorderListener(this);
	}
	
	// Adds the next batch of item views, at most addViewNum at a time
	Runnable run = new Runnable() {
		@Override
		public void run() {
			// Picks the batch size. With 70 items the runs add 30, 30, then 70 - 60 = 10; any
			// later run gets a count of 0 and adds nothing.
			if (currentCount + addViewNum < dataCount)
				createAndAddViews(addViewNum);
				
			else
				createAndAddViews(dataCount - currentCount);
		
		}
	};
	
	private void createAndAddViews(int count) {
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				// Copies the position because currentCount keeps rising; the click callback must
				// report the index this view was built for.
				final int finalI = currentCount;
				// Passing a null convertView and parent makes the adapter build a fresh view for
				// every item.
				View view = adapter.getView(currentCount, null, null);
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(itemClickListener != null){
							itemClickListener.onItemClickListener(finalI);
						}
					}
				});
				this.addView(view);
				currentCount++;
			}
		}
		Log.i("123aaa", "currentCount:"+currentCount);
	}
	
	@Override
	public void onRight() {
		// Scroll border events can fire repeatedly; the 500 ms gap allows at most one new batch
		// per interval.
		if (System.currentTimeMillis() - lastTime > 500) {
			this.post(run);
			lastTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onLeft() {
	}
	
	/**
	 * AsynTask 逐步加载横向组件
	 * 
	 */
	class AddViewsTask extends AsyncTask<Integer, Integer, String> {
		ArrayList<View> viewList = new ArrayList<View>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Builds every item on the worker thread and publishes each index, so the views are
			// attached later on the UI thread in index order.
			int dataCount = adapter.getCount();
			for (int i = 0; i < dataCount; i++) {
				View view = adapter.getView(i, null, null);
				viewList.add(i, view);
				this.publishProgress(i);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);	
			if(progressView != null)
				progressView.setText("" + values[0]);
			// Runs on the UI thread, adding the view built for the published index and showing
			// that index as progress text.
			addView(viewList.get(values[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(progressView != null)
				progressView.setVisibility(View.GONE);
			// Once every item is attached, hides the progress text and makes this layout visible.
			setVisibility(View.VISIBLE);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
	}

}
