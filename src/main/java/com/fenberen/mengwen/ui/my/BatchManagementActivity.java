/*
 * Lets the user tick songs in a horizontal list and delete them, or select or clear all, for one
 * of three source screens named by the classType intent extra. initData loads the rows for that
 * source: listen history and downloads arrive asynchronously in dataHandler, while favourites come
 * from the intent and are pushed through the same handler. dataHandler builds the PlayerAdapter
 * and gives it to contentContainer; until then clicks are ignored. Selection lives in each
 * ViewHolder's logoClick flag plus the sellectAllClick toggle, which batchHander updates on
 * REFRESH messages. batchDelete removes ticked rows from the layout and their source, then
 * compacts the adapter's view map.
 */
package com.fenberen.mengwen.ui.my;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.playerpage.PlayerAdapter;
import com.telmerex.imusic.dialog.CommonDialog;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.ListenHistoryService;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.ui.controls.CustomHorizonScrollView;
import com.fenberen.mengwen.util.DialogUtil;
import com.fenberen.mengwen.util.FavoriteUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BatchManagementActivity extends BaseActivity implements View.OnClickListener,HorizontalLayout.OnHorizontalItemClickListener {

    private HorizontalLayout contentContainer;
    private CustomHorizonScrollView horizontalScrollView;
    private RelativeLayout rlSelectAll,rlAppendTo,rlDelete;
    private TitleBar title;
    /**
     * Rows shown, filled differently per classType; for downloads it is built in dataHandler in
     * step with downloadInfos, so index k of both lists describes the same entry.
     */
    private List<PlayModel> dataList = new ArrayList<PlayModel>();
    private List<com.telmerex.imusic.model.DownloadInfo> downloadInfos = new ArrayList<com.telmerex.imusic.model.DownloadInfo>();
    /**
     * Favourites ticked for deletion are collected here during the delete loop and removed
     * together in one batch call afterwards.
     */
    private List<PlayModel> favTempModelList = new ArrayList<PlayModel>();
    private PlayerAdapter playerAdapter;
    private String dialogTitleKey;
    private String mengDialogTitleKey;
    private String classType;
    /**
     * Only read for downloads: 0 keeps entries whose state is 3, and any other value keeps the
     * entries with other states.
     */
    private int batchType;
    private ImageView ivSelectAll;
    /**
     * true means the next select-all press ticks every row, false means it clears them; each call
     * to selectAll flips it.
     */
    private Boolean sellectAllClick = true;

	@Override
    public void initTitleBar(TitleBar titleBar) {
        title = titleBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_management);
        // Order matters: views must be bound before initEvent attaches listeners and before
        // dataHandler gives the adapter to contentContainer.
        intitView();
        initEvent();
        initData();
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    private void intitView(){
        title.showPlayingIcon();
        title.setTitle("", "", true);
        horizontalScrollView = (CustomHorizonScrollView) findViewById(R.id.hs_batch_container);
        contentContainer = (HorizontalLayout) findViewById(R.id.ll_batch_container);
        rlSelectAll = (RelativeLayout) findViewById(R.id.rl_select_all);
        rlAppendTo = (RelativeLayout) findViewById(R.id.rl_append_to);
        rlDelete = (RelativeLayout) findViewById(R.id.rl_delete);
        ivSelectAll = (ImageView) findViewById(R.id.iv_select_all);

    }
    private void initEvent(){
        rlSelectAll.setOnClickListener(this);
        rlAppendTo.setOnClickListener(this);
        rlDelete.setOnClickListener(this);
    }

    private void initData(){
        Intent intent = getIntent();
        classType = intent.getStringExtra("classType");
        // The classType extra must be present, since a switch on a null String throws
        // NullPointerException; a name outside the three cases loads nothing, so playerAdapter
        // stays null and clicks are ignored.
        switch (classType){
            case "ListenHistoryActivity":
                dialogTitleKey = "";
                mengDialogTitleKey = "";
                ListenHistoryService.getInstance(BatchManagementActivity.this).getAllListenHistory2PlayModel(dataHandler);
                break;
            case "FavouriteActivity":
                dialogTitleKey = "";
                mengDialogTitleKey = "";
                dataList = (List<PlayModel>) intent.getSerializableExtra("data");
                // An empty message runs the same adapter setup as the asynchronous sources;
                // msg.obj is not read for this case.
                dataHandler.obtainMessage().sendToTarget();
                break;
            case "DownloadedActivity":
                batchType = intent.getIntExtra("batchType",0);
                dialogTitleKey = "";
                mengDialogTitleKey = "";
                // The download list reaches dataHandler as a List<DownloadInfo> in msg.obj.
                DownloadManager.getInstance()
                        .getDownloadList(this, dataHandler);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The rows are not there until the list has loaded.
        if (playerAdapter == null) {
            return;
        }
        switch (v.getId()){
            case R.id.rl_select_all: {
                selectAll();
            }
            break;
            case R.id.rl_delete:{
                batchDelete();

            }
            break;
        }
    }

    private void batchDelete(){
        DialogUtil.showCommonTextDialog(BatchManagementActivity.this,"",
                "",
                ""+dialogTitleKey+"",
                ""
                        +mengDialogTitleKey
                        +"",
                new CommonDialog.ButtonClickListener() {
                    @Override
                    public void confirmClick(CommonDialog dialog) {
                        // The loop reads keys 0 to size-1 and dereferences each SoftReference, so
                        // the map must hold every index with its holder still reachable.
                        HashMap<Integer, SoftReference<PlayerAdapter.ViewHolder>> viewMap = playerAdapter.getAllViews();
                        HashMap<Integer , SoftReference<PlayerAdapter.ViewHolder>> tempViewMap = new HashMap<Integer, SoftReference<PlayerAdapter.ViewHolder>>();
                        int i,j;
                        int size = viewMap.size();
                        // j counts rows removed so far, so i-j is the row's current child index in
                        // the layout and its new key: with rows 0–3 and rows 1 and 2 ticked, i=1
                        // removes child 1, i=2 removes child 1 again, and row 3 is re-keyed as 1.
                        for(i=0,j=0; i<size ; i++){
                            // Wraps the same holder in a new reference for the rebuilt map.
                            SoftReference<PlayerAdapter.ViewHolder> sfr = new SoftReference<PlayerAdapter.ViewHolder> (viewMap.get(i).get());
                            if (viewMap.get(i).get().logoClick) {//执行删除
                                // History and download entries are deleted row by row here;
                                // favourites are only gathered and deleted together after the
                                // loop.
                                switch (classType){
                                    case "ListenHistoryActivity":
                                        ListenHistoryService.getInstance(BatchManagementActivity.this)
                                                .deleteLocal(viewMap.get(i).get().model.musicName);
                                        break;
                                    case "FavouriteActivity":
                                        favTempModelList.add(viewMap.get(i).get().model);
                                        break;
                                    case "DownloadedActivity"://下载管理
                                        DownloadManager.getInstance()
                                                .delDownloadInfo(BatchManagementActivity.this,
                                                        viewMap.get(i).get().downloadInfo);
                                        break;
                                }
                                contentContainer.removeViewAt(i-j);
                                j++;
                            } else {
                                tempViewMap.put(i-j, sfr);
                            }
                        }
                        switch (classType){
                            case "FavouriteActivity":
                                FavoriteUtil.batchDeleteFavoriteSong(BatchManagementActivity.this, favTempModelList, new FavoriteUtil.ResultListener() {
                                    @Override
                                    public void onSuccess() {
                                        AppUtils.showToast(BatchManagementActivity.this,"");
                                    }
                                    @Override
                                    public void onFail(String errorMsg) {
                                        AppUtils.showToast(BatchManagementActivity.this,"");
                                    }
                                });
                                break;
                        }
                        // From here the adapter sees only the kept rows under their compacted
                        // keys.
                        playerAdapter.updateAllViews(tempViewMap);
                        // When nothing is left, forcing the flag false makes selectAll take its
                        // clear branch, resetting the count and icon, and its final flip leaves
                        // the next press ready to select all again.
                        if (playerAdapter.getAllViews().size() == 0) {//删除完之后 播放所有音乐没了，要进行下操作
                            sellectAllClick = false;
                            selectAll();
                        }

                        dialog.dismiss();
                    }
                    @Override
                    public void cancelClick(CommonDialog dialog) {
                        dialog.dismiss();
                    }
                }

        );
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void selectAll(){

        // Ticks or clears every row through its holder, sets the adapter's checked count to match,
        // and swaps the select-all icon; the loop relies on the same 0 to size-1 keys as
        // batchDelete.
        int size = playerAdapter.getAllViews().size();//选中总数量
        if(sellectAllClick){//全选

            playerAdapter.setCheckClickCount(size);
            ivSelectAll.setBackground(getResources().getDrawable(R.drawable.batch_check));
            for (int i = 0; i < size; i++){
                PlayerAdapter.ViewHolder holder = (PlayerAdapter.ViewHolder) playerAdapter.getAllViews().get(i).get();
                holder.logoClick = true;//选中
                holder.cricleNetworkImageView.setBackground(getResources().getDrawable(R.drawable.batch_check));
            }


        }else{//全不选
            ivSelectAll.setBackground(getResources().getDrawable(R.drawable.batch_uncheck));
            playerAdapter.setCheckClickCount(0);//当前选中数量
            for (int i = 0; i < size; i++){
                PlayerAdapter.ViewHolder holder = (PlayerAdapter.ViewHolder) playerAdapter.getAllViews().get(i).get();
                holder.logoClick = false;
                holder.cricleNetworkImageView.setBackground(getResources().getDrawable(R.drawable.batch_uncheck));
            }
        }
        sellectAllClick = !sellectAllClick;
    }

    public static final int REFRESH_SELECT_ALL = 1; // 全选状态刷新
    public static final int REFRESH_UNSELECT_ALL = 2;//全不选
    /**
     * Passed to every PlayerAdapter built here; REFRESH_SELECT_ALL shows the checked icon and
     * makes the next press clear, REFRESH_UNSELECT_ALL does the reverse, and neither changes
     * individual rows.
     */
    private Handler batchHander = new Handler(){
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case REFRESH_SELECT_ALL:
                    Log.i("","");
                    ivSelectAll.setBackground(getResources().getDrawable(R.drawable.batch_check));
                    sellectAllClick = false;//全不选
                    break;
                case REFRESH_UNSELECT_ALL:
                    Log.i("","");
                    ivSelectAll.setBackground(getResources().getDrawable(R.drawable.batch_uncheck));
                    sellectAllClick = true;//全选
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public void onItemClickListener(int index) {

    }

    /**
     * Created with the activity on the main thread, so adapter and view work happens there. Each
     * branch builds playerAdapter, and the shared tail after the switch puts it into batch mode
     * and attaches it to contentContainer, which is what lets onClick act.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (classType){
                case "ListenHistoryActivity":
                    // msg.obj must be the List<PlayModel> delivered by ListenHistoryService.
                    dataList = (List<PlayModel>) msg.obj;
                    playerAdapter = new PlayerAdapter(BatchManagementActivity.this
                            ,dataList,batchHander);
                    break;
                case "FavouriteActivity":
                    playerAdapter = new PlayerAdapter(BatchManagementActivity.this,
                            dataList,batchHander);
                    break;
                case "DownloadedActivity":
                    List<DownloadInfo> tempList = (List<DownloadInfo>) msg.obj;
                    // Each DownloadInfo becomes a PlayModel with musicType 1 and its save path as
                    // the URL; matching entries go into dataList and downloadInfos in the same
                    // order. An empty list gives an adapter with no rows.
                    if (tempList.size() > 0) {
                        for (DownloadInfo info : tempList) {
                            PlayModel playModel = new PlayModel();
                            playModel.musicUrl = info.savePath;
                            playModel.musicType = 1;
                            playModel.musicName = info.musicName;
                            playModel.songerName = info.artist;
                            if (batchType == 0) {//下载完成
                                if(info.state == 3) {
                                    dataList.add(playModel);
                                    downloadInfos.add(info);
                                }
                            } else {//正在下载
                                if(info.state != 3) {
                                    dataList.add(playModel);
                                    downloadInfos.add(info);
                                }
                            }

                        }
                    }

                    playerAdapter = new PlayerAdapter(BatchManagementActivity.this,
                            dataList,downloadInfos,batchHander);
                    break;
            }
            playerAdapter.setAdapterType(PlayerAdapter.AdapterType.BATCH_MANAGEMENT);
            contentContainer.setOnItemClickListener(BatchManagementActivity.this);
            contentContainer.setHorizonScrollView(horizontalScrollView);
            contentContainer.setAdapter(playerAdapter);
            super.handleMessage(msg);
        }
    };


}
