/*
 * Lays out an adapter's item views in a horizontal row, adding them in batches of up to 30 rather
 * than all at once. setAdapter clears the row and posts the batch runnable. setHorizonScrollView
 * registers this layout for the parent scroll view's border events. Each onRight event then posts
 * another batch, at most once per 500 ms. currentCount is the shared cursor into the adapter: each
 * batch builds views from that position on and advances it, and each view's click listener reports
 * the position it was built for.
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

public class SingerListHorizontalLayout extends LinearLayout implements CustomHorizonScrollView.OnHorizonScrollViewBorderListener {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SingerListHorizontalLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Set after the super call, so the row is horizontal whatever orientation the XML
        // attributes give.
        setOrientation(LinearLayout.HORIZONTAL);
    }
    public SingerListHorizontalLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setOrientation(LinearLayout.HORIZONTAL);
    }
    public SingerListHorizontalLayout(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
    }
    private SingerListAdapter adapter;
    private TextView progressView;
    private CustomHorizonScrollView parentView;
    private OnHorizontalItemClickListener itemClickListener;
    private AdapterView.OnItemClickListener mOnItemClicked;
    public interface OnHorizontalItemClickListener {
        void onItemClickListener(int position);
    }

    public void setOnItemClickListener(OnHorizontalItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }


    /**
     * getCount is called at once, so the adapter must not be null. The cursor is reset and old
     * views removed before the first batch is posted, so the new batches start at position 0 in an
     * empty row.
     */
    public void setAdapter(SingerListAdapter adapter) {
        this.adapter = adapter;
        dataCount = this.adapter.getCount();
        currentCount = 0;
        removeAllViews();
        post(run);
    }
    public void setProgressView(TextView progressView) {
        this.progressView = progressView;
    }
    /**
     * Registering as the border listener is what lets reaching the right edge call onRight and
     * load more items.
     */
    public void setHorizonScrollView(CustomHorizonScrollView parentView) {
        this.parentView = parentView;
        this.parentView.setOnBorderListener(this);
    }
    private int dataCount;
    private int currentCount;
    /**
     * With 75 items, successive batches add 30, 30, then 15; any later run adds nothing.
     */
    private int addViewNum = 30;
    // Adds the next batch of item views, or the remaining ones if fewer are left
    Runnable run = new Runnable() {
        @Override
        public void run() {
            // Once every item is added, the else branch passes zero and createAndAddViews creates
            // nothing.
            if (currentCount + addViewNum < dataCount) {
                createAndAddViews(addViewNum);
            } else {
                createAndAddViews(dataCount - currentCount);
            }
        }
    };
    private void createAndAddViews(int num) {
        if(num > 0) {
            for (int i = 0; i < num; i++) {
                // No convertView or parent is offered to the adapter, so this loop never asks it
                // to reuse a view.
                View view = adapter.getView(currentCount, null, null);
                // The position is copied into a final local because currentCount keeps advancing,
                // and each listener must report the position its view was built for.
                final int finalI = currentCount;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(itemClickListener != null) {
                            itemClickListener.onItemClickListener(finalI);
                        }
                    }
                });
                addView(view);
                ++currentCount;
            }
        }
        Log.i("123aaa", "currentCount:" + currentCount);
    }

    @Override
    public void onLeft() {
    }

    private long lastTime;
    @Override
    public void onRight() {
        // Accepted edge events are at least 500 ms apart; rapid repeats within that window add no
        // extra batch.
        if(System.currentTimeMillis() - lastTime > 500) {
            post(run);
            lastTime = System.currentTimeMillis();
        }
    }

    /**
     * Builds every adapter view in doInBackground, keeping each in viewList. It then adds them one
     * by one in onProgressUpdate, showing the index in progressView. At the end it hides
     * progressView and shows this layout.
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
                // Storing the views by index lets onProgressUpdate, which runs on the UI thread,
                // add the view matching each published position.
                viewList.add(i, view);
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            setVisibility(View.VISIBLE);
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
