/*
 * Lays out the album adapter's item views side by side in a horizontal LinearLayout, adding them
 * in batches of up to addViewNum rather than all at once. setAdapter clears old children and posts
 * the first batch; when the attached CustomHorizonScrollView reports its right border, onRight
 * posts another batch, at most once per 500 ms. Each added view gets a click listener that reports
 * its adapter position to the registered item listener. currentCount and dataCount, shared by
 * these paths, track how many views are in place out of the adapter's total.
 */
package com.fenberen.mengwen.ui.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberen.mengwen.ui.controls.CustomHorizonScrollView;

import java.util.ArrayList;

public class AlbumListHorizontalLayout extends LinearLayout implements CustomHorizonScrollView.OnHorizonScrollViewBorderListener {

    public interface OnHorizontalItemClickListener {

        void onItemClickListener(int position);
    }

    private OnHorizontalItemClickListener itemClickListener;

    public void setOnItemClickListener(OnHorizontalItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private AlbumListAdapter adapter;

    /**
     * Adapter count taken once in setAdapter; later changes to the adapter's data are not seen
     * until setAdapter is called again.
     */
    private int dataCount;
    /**
     * Number of item views added so far, which is also the adapter position of the next one.
     */
    private int currentCount;
    private int addViewNum = 30;

    private TextView progressView;

    /**
     * Must be called before any right-border event, since run uses adapter; the first batch is
     * posted, so it is added on a later pass of the UI thread's message queue.
     */
    public void setAdapter(AlbumListAdapter adapter) {
        this.adapter = adapter;
        dataCount = this.adapter.getCount();
        removeAllViews();
        currentCount = 0;
        post(run);
    }

    public AlbumListHorizontalLayout(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    @TargetApi(11)
    public AlbumListHorizontalLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public AlbumListHorizontalLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setProgressView(TextView progress) {
        progressView = progress;
    }

    private CustomHorizonScrollView parentView;

    /**
     * Makes this layout the scroll view's border listener, which is how onRight gets called to
     * load more items.
     */
    public void setHorizonScrollView(CustomHorizonScrollView parentView) {
        this.parentView = parentView;
        this.parentView.setOnBorderListener(this);
    }

    private void createAndAddViews(int num) {
        if (num > 0) {
            for (int i = 0; i < num; i++) {
                // Passing null for convertView and parent makes the adapter inflate a fresh view
                // for each position.
                View view = adapter.getView(currentCount, null, null);
                // adapter position of this item, not its index within the batch
                final int finalI = currentCount;
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClickListener(finalI);
                        }
                    }
                });
                addView(view);
                currentCount++;
            }
        }
    }

    // Adds the next batch of at most addViewNum item views
    Runnable run = new Runnable() {

        @Override
        public void run() {
            // With 70 items: the first run adds 30, the second 30 more since 60 < 70, the third
            // takes the remaining 10; after that num is 0 and nothing is added.
            if ((currentCount + addViewNum) < dataCount) {
                createAndAddViews(addViewNum);
            } else {
                createAndAddViews(dataCount - currentCount);
            }
        }
    };

    @Override
    public void onLeft() {
    }

    private long lastTime;

    @Override
    public void onRight() {
        // lastTime starts at 0, so the first right-border event passes; any event within 500 ms of
        // the last accepted one is dropped.
        if ((System.currentTimeMillis() - lastTime) > 500) {
            post(run);
            lastTime = System.currentTimeMillis();
        }
    }

    /**
     * Builds every adapter view in doInBackground and passes each index to the UI thread through
     * publishProgress, where the view is added and the index shown in progressView; when done,
     * progressView is hidden and this layout made visible.
     */
    class AddViewsTask extends AsyncTask<Integer, Integer, String> {
        ArrayList<View> viewList = new ArrayList<View>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                View view = adapter.getView(i, null, null);
                // The list index equals the adapter position, which onProgressUpdate relies on to
                // find the view for each published index.
                viewList.add(i, view);
                publishProgress(i);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (progressView != null)
                progressView.setText("" + values[0]);
            addView(viewList.get(values[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressView != null)
                progressView.setVisibility(View.GONE);
            AlbumListHorizontalLayout.this.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
