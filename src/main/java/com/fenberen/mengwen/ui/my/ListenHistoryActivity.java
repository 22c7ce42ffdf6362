/*
 * Shows the user's listen history as a horizontal strip of items and lets them play it at random
 * or open batch management. onCreate builds the views, registers a play-model listener with the
 * MusicPlayManager singleton, then asks ListenHistoryService for the history. The result arrives
 * in dataHandler, which replaces dataList and builds the PlayerAdapter that the click and
 * play-change callbacks then use to refresh the highlighted item. onResume requests the data
 * again, so on first launch it is requested twice and returning from batch management reloads it.
 * onDestroy unregisters the listener added in initEvent.
 */
package com.fenberen.mengwen.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.FileUtil;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.playerpage.PlayerAdapter;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.ListenHistoryService;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.mengwen.R;

import java.util.ArrayList;
import java.util.List;

public class ListenHistoryActivity extends BaseActivity implements View.OnClickListener, HorizontalLayout.OnHorizontalItemClickListener {

    private TitleBar title;
    private HorizontalLayout contentContainer;
    private ImageView ivPlay;
    private ImageView ivBatch;

    private View mView;
    private TextView songCount;
    private TextView cacheText;

    private ListView listView;
    private LocalMusicAdapter adapter;
    private View nothing;

    private View listviewLayout;
    private HorizontalScrollView horizontalScrollView;

    /**
     * Starts empty, so the onClick guard warns until the first result arrives; dataHandler
     * replaces the reference rather than filling this list.
     */
    private List<PlayModel> dataList = new ArrayList<>();
    private MusicPlayManager musicPlayManager;

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titlebar) {
        // initViews dereferences this field, so the title bar must be handed over before onCreate
        // runs initViews.
        this.title = titlebar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_history);
        initViews();
        initEvent();
        setData();
    }

    @Override
    public void onResume() {
        super.onResume();
        setData();
    }

    private void initViews() {
        title.showPlayingIcon();
        title.setTitle("", "", true);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.hs_container);
        contentContainer = (HorizontalLayout) findViewById(R.id.ll_listen_history_container);
        ivPlay = (ImageView) findViewById(R.id.iv_play);
        ivBatch = (ImageView) findViewById(R.id.iv_batch);

        ivPlay.setOnClickListener(this);
        ivBatch.setOnClickListener(this);
    }

    private void initEvent() {
        // 监听当前播放歌曲的变化
        MusicPlayManager.getInstance(this).addPlayModelChangeListener(playModelChangeListener);
    }

    @Override
    public void onClick(View v) {
        // The empty-list check covers both buttons, so batch management also cannot open on an
        // empty history.
        if (dataList.size() < 1) {
            AppUtils.showToastWarn(ListenHistoryActivity.this, "");
            return;
        }

        switch (v.getId()) {
            case R.id.iv_play:
                MusicPlayManager.getInstance(this).playRandom(dataList);
                // The model is read back from the manager because playRandom picks the song; the
                // strip then highlights whatever was actually chosen.
                PlayModel tempPlayerModel = MusicPlayManager.getInstance(this).getPlayModel();
                playerAdapter.upDateSingleViewByModelResid(tempPlayerModel, PlayerAdapter.AdapterType.LISTEN_HISTORY);
                break;
            case R.id.iv_batch:
                Intent itnt = new Intent(ListenHistoryActivity.this, ListenHistoryActivity.class);
                itnt.putExtra("classType", "ListenHistoryActivity");
                // setClass replaces the target given to the constructor, so
                // BatchManagementActivity is the one started, with classType naming this screen as
                // its source.
                itnt.setClass(ListenHistoryActivity.this, BatchManagementActivity.class);
                startActivity(itnt);
                break;
            default:
                break;
        }
    }

    private void setData() {
        // Asynchronous: the list comes back through dataHandler, not as a return value.
        ListenHistoryService.getInstance(this).getAllListenHistory2PlayModel(dataHandler);
    }

    private void isLocalCache() {
        if (dataList.size() >= 1) {
            boolean hasCached = false;
            for (PlayModel model : dataList) {
                if (model.musicType != 0) {
                    hasCached = true;
                    continue;
                }
                String cachePath = FileUtils.getMusicCachePath(ListenHistoryActivity.this);
                String localPath = FileUtils.getMusicCachePath(model, cachePath);
                hasCached = FileUtil.fileExists(localPath);
                if (!hasCached) break;
            }
            if (hasCached) {//是否存在缓存
                cacheText.setVisibility(View.VISIBLE);
            } else cacheText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The singleton manager holds the listener, which references this activity, so it must be
        // removed here.
        MusicPlayManager.getInstance(this).removePlayModelChangeListener(playModelChangeListener);
    }

    MusicPlayManager.PlayModelChangeListener playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {

        @Override
        public void playModelChange(PlayModel playModel) {
            // A play change can arrive before the first data message has created playerAdapter,
            // hence the null check.
            if (playModel != null && playerAdapter != null) {
                playerAdapter.upDateSingleViewByModelResid(playModel, PlayerAdapter.AdapterType.LISTEN_HISTORY);
            }
        }
    };

    /**
     * item点击监听
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PlayModel model = dataList.get(position);
            model.isPlaying = true;
            dataList.remove(position);
            dataList.add(0, model);
            MusicPlayManager.getInstance(ListenHistoryActivity.this).play(dataList);
            adapter.notifyDataSetChanged();
        }
    };

    private PlayerAdapter playerAdapter;

    @Override
    public void onItemClickListener(int position) {
        // Every flag is cleared first so only the tapped item ends up marked as playing.
        for (PlayModel model : dataList) {
            model.isPlaying = false;
        }
        dataList.get(position).isPlaying = true;
        MusicPlayManager.getInstance(ListenHistoryActivity.this).playAll(dataList, true);
        playerAdapter.upDateSingleViewByModelResid(dataList.get(position), PlayerAdapter.AdapterType.LISTEN_HISTORY);
    }


    private Handler dataHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            try {
                // msg.obj is cast unchecked; any exception during the cast or adapter setup is
                // printed and the strip keeps its previous adapter.
                dataList = (List<PlayModel>) msg.obj;
                playerAdapter = new PlayerAdapter(ListenHistoryActivity.this, dataList);
                contentContainer.setOnItemClickListener(ListenHistoryActivity.this);
                // This cast requires hs_container in the layout to be a CustomHorizonScrollView;
                // otherwise the exception is caught above.
                contentContainer.setHorizonScrollView((com.fenberen.mengwen.ui.controls.CustomHorizonScrollView) horizontalScrollView);
                contentContainer.setAdapter(playerAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };
}
