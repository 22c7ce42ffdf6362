/*
 * Shows the current play list as a horizontal strip on the player's left page. The constructor
 * inflates the layout, sets the swipe hint, resets PlayerActivity.publicPlay, builds a Handler,
 * then an adapter over MusicPlayManager's play list, then the listeners. Tapping an item starts
 * playback of that position through MusicEvent. Play-model changes are posted to the Handler as
 * REFRESH_PLAYLIST, and the adapter then updates the row for the current resID. Touch handling
 * stops the parent ViewPager from taking drags inside this page, and onDestroy unregisters the
 * play-model listener.
 */
package com.telmerex.imusic.controller.playerpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.PlayerPageBase;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.EventHelper;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.ui.adapter.MusicEvent;
import com.fenberen.mengwen.ui.adapter.PlayListAdapter;
import com.fenberen.mengwen.ui.adapter.PlayListHorizontalLayout;
import com.fenberen.mengwen.ui.controls.CustomHorizonScrollView;
import com.fenberen.mengwen.ui.groupitem.Music_Normal_Item;
import com.fenberen.mengwen.ui.player.PlayerActivity;
import com.fenberen.mengwen.view.GifView;

import java.util.List;

public class PlayerLeftPageView extends FrameLayout implements PlayerPageBase,View.OnClickListener {
   
	/**
	 * Handler message codes. UPDATE_MORE expects msg.obj to hold a resID whose toString parses as
	 * a long.
	 */
	private static final int UPDATE_PLAYLIST = 13;
	private static final int REFRESH_PLAYLIST = 14;
	private static final int UPDATE_MORE = 1234;
	
	private Handler mHandler;
	private Context mContext;
	private ViewPager pager;
	private PlayListAdapter adapter;
	private MusicPlayManager musicPlayManager;
	private MusicPlayManager.PlayModelChangeListener playModelChangeListener;
	private PlayModel listenModel;
	private List<PlayModel> playList;
	private LinearLayout layout_playlist;
	private PlayListHorizontalLayout layout_container;
	private CustomHorizonScrollView scrollview_container;
	private TextView textview_hint;
	
	/**
	 * The Handler is created before initEvent because the play-model listener posts to it.
	 * initData runs before initEvent because musicPlayManager is used there.
	 */
	public PlayerLeftPageView(Context context,ViewPager page) {
		super(context);
		
		
		mContext=context;
		pager=page;
		inflate(mContext, R.layout.player_page_left, this);
		
		scrollview_container=(CustomHorizonScrollView)findViewById(R.id.scrollview_container);
		layout_container = (PlayListHorizontalLayout)findViewById(R.id.layout_container);
		textview_hint = (TextView)findViewById(R.id.textview_hint);
		textview_hint.setText("< < < 滑动切换主界面");
		// Each new left page sets this shared static flag to false.
		PlayerActivity.publicPlay = false;
		initHandler();
		initData();
		initEvent();
	}
	

	/**
	 * On move, the pager is told not to intercept, so horizontal drags scroll the list instead of
	 * changing pages; up or cancel releases it. Returning true consumes the gesture so later move
	 * events keep arriving here.
	 */
	@SuppressLint("ClickableViewAccessibility") @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
        case MotionEvent.ACTION_MOVE:
            pager.requestDisallowInterceptTouchEvent(true);// 保持焦点，不让间变了
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            pager.requestDisallowInterceptTouchEvent(false);
            break;
        }
        return true;
    }
	
	private void initData(){
        musicPlayManager = MusicPlayManager.getInstance(mContext);
        // The adapter receives the same list object the manager returned.
        playList =musicPlayManager.getPlayList();
        
        adapter = new PlayListAdapter(
                mContext,
                playList,
                false, false, false, true, false);
        // The layout gets its scroll view before its adapter.
        layout_container.setHorizonScrollView(scrollview_container);
        layout_container.setAdapter(adapter);
    }
	/**
	 * Builds one Music_Normal_Item per model, tagged with the model and sharing
	 * Playlist_Item_Click. A null current model falls back to listenModel for highlighting. Only a
	 * row whose resID equals a positive clickResid gets the expanded "more" state, so passing 0
	 * collapses every row.
	 */
	private void initPlayList(List<PlayModel> playModelList,PlayModel currentPlayModel,long clickResid) {
		
		if(currentPlayModel == null)
			currentPlayModel = listenModel;
		for (int i = 0; i < playModelList.size(); i++) {
			Music_Normal_Item item = new Music_Normal_Item(mContext);
			item.setTag(playModelList.get(i));
			item.SetMusicListData(playModelList.get(i).musicName,playModelList.get(i).songerName,
					playModelList.get(i).musicName,
					playModelList.get(i).songerName,
					false, true, false,false,
					mHandler);
			if(currentPlayModel!=null && playModelList.get(i).resID==currentPlayModel.resID)
				item.setCurrentTextColor();
			if(clickResid > 0 && playModelList.get(i).resID == clickResid)
				item.setCurrentMoreState(true);
			else 
				item.setCurrentMoreState(false);
				
			item.setOnClickListener(Playlist_Item_Click);
			layout_playlist.addView(item);
		}
		
	}
	private void initEvent(){
		layout_container.setOnItemClickListener(new PlayListHorizontalLayout.OnHorizontalItemClickListener() {
            @Override
            public void onItemClickListener(final int position, View v,CustomHorizonScrollView parentView) {
                // The tap goes through only when EventHelper.isRubbish returns false for the key
                // "onItemClick" with 1000. Errors from starting playback are printed and
                // swallowed.
                if(!EventHelper.isRubbish(mContext, "onItemClick", 1000)){
                    try{
                        MusicEvent.getInstance().PlayListModel(mContext,position, playList,false);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
		playModelChangeListener=new MusicPlayManager.PlayModelChangeListener() {
			@Override
			public void playModelChange(PlayModel playModel) {
				// The passed model is ignored; the handler re-reads the current one, and posting
				// keeps the view update on the handler's thread.
				mHandler.sendEmptyMessage(REFRESH_PLAYLIST);
			}
		};
		musicPlayManager.addPlayModelChangeListener(playModelChangeListener);
	}
	
	private void initHandler(){
	    // A no-argument Handler binds to the looper of the thread constructing this view.
	    mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == UPDATE_PLAYLIST){
                    if (mAdapter != null){
                        mAdapter.notifyDataSetChanged();
                    }
                }
                else if(msg.what == UPDATE_MORE){     
                    layout_playlist.removeAllViews();
                    // Rebuilds every row with no current model, so highlighting falls back to
                    // listenModel; msg.obj must parse as a long.
                    initPlayList(playList,null,Long.valueOf(msg.obj.toString()));
                }else if(msg.what == REFRESH_PLAYLIST){
                	// Skipped when nothing is playing or the adapter is not yet built.
                	if(musicPlayManager.getPlayModel() != null && adapter!=null){
	                	long resId = musicPlayManager.getPlayModel().resID;
	                	adapter.upDateSingleViewByModelResid(resId);
                	}
                }
            };
        };
	}

	@Override
    public void onClick(View arg0) {
    }

	@Override
	public void onResume() {
	}
	@Override
	public void onDestroy() {
		// Unregistering stops the manager from calling back into a destroyed page; the context is
		// cleared afterwards.
		musicPlayManager.removePlayModelChangeListener(playModelChangeListener);
		mContext=null;
	}
	@Override
	public void onPause() {
	}
	
	private PlayListViewAdapter mAdapter;
	
	class ViewHolder {
		private TextView songName;
		private TextView singerName;
		private View mvIcon;
		private View hqIcon;
		private View playingView;
		private GifView playlist_playing_gif;
		private View split_line;
	}
	
	private class PlayListViewAdapter extends BaseAdapter{
		private Context context;
		private List<PlayModel> data;
		public PlayListViewAdapter(Context context, List<PlayModel> data){
			this.context = context;
			this.data = data;
		}
		
		@Override
		public int getCount() {
			// A null list reports 0 rows.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is built only when there is no recycled view; recycled views are returned
			// unchanged.
			if (convertView != null) {
				
			}else{
				convertView =  getItemView(data.get(position));
				
			}
			
			return convertView;

		}
	}

	/**
	 * The tagged model is stored as listenModel before the null checks, so later rebuilds without
	 * a current model highlight it. After playing, the rows are rebuilt with this model
	 * highlighted and none expanded.
	 */
	View.OnClickListener Playlist_Item_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.getId();
			PlayModel model = (PlayModel) v.getTag();
			listenModel=model;
			if (musicPlayManager == null||model==null)
				return;
			musicPlayManager.play(model);
			layout_playlist.removeAllViews();
			initPlayList(playList,model,0);
		}
	};
	
	
 
	private View getItemView(PlayModel playModel) {
		Music_Normal_Item item = new Music_Normal_Item(mContext);
		item.setTag(playModel);
		
		item.setOnClickListener(Playlist_Item_Click);
		return null;
	}
	@Override
	public void PlayModelChange(PlayModel playModel) {
	}
}
