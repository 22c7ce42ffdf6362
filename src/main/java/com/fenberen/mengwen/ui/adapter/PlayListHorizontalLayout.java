/*
 * Lays out adapter rows side by side and builds them in batches of addViewNum instead of all at
 * once. setAdapter clears the children, resets currentCount and posts run, which adds the next
 * batch. When the attached CustomHorizonScrollView reports its right border, onRight posts run
 * again, at most once every 500 ms. Each created row gets click and touch listeners that pass its
 * position and view on to the registered callbacks.
 */
package com.fenberen.mengwen.ui.adapter;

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
 *
 * 横向列表,分批创建并添加列表项,滑到右边界时继续加载下一批.
 *
 */
public class PlayListHorizontalLayout extends LinearLayout implements CustomHorizonScrollView.OnHorizonScrollViewBorderListener{

    public PlayListHorizontalLayout(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PlayListHorizontalLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public PlayListHorizontalLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public interface OnHorizontalItemClickListener{
        void onItemClickListener(int position,View view,CustomHorizonScrollView parentView);
    }

    public interface OnHorizontalTouchListener{
        boolean onTouch(View view, MotionEvent ev);
    }
    private PlayListAdapter adapter;
    private int dataCount;
    private int currentCount;

    private OnHorizontalItemClickListener itemClickListener;
    private OnHorizontalTouchListener onTouchListener;

    public void setOnItemClickListener(OnHorizontalItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }
    public void setOnHorizontalTouchListener(OnHorizontalTouchListener onTouchListener){
    	this.onTouchListener = onTouchListener;
    }

    /**
     * Resets the batch counter and clears the children. The first batch is built on the next pass
     * of the message queue, not during this call.
     */
    public void setAdapter(PlayListAdapter adapter){
        this.adapter = adapter;
        dataCount = this.adapter.getCount();
        removeAllViews();
        currentCount = 0;
        post(run);

    }

    private TextView progressView;
    public void setProgressView(TextView progressView){
        this.progressView = progressView;

    }

    /**
     * Registers this layout as the border listener. Without this call onRight never fires and only
     * the first batch is shown.
     */
    public void setHorizonScrollView(CustomHorizonScrollView parentView){
        this.parentView = parentView;
        this.parentView.setOnBorderListener(this);
    }

    private CustomHorizonScrollView parentView;

    Runnable run = new Runnable(){
        @Override
        public void run() {
            // With dataCount 75, the runs add 30, then 30, then 15. After that the count is 0 and
            // createAndAddViews does nothing.
            if((currentCount + addViewNum)<dataCount){
                createAndAddViews(addViewNum);
            }else{
                createAndAddViews(dataCount - currentCount);
            }

        }
    };

    private void createAndAddViews(int count){
        if(count>0){
            for(int i=0;i<count;i++){
                // Passing a null convertView makes the adapter inflate a new row every time, so
                // each child is its own view.
                View itemView = adapter.getView(currentCount, null, null);
                // Captures this row's position before currentCount is incremented, so the click
                // reports the right index.
                final int finalI = currentCount;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(itemClickListener!=null){
                            itemClickListener.onItemClickListener(finalI,view,parentView);
                        }
                    }
                });
                itemView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if(onTouchListener!=null){
                            onTouchListener.onTouch(itemView, motionEvent);
                        }
                        // Returning false leaves the event unconsumed, so the click listener still
                        // receives taps.
                        return false;
                    }
                });
                addView(itemView);
                currentCount++;
            }
        }
    }

    private long lastTime;

    @Override
    public void onRight() {
        // Border callbacks within 500 ms of the last accepted one are ignored, so a single fling
        // does not queue several batches.
        if(System.currentTimeMillis() -  lastTime>500){
            post(run);
            lastTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onLeft() {

    }

    /**
     * Number of rows added per batch.
     */
    private int addViewNum = 30;
   /**
    * Builds every row in its background step and adds each one to the layout in onProgressUpdate,
    * showing the index in progressView. The layout and progressView are updated when it finishes.
    */
   class AddViewsTask extends AsyncTask<Integer,Integer,String>{
        ArrayList<View> viewList = new ArrayList<View>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Integer... integers) {
            int count = adapter.getCount();
            for(int i=0;i<count;i++){
                View itemView = adapter.getView(i,null, null);
                viewList.add(i, itemView);
                publishProgress(i);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if(progressView!=null){
                progressView.setText(""+values[0]);
            }
            addView(viewList.get(values[0]));

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(progressView!=null){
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
