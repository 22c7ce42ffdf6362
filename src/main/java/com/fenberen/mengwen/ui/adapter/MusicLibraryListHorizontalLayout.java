/*
 * Shows every item of a MusicLibraryListAdapter in one horizontal LinearLayout, without recycling
 * views. setAdapter resets the row and posts the Runnable run. Each run asks the adapter for up to
 * addViewNum new views and appends them, advancing currentCount. The next batch is posted only
 * when the CustomHorizonScrollView given to setHorizonScrollView reports its right border through
 * onRight. Each item forwards clicks, with its index, to the item click listener and forwards
 * touches to the touch listener. AddViewsTask builds all views off the UI thread and adds them one
 * at a time from progress updates.
 */
package com.fenberen.mengwen.ui.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberen.mengwen.ui.controls.CustomHorizonScrollView;

import java.util.ArrayList;

/**
 * Horizontal row that adds the adapter's item views in batches, loading the next batch when the
 * enclosing scroll view reaches its right border.
 * */
public class MusicLibraryListHorizontalLayout extends LinearLayout implements CustomHorizonScrollView.OnHorizonScrollViewBorderListener {

	/**
	 * Batch size: number of views added per run.
	 */
	private int addViewNum = 30;
	private MusicLibraryListAdapter adapter;
	private OnHorizontalItemClickListener itemClickListener;
	private Context mContext;
	/**
	 * Item count read once in setAdapter. Later changes to the adapter's data are not seen.
	 */
	private int dataCount;
	/**
	 * Views added so far, which is also the adapter position of the next view.
	 */
	private int currentCount;
	private TextView progressView;
	private OnHorizontalTouchListener onTouchListener;
	private CustomHorizonScrollView parentView;
	private long lastTime;

	public MusicLibraryListHorizontalLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public MusicLibraryListHorizontalLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(HORIZONTAL);
	}

	public void setAdapter(Context context, MusicLibraryListAdapter adapter) {
		this.mContext = context;
		this.adapter = adapter;
		// Resets the counters and clears the children before posting the first batch to the view's
		// message queue.
		dataCount = this.adapter.getCount();
		currentCount = 0;
		removeAllViews();
		post(run);
	}

	public MusicLibraryListHorizontalLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		setOrientation(HORIZONTAL);
	}

	Runnable run = new Runnable() {

		@Override
		public void run() {
			// Example: with 75 items the runs add 30, 30, then 15. After that, further runs add 0
			// views.
			if (currentCount + addViewNum < dataCount) {
				createAndAddViews(addViewNum);
			} else {
				createAndAddViews(dataCount - currentCount);
			}

		}
	};

	public void setOnItemClickListener(OnHorizontalItemClickListener itemListener) {
		this.itemClickListener = itemListener;
	}

	public void setOnHorizontalTouchListener(OnHorizontalTouchListener onTouchListener) {
		this.onTouchListener = onTouchListener;
	}

	public void setProgressView(TextView progress) {
		this.progressView = progress;
	}

	@SuppressLint("NewApi")
	public void setHorizonScrollView(CustomHorizonScrollView parentView) {
		this.parentView = parentView;
		this.parentView.setOnBorderListener(this);
	}

	private void createAndAddViews(int count) {
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				// Copies the index, because currentCount keeps changing after the listener is
				// created.
				final int finalI = currentCount;
				// Asks for a new view with no convertView, so every item keeps its own view.
				final View itemView = adapter.getView(currentCount, null, null);

				itemView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (itemClickListener != null) {
							itemClickListener.onItemClickListener(finalI, v, parentView);
						}
					}
				});

				itemView.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						if (onTouchListener != null) {
							onTouchListener.onTouch(itemView, arg1);
						}
						// Returning false leaves the event unconsumed, so the click listener still
						// fires.
						return false;
					}
				});

				this.addView(itemView);
				currentCount++;
			}
		}
	}

	@Override
	public void onRight() {
		// throttle: load at most one batch per 500 ms
		if (System.currentTimeMillis() - lastTime > 500) {
		post(run);
		lastTime = System.currentTimeMillis();
		}

	}

	@Override
	public void onLeft() {
	}

	public interface OnHorizontalItemClickListener {
		public void onItemClickListener(int position, View view, CustomHorizonScrollView parentView);
	}

	public interface OnHorizontalTouchListener {
		public boolean onTouch(View view, MotionEvent event);
	}

	/**
	 * doInBackground builds a view for every adapter item and publishes each index.
	 * onProgressUpdate then adds that view on the UI thread and shows the index in progressView.
	 * onPostExecute hides the progress text and makes the row visible.
	 */
	class AddViewsTask extends AsyncTask<Integer, Integer, String> {
		ArrayList<View> viewList = new ArrayList<View>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... arg0) {
			int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				View itemView = adapter.getView(i, null, null);
				// Storing at index i keeps list positions equal to adapter positions, so
				// onProgressUpdate can look views up by the published index.
				viewList.add(i, itemView);

				publishProgress(i);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (progressView != null) {
				progressView.setText("" + values[0]);
			}
			addView(viewList.get(values[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressView != null) {
				progressView.setVisibility(GONE);
			}
			setVisibility(VISIBLE);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}
}
