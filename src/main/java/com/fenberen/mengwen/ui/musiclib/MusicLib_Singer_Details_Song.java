/*
 * Shows up to 50 songs of one singer in a horizontal list and starts playback when a song is
 * tapped. The constructor inflates the layout and finds its views. It then runs initData, which
 * requests page 1 of the singer's songs, and initEvent, which attaches the tap handler and
 * registers for play-model changes. A successful parse replaces songList and builds a
 * MusicLibraryListAdapter over it, while failures show a toast or a language-chosen placeholder. A
 * play-model change posts REFRESH_PLAYLIST to mHandler, whose handleMessage asks the adapter to
 * update the row matching the playing resource id.
 */
package com.fenberen.mengwen.ui.musiclib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.MusicPlayManager.PlayModelChangeListener;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.utils.EventHelper;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.communication.response.QuerySingerSongResponse;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.ui.adapter.MusicEvent;
import com.fenberen.mengwen.ui.adapter.MusicLibraryListAdapter;
import com.fenberen.mengwen.ui.adapter.MusicLibraryListHorizontalLayout;
import com.fenberen.mengwen.ui.adapter.MusicLibraryListHorizontalLayout.OnHorizontalItemClickListener;
import com.fenberen.mengwen.ui.anim.PlayListAnimHelper;
import com.fenberen.mengwen.ui.controls.CustomHorizonScrollView;
import com.fenberen.mengwen.util.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 歌手详情页的歌曲列表
 */
public class MusicLib_Singer_Details_Song extends LinearLayout {
	int resId = 0;
	private MusicLibraryListAdapter adapter;
	/**
	 * Starts empty and is replaced wholesale by rsp.playList on success; the adapter and the tap
	 * handler both index this same list.
	 */
	public ArrayList<MySong> songList = new ArrayList<MySong>();
	int currentIndex = -1;
	int singerId = 0;
	private Handler mHandler;
	/**
	 * Message code tested in handleMessage; a message with any other what value is ignored.
	 */
	private final static int REFRESH_PLAYLIST = 14;
	private MusicPlayManager musicPlayManager;
	private PlayModelChangeListener playModelChangeListener;
	private PlayListAnimHelper animHelper;
	private Context mContext;
    private CustomHorizonScrollView scrollview_container;
    private MusicLibraryListHorizontalLayout layout_container;
    private LinearLayout loading_layout;
    private ImageView imageview_no_music;
    private ImageView imageview_no_music_meng;

	/**
	 * initData and initEvent both use the views found above, so they run only after every lookup.
	 */
	public MusicLib_Singer_Details_Song(Context context,int singerId) {
		super(context);
		this.mContext = context;
		this.singerId = singerId;
		LayoutInflater.from(context).inflate(R.layout.music_list_normal, this);
		animHelper = PlayListAnimHelper.getInstance();
		this.scrollview_container = (CustomHorizonScrollView) this.findViewById(R.id.scrollview_container);
		this.layout_container = (MusicLibraryListHorizontalLayout) this.findViewById(R.id.layout_container);
		this.loading_layout = (LinearLayout) this.findViewById(R.id.loading_layout);
		this.imageview_no_music = (ImageView) this.findViewById(R.id.imageview_no_music);
		this.imageview_no_music_meng = (ImageView) this.findViewById(R.id.imageview_no_music_meng);
		initData();
		initEvent();
	}
	
	private void initData(){
		loading_layout.setVisibility(View.VISIBLE);
		scrollview_container.setVisibility(View.GONE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("singerId", singerId + "");
		params.put("portal", Constants.PORTAL);
		// Only the first page of 50 songs is requested, and no later page is fetched here.
		params.put("pageIndex", "1");
		params.put("pageSize", "50");
		ImusicApplication.getInstance().getController().querySingerById(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int what, int code, String json) {
				if(code == 200){
					QuerySingerSongResponse rsp = new QuerySingerSongResponse();
					int parseCode = JsonParser.parseSigerSong(json, rsp);
					// The list is used only when the parser returns 0 and the server code equals
					// "0000".
					if ((parseCode == 0) && rsp.code.equals("0000")) {
						songList = rsp.playList;
						if(songList.size()>0){
			            	// The adapter is created only for a non-empty list, so it stays null
			            	// otherwise, which the handler checks before updating rows.
			            	adapter = new MusicLibraryListAdapter(mContext, songList, true, false, false, false, true);
					        layout_container.setHorizonScrollView(scrollview_container);
					        layout_container.setAdapter(mContext, adapter);
			            	imageview_no_music.setVisibility(View.GONE);
			            	imageview_no_music_meng.setVisibility(View.GONE);
			            	}else{
			            		if (SettingManager.getInstance()
		                        .getLanguageKind(mContext).equals("chinese")) {
		                    	imageview_no_music.setVisibility(View.VISIBLE);
		                    	imageview_no_music_meng.setVisibility(View.GONE);
		                		}else{
		                    	imageview_no_music.setVisibility(View.GONE);
		                    	imageview_no_music_meng.setVisibility(View.VISIBLE);
		                		}
			            	}
						 }else{
			                    		// A failed parse or a non-"0000" code shows a toast, then
			                    		// still falls through to the visibility changes below.
			                    		Toast.makeText(mContext, "请求数据失败,请稍后再试",
			                                Toast.LENGTH_LONG).show();
			                	}
				        	// Runs after both branches of the result check, so the scroll view is
				        	// revealed even for an empty or rejected result.
				        	loading_layout.setVisibility(View.GONE);
				    		scrollview_container.setVisibility(View.VISIBLE);
				}else{
					onException(what, null);
				}
			}

			@Override
			public void onException(int what, Exception e) {
                	loading_layout.setVisibility(View.GONE);
            		if (SettingManager.getInstance()
                    .getLanguageKind(mContext).equals("chinese")) {
                	imageview_no_music.setVisibility(View.VISIBLE);
                	imageview_no_music_meng.setVisibility(View.GONE);
            		}else{
                	imageview_no_music.setVisibility(View.GONE);
                	imageview_no_music_meng.setVisibility(View.VISIBLE);
            		}
			}
		});
	}
	
	private void initEvent() {
        layout_container.setOnItemClickListener(new OnHorizontalItemClickListener() {
        	@Override
            public void onItemClickListener(final int position, View v, CustomHorizonScrollView parentView) {
                // Taps for which EventHelper.isRubbish with a 1000 window returns true are dropped
                // before any playback starts.
                if (!EventHelper.isRubbish(mContext, "onItemClick", 1000)) {
                    MySong model = songList.get(position);
                    if (model != null) {
                    	try {
                    		// Playback errors are caught and printed so that the fly-in animation
                    		// below still runs.
                    		MusicEvent.getInstance().PlayMusic(mContext, position, songList, false);
                    	} catch (Exception e) {
                    		e.printStackTrace();
                    	}
                    	
                        int[] start_location = new int[2];
                        int scrollX = parentView.getScrollX();
                        int itemX = v.getRight();
                        // getRight is measured in scrolled content, so subtracting scrollX gives
                        // the on-screen edge, and half the width moves to the centre: right 500,
                        // scrollX 200, width 100 gives 500 - 200 - 50 = 250.
                        int trueX = itemX - scrollX - v.getWidth() / 2;
                        
                        start_location[0] = trueX;
                        // The start y is two-thirds of the item's bottom edge; a bottom of 300
                        // gives 200.
                        start_location[1] = (int) (v.getBottom()/1.5);
                        System.out.println("~~~XY~~" + v.getRight()+"~~~"+scrollX+"~~~"+trueX);
                        ImageView image_anim = new ImageView(mContext);
                        image_anim.setImageResource(R.drawable.music_anim);
                        // The cast requires that this view was built with an Activity as its
                        // context.
                        animHelper.setAnim((Activity) mContext,
                                image_anim, start_location);
                    }
                }
            }
        });
        musicPlayManager = MusicPlayManager.getInstance(mContext);
        // The handler must exist before the listener is registered, because every play-model
        // change posts to mHandler.
        initHandler();
        playModelChangeListener = new PlayModelChangeListener() {
            @Override
            public void playModelChange(PlayModel playModel) {
                // The listener only posts a message; the adapter update happens in handleMessage
                // on the handler's thread.
                mHandler.sendEmptyMessage(REFRESH_PLAYLIST);
            }
        };
        musicPlayManager.addPlayModelChangeListener(playModelChangeListener);
    }
	private void initHandler() {
        // A Handler built without a Looper binds to the looper of the calling thread, here the
        // thread running the constructor.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case REFRESH_PLAYLIST:
                        // Changes that arrive before a non-empty list was loaded are skipped
                        // because adapter is still null.
                        if (musicPlayManager.getPlayModel() != null
                                && adapter != null) {
                            long playingId = musicPlayManager.getPlayModel().resID;
                            adapter.upDateSingleViewByModelResid(playingId);
                        }
                        break;
                }
            }

        };
    }
}
