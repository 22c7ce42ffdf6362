/*
 * A screen that lists the music manager's current play queue, marks the playing song and plays a
 * song when its row is tapped. onResume rebuilds the adapter from the manager's list and scrolls
 * near the playing row. A play-model change listener registered in onCreate posts UPDATE_PLAYLIST
 * to a handler, which redraws the rows. The back key and the back button both go through doFinish,
 * where doClean unregisters the listener and the blur background view before the activity
 * finishes; onDestroy runs doClean again.
 */
package com.fenberen.mengwen.ui.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.view.GifView;

import java.util.List;

public class PlaylistActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message code posted by the play-model listener and handled in initHandler to refresh the
     * rows.
     */
    private final static int UPDATE_PLAYLIST = 13;

    private ImageView backBtn;

    private ListView playListView;

    private ImageView playlistBackgroundImg;

    private PlayListViewAdapter mAdapter;

    private MusicPlayManager musicPlayManager;

    private List<PlayModel> playList;

    private Context mContext;

    private Handler mHandler;

    GifView gif;

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist_activity);
        mContext = this;
        initViews();
        initEvents();
        initHandler();
        PlayerActivity.publicPlay = false;
    }

    /**
     * Each resume builds a new adapter from the manager's current list, so queue changes made on
     * other screens show up here.
     */
    protected void onResume() {
        super.onResume();
        // 刷新当前播放列表
        initPlayList();
        // 添加图片模糊背景
        musicPlayManager.addBlurPicImageView(playlistBackgroundImg);
    }

    /**
     * After doFinish this second doClean finds musicPlayManager null and leaves the manager
     * untouched.
     */
    protected void onDestroy() {
        doClean();
        super.onDestroy();
    }

    /**
     * Cleans up before setResult and finish, then applies top_to_bottom_anim as the exit animation
     * with no enter animation.
     */
    void doFinish(){
        doClean();
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(0,R.anim.top_to_bottom_anim);
    }

    /**
     * 点击返回，清除背景内容
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the back key is intercepted; every key still goes on to the base class's onKeyUp.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            doFinish();
        }
        return super.onKeyUp(keyCode, event);
    }

    private void initHandler(){
        // Created in onCreate, so handleMessage runs on the UI thread; the listener may report
        // changes from any thread, and the adapter is only touched here.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case UPDATE_PLAYLIST:
                        // The adapter is null until the first onResume, so a change reported
                        // earlier is ignored.
                        if(mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                }
            }
        };
    }

    /**
     * 初始化播放列表
     */
    private void initPlayList(){
        playList = musicPlayManager.getPlayList();
        mAdapter = new PlayListViewAdapter(mContext,playList);
        playListView.setAdapter(mAdapter);
        selectPlayingMusic();
    }

    /**
     * 初始化View
     */
    private void initViews(){
        backBtn =  (ImageView)findViewById(R.id.playlist_back_btn);
        playListView = (ListView)findViewById(R.id.playlist_listview);
        playlistBackgroundImg = (ImageView) findViewById(R.id.playlist_bg_img);
    }

    /**
     * 初始化事件
     */
    private void initEvents(){
        musicPlayManager = MusicPlayManager.getInstance(mContext);
        backBtn.setOnClickListener(this);
        //添加监听
        playModelChangeListener= new MusicPlayManager.PlayModelChangeListener() {
            @Override
            public void playModelChange(PlayModel param) {
                // Only signals a redraw; the list itself is not refetched until the next onResume.
                mHandler.sendEmptyMessage(UPDATE_PLAYLIST);
            }
        };
        musicPlayManager.addPlayModelChangeListener(playModelChangeListener);
    }
    private MusicPlayManager.PlayModelChangeListener playModelChangeListener;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.playlist_back_btn:  // 返回
                doFinish();
                break;
            default:
                break;
        }
    }

    /**
     * 列表Adapter
     */
    private class PlayListViewAdapter extends BaseAdapter {
        private Context context;
        private List<PlayModel> data;

        public PlayListViewAdapter(Context context, List<PlayModel> data){
            this.context = context;
            this.data = data;
        }
        @Override
        public int getCount() {
            // A null list yields 0 rows instead of an exception.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Recycled rows reuse the holder stored in the tag, so the findViewById lookups run
            // once per inflated row.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.playlist_item, null,false);
                viewHolder = new ViewHolder();
                viewHolder.songName = (TextView)convertView.findViewById(R.id.songname_textview);
                viewHolder.singerName = (TextView)convertView.findViewById(R.id.singername_textview);
                viewHolder.split_line = convertView.findViewById(R.id.playlist_split);
                viewHolder.playingView = convertView.findViewById(R.id.playing_view);
                viewHolder.hqIcon = convertView.findViewById(R.id.playlist_item_hq_img);
                viewHolder.mvIcon = convertView.findViewById(R.id.playlist_item_mv_img);
                viewHolder.playlist_playing_gif = (GifView)convertView.findViewById(R.id.playlist_playing_gif);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            final PlayModel model = data.get(position);
            String name = model.musicName;
            String songer = model.songerName;
            // Missing song or singer names show the placeholder text "未知".
            if(TextUtils.isEmpty(name)){
                name = "未知";
            }
            if(TextUtils.isEmpty(songer)){
                songer = "未知";
            }
            viewHolder.songName.setText(name);
            viewHolder.singerName.setText(songer);

            // doClean sets musicPlayManager to null, so a row drawn after cleanup fetches the
            // singleton again.
            if (musicPlayManager == null) {
                musicPlayManager = MusicPlayManager.getInstance(mContext);
            }

            viewHolder.playlist_playing_gif.setMovieResource(R.drawable.playing);
            // 如果是当前播放音乐，显示声音动画
            if (model == musicPlayManager.getPlayModel()) {
                viewHolder.playlist_playing_gif.setVisibility(View.VISIBLE);
            } else {
                viewHolder.playlist_playing_gif.setVisibility(View.INVISIBLE);
            }


            if(model.hasMv()) {
                viewHolder.mvIcon.setVisibility(View.VISIBLE);
            }else {
                viewHolder.mvIcon.setVisibility(View.GONE);
            }


            if(model.hasHQ()) {
                viewHolder.hqIcon.setVisibility(View.VISIBLE);
            }else {
                viewHolder.hqIcon.setVisibility(View.GONE);
            }


            // With 5 songs, positions 0 to 3 get a colored divider and position 4, the last, gets
            // a transparent one.
            if(position < data.size() - 1)
                viewHolder.split_line.setBackgroundColor(context.getResources().getColor(R.color.player_list_item_click_color));
            else
                viewHolder.split_line.setBackgroundColor(Color.TRANSPARENT);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (musicPlayManager != null) {
                        // Rechecks the bound position against the list size at click time, because
                        // the list can change between binding and the tap.
                        if (data != null && data.size() > position) {
                            musicPlayManager.play(data.get(position));
                        }
                    }
                }
            });

            return convertView;
        }
    }


    class ViewHolder {
        private TextView songName;
        private TextView singerName;
        private View split_line;
        private View playingView;
        private View hqIcon, mvIcon;
        private GifView playlist_playing_gif;
    }

    /**
     * 释放资源
     */
    private void doClean() {
        // The blur view and listener are removed only while the manager reference is still set,
        // which makes a repeated call do nothing to the manager.
        if (musicPlayManager != null) {
            if (playModelChangeListener != null) {
                musicPlayManager.removePlayModelChangeListener(playModelChangeListener);
                playModelChangeListener = null;
            }
            if (playlistBackgroundImg != null){
                musicPlayManager.removeBlurPicImageView(playlistBackgroundImg);
            }
            playlistBackgroundImg = null;
            musicPlayManager = null;
        }

        if (playList != null){
            playList = null;
        }
    }

    private void selectPlayingMusic() {
        if (playListView != null) {
            // If no entry equals the playing model, the index stays 0 and the list scrolls to the
            // top.
            int playMusicIndex = 0;
            for (int i = 0; i < playList.size(); i++) {
                if (playList.get(i).equals(musicPlayManager.getPlayModel())) {
                    playMusicIndex = i;
                    break;
                }
            }

            // 当前音乐对应第几行
            int selectIndex = playMusicIndex - (playListView.getChildCount()/2);
            // This aims to center the playing row: with the song at index 10 and 8 rows attached,
            // the selection is 10 - 4 = 6. With index 2 the result is -2, which is clamped to 0.
            // When no rows are attached yet, the offset is 0 and the playing row goes to the top.
            if(selectIndex < 0) {
                selectIndex = 0;
            }
            playListView.setSelection(selectIndex);
        }
    }
}
