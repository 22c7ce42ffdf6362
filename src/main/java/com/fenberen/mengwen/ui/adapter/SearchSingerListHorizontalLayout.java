/*
 * Places singer views from a SearchSingerListAdapter side by side in a horizontal LinearLayout.
 * Views are added on the UI thread in batches of up to 30. setAdapter records the item count,
 * removes old children and posts the first batch. Once setHorizonScrollView has registered this
 * layout as the border listener, each accepted right-edge event posts another batch. Every view
 * forwards its adapter position to the registered item-click listener. An inner AsyncTask offers
 * another way to fill the layout, one item at a time with a progress counter.
 */
package com.fenberen.mengwen.ui.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberen.mengwen.ui.controls.CustomHorizonScrollView;

import java.util.ArrayList;

public class SearchSingerListHorizontalLayout extends LinearLayout implements CustomHorizonScrollView.OnHorizonScrollViewBorderListener{

	/**
	 * Adapter count read in setAdapter; the batching logic relies on this value, not on the
	 * adapter's live count.
	 */
	private int dataCount;
	/**
	 * Children added so far; it also serves as the next adapter position, so it must only increase
	 * as views are appended.
	 */
	private int currentCount;
	private int addViewNum = 30;
	/**
	 * Timestamp of the last right-edge event that posted a batch; its starting value of 0 lets the
	 * first event through.
	 */
	private long lastTime;
	private CustomHorizonScrollView parentView;
	private SearchSingerListAdapter adapter;
	private TextView progressView;
	private AdapterView.OnItemClickListener mOnItemClicked;
	private OnHorizontalItemClickListener itemClickListener;
	public SearchSingerListHorizontalLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public SearchSingerListHorizontalLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(HORIZONTAL);
	}

	public SearchSingerListHorizontalLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		setOrientation(HORIZONTAL);
	}
	
	public void setOnItemClickListener(OnHorizontalItemClickListener itemClickListener){
		this.itemClickListener = itemClickListener;
	}
	
	public interface OnHorizontalItemClickListener{
		public void onItemClickListener(int position);
	}
	
	public void setAdapter(SearchSingerListAdapter adapter){
		this.adapter = adapter;
		dataCount = this.adapter.getCount();
		currentCount = 0;
		this.removeAllViews();
		// Resets the counter before clearing and posting, so the first batch starts again at
		// position 0.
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
			// With 45 items, the first run adds 30 and the second adds 45 - 30 = 15. From then on,
			// the count is 0 and the loop is skipped.
			if (currentCount + addViewNum < dataCount)
				createAndAddViews(addViewNum);
				
			else
				createAndAddViews(dataCount - currentCount);
		
		}
	};
	
	private void createAndAddViews(int count) {
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				// Holds the position of the view being built, since currentCount has moved on by
				// the time the view is clicked.
				final int finalI = currentCount;
				// A null convertView and parent make the adapter inflate a new view for each
				// singer.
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
		// Discards edge events that arrive within 500 ms of the last accepted one, so one scroll
		// to the edge does not queue several batches.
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
			// Creates the views on the worker thread, storing each at its own index before
			// publishing that index.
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
			// Runs on the UI thread; the view at the published index is already in the list
			// because it was stored before publishProgress was called.
			addView(viewList.get(values[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(progressView != null)
				progressView.setVisibility(View.GONE);
			// Once all items are attached, the progress text is hidden and the layout is shown.
			setVisibility(View.VISIBLE);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
	}

}
