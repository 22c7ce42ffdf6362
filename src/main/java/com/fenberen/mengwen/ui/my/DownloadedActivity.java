/*
 * Shows songs that are finished and songs that are still downloading on two vertical pages. Each
 * page is a horizontally scrolling row driven by a PlayerAdapter. On every resume,
 * DownloadManager.getDownloadList delivers a list to dataHandler, which splits it by state,
 * rebuilds both page views and installs a fresh pager adapter. The download listener then patches
 * single rows as progress arrives and moves a finished song from the downloading page to the
 * downloaded page, while the play-model listener refreshes row highlighting. The tabs, the pager
 * and the click handlers all share the page indices 0 (downloaded) and 1 (downloading).
 */
package com.fenberen.mengwen.ui.my;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.playerpage.PlayerAdapter;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.ui.controls.CustomHorizonScrollView;
import com.fenberen.mengwen.ui.controls.VerticalPagerAdapter;
import com.fenberen.mengwen.ui.controls.VerticalViewPager;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadedActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private List<DownloadInfo> downedList = new ArrayList<DownloadInfo>();
    /**
     * Parallel to downloadingList: dataHandler adds to both in the same iteration, so index i in
     * each refers to the same download.
     */
    private List<DownloadInfo> downloadinginfoList = new ArrayList<DownloadInfo>();
    /**
     * Rebuilt by dataHandler from the latest list; it is the data list handed to the downloading
     * adapter.
     */
    private List<PlayModel> downloadingList = new ArrayList<PlayModel>();
    /**
     * Rebuilt by dataHandler; it is the data list handed to the downloaded adapter, and play-all
     * plays it.
     */
    private List<PlayModel> downloadedList = new ArrayList<PlayModel>();

    private VerticalViewPager vvpContainer;
    /**
     * Keyed by page index (0 or 1). The download listener reads the page views back through these
     * keys, so it depends on instantiateItem having stored them.
     */
    private HashMap<Integer, SoftReference<View>> downloadDetailViewMaps = new HashMap<Integer, SoftReference<View>>();

    /**
     * Page indices double as pager positions and as map keys, and the current one is passed as
     * batchType to the batch screen.
     */
    private final int PAGE_HAVE_DOWNLOADED = 0;
    private final int PAGE_DONWLOADING = 1;

    private PlayerAdapter downloadingadapter;
    private PlayerAdapter downloadedAdapter;

    private ImageView ivPlay, ivBatch;
    private RelativeLayout rlHaveDownloaded, rlDownloading;

    private TextView tvDownloadingCount;

    /**---------转换下载列表的相关数据对象---------**/
    DownloadInfo oldDownloadInfo;
    int targetPosition;
    Boolean isChangeDownloadInfo = false;

    PlayerAdapter.ViewHolder downloadingHolder;

    private DownLoadDetailsPagerAdapter pagerAdapter;
    private View downloadingView;
    private View downLoadedView;

    public static Handler uihandler;

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titlebar) {
        titleBar = titlebar;
    }

    private void initViews() {
        titleBar.showPlayingIcon();
        titleBar.setTitle("下管\n载理", "\ue310\ue289\ue2ea\ue26c\ue325",true);

        vvpContainer = (VerticalViewPager) findViewById(R.id.vvp_container);

        ivPlay = (ImageView) findViewById(R.id.iv_play);
        ivBatch = (ImageView) findViewById(R.id.iv_batch);

        rlHaveDownloaded = (RelativeLayout) findViewById(R.id.rl_have_downloaded);
        rlDownloading = (RelativeLayout) findViewById(R.id.rl_downloading);

        tvDownloadingCount = (TextView) findViewById(R.id.tv_downloading_count);
    }

    private void initEvent() {
        ivPlay.setOnClickListener(this);
        ivBatch.setOnClickListener(this);
        rlHaveDownloaded.setOnClickListener(this);
        rlDownloading.setOnClickListener(this);
        // The manager holds this one listener through a setter; onDestroy sets it back to null.
        DownloadManager.getInstance().setDownloadInfoListener(downloadInfoListener);
        MusicPlayManager.getInstance(this).addPlayModelChangeListener(playModelChangeListener);
    }

    private void initData() {
        // Runs asynchronously; the result arrives as a Message in dataHandler, which rebuilds both
        // pages.
        DownloadManager.getInstance().getDownloadList(this, dataHandler);
    }

    /**
     * Order matters here: both views are built first, then the cache is cleared, then the new
     * adapter is set. This makes instantiateItem store the fresh views rather than stale soft
     * references.
     */
    private void setPageAdapter() {
        downloadingView = setPageView(PAGE_DONWLOADING, downloadingList);
        downLoadedView = setPageView(PAGE_HAVE_DOWNLOADED, downloadedList);

        downloadDetailViewMaps.clear();

        pagerAdapter = new DownLoadDetailsPagerAdapter();
        vvpContainer.setAdapter(pagerAdapter);
        vvpContainer.setOnPageChangeListener(pageChangeListener);

        // unFinishCount is set by dataHandler just before this method runs.
        tvDownloadingCount.setText(String.valueOf(unFinishCount));

        // For example, a list with two unfinished items opens the downloading page; a list with
        // none opens the downloaded page.
        if (unFinishCount > 0) {
            setTabColor(PAGE_DONWLOADING);
        } else {
            setTabColor(PAGE_HAVE_DOWNLOADED);
        }

    }

    DownloadManager.DownloadInfoListener downloadInfoListener = new DownloadManager.DownloadInfoListener() {
        @Override
        public void getDownloadCurrentInfo(DownloadInfo downloadInfo) {
            int downLoadingSize = downloadingList.size();
            // Compares by object identity, so only a DownloadInfo object different from the last
            // one triggers a search by resID. Repeated callbacks for the same object reuse
            // targetPosition. If no row matches, targetPosition is -1 and no row is updated.
            if (downloadInfo != oldDownloadInfo) {
                targetPosition = -1;
                for (int i = 0; i < downLoadingSize; i++) {
                    if (downloadingList.get(i).resID == downloadInfo.resID) {
                        oldDownloadInfo = downloadInfo;
                        targetPosition = i;
                        isChangeDownloadInfo = true;
                        break;
                    }
                }
            } else {
                if (isChangeDownloadInfo) {//保证只刷新一次
                    isChangeDownloadInfo = false;
                }
            }

            //更新下载中界面单个item视图的数据
            if (downloadingadapter != null) {
                HashMap<Integer, SoftReference<PlayerAdapter.ViewHolder>> viewMap = downloadingadapter.getAllViews();
                PlayerAdapter.ViewHolder holder = null;

                // Nothing is updated when targetPosition is -1, when the row's view has not been
                // created, or when its soft reference has been cleared.
                if (viewMap.size() > 0 && viewMap.get(targetPosition) != null) {
                    holder = viewMap.get(targetPosition).get();
                    if (holder != null) {
                        holder.tvCurrentProgress.setText(downloadInfo.percent + "%");

                        // State codes as labelled here: 0 waiting, 1 downloading, 2 paused, 4
                        // failed. Any other value, including the finished state 3, leaves the
                        // label unchanged.
                        switch (downloadInfo.state) {
                            case 0://初始化
                                holder.tvDownloadState.setText("等待下载");
                                break;
                            case 1://正在下载
                                holder.tvDownloadState.setText("正在下载");
                                break;
                            case 2://暂停
                                holder.tvDownloadState.setText("点击继续下载");
                                break;
                            case 4://下载失败
                                holder.tvDownloadState.setText("下载失败点击重新下载");
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }

        @Override
        public void didDownloadFinished(DownloadInfo info) {
            int downLoadingSize = downloadingList.size();
            int position = -1;
            for (int i = 0; i < downLoadingSize; i++) {
                if (downloadingList.get(i).resID != info.resID) {
                    continue;
                }
                PlayModel playModel = new PlayModel();
                // Turns the saved path into a playable one, for example "/x/song.dat" becomes
                // "/x/song.mp3".
                playModel.musicUrl = info.savePath.replace(".dat", ".mp3");
                playModel.musicType = 1;
                playModel.musicName = info.musicName;
                playModel.songerName = info.artist;
                playModel.resID = info.resID;

                //重新装载已下载列表数据
                HorizontalScrollView view = (HorizontalScrollView) downloadDetailViewMaps.get(0).get();
                HorizontalLayout horizontalLayout = (HorizontalLayout) view.getChildAt(0);
                horizontalLayout.getAdapter().getDataList().add(playModel);
                horizontalLayout.createAndAddViews(1);

                position = i;
                break;
            }

            if (position >= 0) {
                //刷新下载中数据
                HorizontalScrollView view = (HorizontalScrollView) downloadDetailViewMaps.get(1).get();
                HorizontalLayout horizontalLayout = (HorizontalLayout) view.getChildAt(0);
                horizontalLayout.deleteSingleView(position);

                // Reads the size after deleteSingleView, so the label shows whatever that call
                // leaves in downloadingList.
                tvDownloadingCount.setText(String.valueOf(downloadingList.size()));
            }
        }
    };


    /**
     * Always two pages. Their views are built ahead of time in setPageAdapter; this adapter only
     * caches them and attaches them to the container.
     */
    class DownLoadDetailsPagerAdapter extends VerticalPagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            switch (position) {
                case PAGE_HAVE_DOWNLOADED:
                    // The view is stored again only when the key is absent or its soft reference
                    // has been cleared; otherwise the cached view is reused.
                    if (downloadDetailViewMaps.get(PAGE_HAVE_DOWNLOADED) == null || downloadDetailViewMaps.get(PAGE_HAVE_DOWNLOADED).get() == null) {
                        downloadDetailViewMaps.put(PAGE_HAVE_DOWNLOADED, new SoftReference<View>(downLoadedView));
                    }

                    break;
                case PAGE_DONWLOADING:
                    if (downloadDetailViewMaps.get(PAGE_DONWLOADING) == null || downloadDetailViewMaps.get(PAGE_DONWLOADING).get() == null) {
                        downloadDetailViewMaps.put(PAGE_DONWLOADING, new SoftReference<View>(downloadingView));
                    }
                    break;
            }

            // getCount is 2, so position is only ever 0 or 1, and one of the branches above has
            // filled that key.
            View view = downloadDetailViewMaps.get(position).get();

            if (view != null) {
                container.addView(view);
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view and keeps the map entry, so a later instantiateItem
            // reattaches the same view.
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }
    }

    VerticalViewPager.OnPageChangeListener pageChangeListener = new VerticalViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setTabColor(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int offsPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int position) {
        }
    };

    /**
     * Converts downedList into play models. Unlike dataHandler, it copies resType into type.
     */
    private List<PlayModel> getDownload2ModelList() {
        List<PlayModel> mList = new ArrayList<PlayModel>();

        for (DownloadInfo downloadInfo : downedList) {
            PlayModel music = new PlayModel();
            music.musicName = downloadInfo.musicName;
            music.songerName = downloadInfo.artist;
            music.musicUrl = downloadInfo.savePath;
            music.musicType = 1;
            music.resID = downloadInfo.resID;
            music.type = downloadInfo.resType;

            mList.add(music);
        }

        return mList;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Built for every click, but only the batch and edit branches start it.
        Intent mIntent = new Intent(this, BatchManagementActivity.class);
        switch (id) {
            case R.id.iv_play: {
                if (downloadedList.size() < 1) {
                    AppUtils.showToastWarn(this, "无歌曲");
                } else {
                    // After playAll, the current play model is read back so that its row in the
                    // downloaded list can be highlighted.
                    MusicPlayManager.getInstance(this).playAll(downloadedList);
                    PlayModel model = MusicPlayManager.getInstance(this).getPlayModel();
                    downloadedAdapter.upDateSingleViewByModelResid(model, PlayerAdapter.AdapterType.DOWNLOADED);
                }
            }
            break;
            case R.id.iv_batch: {
                //跳转批量处理界面
                mIntent.setClass(this, BatchManagementActivity.class);
                mIntent.putExtra("classType", "DownloadedActivity");
                // 0 for the downloaded page, 1 for the downloading page.
                mIntent.putExtra("batchType", vvpContainer.getCurrentItem());
                startActivity(mIntent);
            }
            break;
            case R.id.rl_have_downloaded: {
                setTabColor(PAGE_HAVE_DOWNLOADED);
            }
            break;
            case R.id.rl_downloading: {
                setTabColor(PAGE_DONWLOADING);
            }
            break;
            case R.id.edit: {
                if (downedList.size() < 1) {
                    AppUtils.showToastWarn(this, "无歌曲");
                } else {
                    Bundle mBundle = new Bundle();
                    List<DownloadInfo> info = new ArrayList<DownloadInfo>();
                    info.addAll(downedList);
                    // Copies the entries into a new ArrayList, which is Serializable, before
                    // putting them into the intent.
                    mIntent.putExtra("Downlist", (Serializable) info);
                    startActivity(mIntent);
                }
            }
            break;
        }
    }

    /**
     * Resets both tabs, scrolls the pager smoothly to the index and highlights the matching tab.
     * An index other than 0 or 1 moves the pager and leaves both tabs unhighlighted.
     */
    private void setTabColor(int currendIndex) {
        int selectColor = Color.parseColor("#dadada");
        int unSelectedColor = Color.parseColor("#ececec");

        rlHaveDownloaded.setBackgroundColor(unSelectedColor);
        rlDownloading.setBackgroundColor(unSelectedColor);

        vvpContainer.setCurrentItem(currendIndex, true);

        switch (currendIndex) {
            case PAGE_HAVE_DOWNLOADED://已下载
                rlHaveDownloaded.setBackgroundColor(selectColor);
                break;
            case PAGE_DONWLOADING://下载中
                rlDownloading.setBackgroundColor(selectColor);
                break;
        }
    }

    /**
     * Builds a scroll view holding a HorizontalLayout and attaches a new adapter for the page.
     * Each call replaces downloadingadapter or downloadedAdapter, so the listeners always work on
     * the adapter of the latest build.
     */
    private View setPageView(int pageId, List<PlayModel> data) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);

        CustomHorizonScrollView view = new CustomHorizonScrollView(this);
        view.setLayoutParams(params);

        HorizontalLayout horizontalLayout = new HorizontalLayout(this);
        horizontalLayout.setLayoutParams(linearParams);
        view.addView(horizontalLayout);

        if (pageId == PAGE_DONWLOADING) {
            // Only the downloading adapter also receives downloadinginfoList, the DownloadInfo
            // entries that line up with data.
            downloadingadapter = new PlayerAdapter(this, data, downloadinginfoList, null);
            downloadingadapter.setAdapterType(PlayerAdapter.AdapterType.DOWNLOADING);
            horizontalLayout.setAdapter(downloadingadapter);

            //暂停或继续下载
            horizontalLayout.setOnItemClickListener(new HorizontalLayout.OnHorizontalItemClickListener() {
                @Override
                public void onItemClickListener(int id) {
                    Log.i("123aaa", "position" + id);
                    DownloadManager dManager = DownloadManager.getInstance();
                    HashMap<Integer, SoftReference<PlayerAdapter.ViewHolder>> viewMap = downloadingadapter.getAllViews();
                    PlayerAdapter.ViewHolder holder = viewMap.get(id).get();
                    DownloadInfo downloadInfo = holder.downloadInfo;
                    Log.i("123aaa", "musicName" + downloadInfo.musicName);
                    holder.tvCurrentProgress.setText(downloadInfo.percent + "%");

                    // Toggles the download: states 0 and 1 become paused (2); states 2 and 4
                    // become waiting (0). Each change is written to the local object and to
                    // DownloadManager, and other states are ignored.
                    switch (downloadInfo.state) {
                        case 0://初始化
                            downloadInfo.state = 2;
                            dManager.setDownloadState(downloadInfo, 2);
                            holder.tvDownloadState.setText("点击继续下载");
                            break;
                        case 1://正在下载
                            downloadInfo.state = 2;
                            dManager.setDownloadState(downloadInfo, 2);
                            holder.tvDownloadState.setText("点击继续下载");
                            break;
                        case 2://暂停
                            downloadInfo.state = 0;
                            dManager.setDownloadState(downloadInfo, 0);
                            holder.tvDownloadState.setText("等待下载");
                            break;
                        case 4://下载失败
                            downloadInfo.state = 0;
                            dManager.setDownloadState(downloadInfo, 0);
                            holder.tvDownloadState.setText("等待下载");
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            downloadedAdapter = new PlayerAdapter(this, data);
            downloadedAdapter.setAdapterType(PlayerAdapter.AdapterType.DOWNLOADED);
            horizontalLayout.setAdapter(downloadedAdapter);
            horizontalLayout.setOnItemClickListener(new HorizontalLayout.OnHorizontalItemClickListener() {

                @Override
                public void onItemClickListener(int position) {
                    //播放全部以后更新默认的背景
                    for (PlayModel model : data) {
                        model.isPlaying = false;
                    }
                    //更新点击的背景
                    data.get(position).isPlaying = true;
                    MusicPlayManager.getInstance(DownloadedActivity.this).playAll(data, true);

                    //更新列表
                    downloadedAdapter.upDateSingleViewByModelResid(data.get(position), PlayerAdapter.AdapterType.DOWNLOADED);
                }
            });
        }

        horizontalLayout.setHorizonScrollView(view);

        return view;
    }

    //更新数据到主线程
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // All three lists are cleared before refilling, so each delivery replaces the previous
            // contents instead of adding to them.
            downloadedList.clear();
            downloadingList.clear();
            downloadinginfoList.clear();
            // Expects msg.obj to be a List of DownloadInfo.
            List<DownloadInfo> newdownedList = (List<DownloadInfo>) msg.obj;
            if (newdownedList.size() > 0) {
                for (DownloadInfo downloadInfo : newdownedList) {
                    PlayModel playModel = new PlayModel();
                    playModel.musicUrl = downloadInfo.savePath;
                    playModel.musicType = 1;
                    playModel.musicName = downloadInfo.musicName;
                    playModel.songerName = downloadInfo.artist;
                    playModel.resID = downloadInfo.resID;
                    // State 3 is treated as finished. Every other state goes into both downloading
                    // lists at the same index.
                    if (downloadInfo.state == 3) {
                        downloadedList.add(playModel);
                    } else {
                        downloadingList.add(playModel);
                        downloadinginfoList.add(downloadInfo);
                    }
                }
            }
            // Must be set before setPageAdapter, which shows this count and uses it to pick the
            // initial page.
            unFinishCount = downloadingList.size();
            setPageAdapter();
            super.handleMessage(msg);
        }
    };

    MusicPlayManager.PlayModelChangeListener playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {

        @Override
        public void playModelChange(PlayModel model) {
            if (model != null) {
                // Skips an adapter until it exists and has built at least one row view.
                if (downloadedAdapter != null && downloadedAdapter.getAllViews().size() > 0) {
                    downloadedAdapter.upDateSingleViewByModelResid(model, PlayerAdapter.AdapterType.DOWNLOADED);
                }

                if (downloadingadapter != null && downloadingadapter.getAllViews().size() > 0) {
                    downloadingadapter.upDateSingleViewByModelResid(model, PlayerAdapter.AdapterType.DOWNLOADING);
                }
            }
        }
    };

    /**
     * Number of unfinished entries in the most recent list from DownloadManager.
     */
    private int unFinishCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_management);
        initViews();
        initEvent();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, so both pages are rebuilt, for example when coming back from
        // the batch screen.
        initData();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back finishes the activity. Other keys return false without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener set in initEvent; the play-model listener registered there is
        // removed on the next line.
        DownloadManager.getInstance().setDownloadInfoListener(null);
        MusicPlayManager.getInstance(this).removePlayModelChangeListener(playModelChangeListener);
    }
}
