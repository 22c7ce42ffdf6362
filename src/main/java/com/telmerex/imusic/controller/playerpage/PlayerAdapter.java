/*
 * Adapts a list of PlayModel songs into rows of a horizontal song list, configuring each row
 * according to the current AdapterType. The rows cover listening history, favourites, batch
 * selection, downloads, the default ring and the ring library. getView inflates a new row per
 * position and records it in two lookup tables: resID to position in modelsIdMap, and position to
 * a soft reference of the row's ViewHolder in viewMap. Later clicks and server callbacks use these
 * tables to restyle rows other than the one tapped, such as the previously opened more panel, the
 * previously pressed modify icon, or the previously playing ring. oldPositionMap and oldModelResId
 * remember those previous rows. Results are reported to the owning screen through an optional
 * Handler as Message codes. Setters such as setAdapterType, setParentLayout and setAdapterId are
 * read when rows are built or clicked, so they take effect for rows bound afterwards.
 */
package com.telmerex.imusic.controller.playerpage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.BitmapUtil;
import com.telmerex.imusic.dialog.CommonDialog;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.CricleNetworkImageView;
import com.telmerex.net.NetConfig;
import com.telmerex.net.util.JSONUtil;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.manager.ColorRingPlayerManager;
import com.fenberen.mengwen.ui.adapter.MusicEvent;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;
import com.fenberen.mengwen.ui.my.HorizontalLayout;
import com.fenberen.mengwen.ui.ring.MyColorRingActivity;
import com.fenberen.mengwen.util.AnimaUtil;
import com.fenberen.mengwen.util.DialogManager;
import com.fenberen.mengwen.util.DialogUtil;
import com.fenberen.mengwen.util.DownLoadSongUtil;
import com.fenberen.mengwen.util.FavoriteUtil;
import com.fenberen.mengwen.util.ZXUserUtil;
import com.fenberen.mengwen.util.PhoneUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater layoutInflater;
    private boolean isMongol;
    /**
     * Rows are removed from this layout by index through deleteSingleView after a successful ring
     * delete or unfavourite; while it is null, no row is removed from the screen.
     */
    private HorizontalLayout parentLayout;
    private List<PlayModel> models;
    /**
     * Parallel to models by index: when non-null, initAdapterType reads the entry at the same
     * position as the row, so it must hold at least as many items as models.
     */
    private List<DownloadInfo> downloadInfos;
    /**
     * Soft reference to the holder of the row built most recently; each getView call overwrites
     * it.
     */
    private SoftReference<ViewHolder> sfViewHolder;
    /**
     * Receives every notification this adapter sends (batch check state, default ring set, ring
     * play and delete); when null, all of those sends are skipped.
     */
    private Handler handler;
    /**
     * Default ring as known to this adapter; deleteColorRing compares its resID with the deleted
     * row's to decide whether a random new default is chosen, and a successful setDefaultCrbt
     * replaces it.
     */
    private PlayModel defaultColorRingModel;
    /**
     * Compared with MyColorRingActivity.playerAdapterId on a logo click, so that a ring last
     * played from another adapter is started fresh rather than resumed.
     */
    private int adapterId;
    /**
     * resID of the ring row last marked or played; -1 means none yet. upDateSingleViewByModelResid
     * uses it to restore that row's icons before marking a new one.
     */
    private Long oldModelResId=-1L;

    /**
     * Per-row view references plus row state: model is the bound PlayModel, downloadInfo is set
     * only when downloadInfos is non-null, and logoClick is the row's checked flag in batch mode.
     */
    public final class ViewHolder {
        public RelativeLayout rlLogo;
        public LinearLayout llRankingNum;
        public ImageView ivMore;
        public VerticalHorTextView tvSongName;
        public VerticalHorTextView tvSinger;
        public VerticalTextView tvMengSongName;
        public VerticalTextView tvMengSinger;
        public ImageView ivModify;
        public ImageView ivGive;
        public ImageView ivFavNormal;
        public ImageView ivDownload;
        public ImageView ivShare;
        public TextView tvRankNum;
        public RelativeLayout rlMore;
        public PlayModel model;
        /**
         * Starts false, meaning unchecked; the batch logo click tests it and then flips it.
         */
        public Boolean logoClick=false;
        public View rootView;
        public RelativeLayout rlDownloadState;
        public TextView tvCurrentProgress;
        public VerticalHorTextView tvDownloadState;
        public VerticalTextView tvMengDownloadState;
        public DownloadInfo downloadInfo;
        public CricleNetworkImageView cricleNetworkImageView;
        public ImageView ivCrbt;
        public ImageView ivDelete;
    }



    /**
     * Keyed by list position. Because getView replaces the entry every time it runs, the map
     * points at the row most recently built for each position; the values are soft references that
     * are read back with get().
     */
    private HashMap<Integer, SoftReference<ViewHolder>> viewMap = new HashMap<Integer, SoftReference<ViewHolder>>();
    /**
     * Filled in getView; if two models share a resID, the position bound last is the one stored.
     */
    private HashMap<Long, Integer> modelsIdMap = new HashMap<Long, Integer>();
    /**
     * Uses two keys: "rlMore" holds the position of the row whose more panel was toggled last, and
     * "ivModify" holds the row whose modify icon was pressed last after a successful default ring
     * change.
     */
    private HashMap<String, Integer> oldPositionMap = new HashMap<String, Integer>();
    /**
     * Read on every getView and click, so it must be set before the list is bound; rows already
     * built keep the type they were built with.
     */
    private PlayerAdapter.AdapterType adapterType = PlayerAdapter.AdapterType.LISTEN_HISTORY;
    /**
     * initView shows the more panel on the row whose position equals this value; while it is -1,
     * no row opens with the panel visible.
     */
    private int currentIndex = -1;
    /**
     * resID of the song MusicPlayManager was playing when the adapter was constructed, or 0.
     * initView marks the row with a matching resID when that row is built.
     */
    private Long originModelResId = 0L;
    /**
     * Number of rows currently checked in batch mode; the logo click compares it with the list
     * size to choose between message 1 and message 2.
     */
    private int checkClickCount = 0;
    /**
     * 列表类型
     */
    public enum AdapterType {
        /**
         * 听歌历史
         */
        LISTEN_HISTORY(0),
        /**
         * 收藏
         */
        MY_FAVOURITE(1),
        /**
         * 批量管理
         */
        BATCH_MANAGEMENT(2),
        /**
         * 正在下载
         */
        DOWNLOADING(3),
        /**
         * 已经下载
         */
        DOWNLOADED(4),
        /**
         * 默认彩铃管理
         */
        COLORING_DEFAULT_MANAGMENT(5),
        /**
         * 彩铃库管理
         */
        COLORING_LIBRARY_MANAGMENT(6);


        /**
         * The number given in the declaration, running 0 to 6 in declaration order.
         */
        private int mIntValue;

        AdapterType(int intValue) {
            this.mIntValue = intValue;
        }

        /**
         * Package-private accessor for the number above.
         */
        int getIntValue() {
            return mIntValue;
        }
    }


    /**
     * Snapshots the resID of the song playing now, so that initView can mark that row when it is
     * first built.
     */
    public PlayerAdapter(Context context, List<PlayModel> models) {
        this.mContext = context;
        layoutInflater = LayoutInflater.from(context);
        this.models = models;
        if (MusicPlayManager.getInstance(mContext).getPlayModel() != null) {
            originModelResId = MusicPlayManager.getInstance(mContext).getPlayModel().resID;
        }
    }

    /**
     * Without the playing-song snapshot, originModelResId keeps its initial 0 and downloadInfos
     * stays null.
     */
    public PlayerAdapter(Context context, List<PlayModel> models, Handler handler) {
        this.mContext = context;
        layoutInflater = LayoutInflater.from(context);
        this.models = models;
        this.handler = handler;
    }

    /**
     * Only this constructor sets downloadInfos, which the DOWNLOADING layout reads per row.
     */
    public PlayerAdapter(Context context, List<PlayModel> models, List<DownloadInfo> downloadInfos, Handler handler) {
        this.mContext = context;
        layoutInflater = LayoutInflater.from(context);
        this.models = models;
        this.handler = handler;
        this.downloadInfos = downloadInfos;
        if (MusicPlayManager.getInstance(mContext).getPlayModel() != null) {
            originModelResId = MusicPlayManager.getInstance(mContext).getPlayModel().resID;
        }
    }

    @Override
    public int getCount() {
        // Counts models only; downloadInfos is indexed alongside models but does not affect the
        // count.
        return models.size();
    }

    @Override
    public PlayModel getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is used as the id, so ids follow list order rather than the songs.
        return position;
    }

    public List<PlayModel> getDataList() {
        // Returns the backing list itself, so the caller and the adapter share changes to it.
        return this.models;
    }

    public List<DownloadInfo> getDownloadInfos() {
        return downloadInfos;
    }

    public HashMap<Long, Integer> getModelsIdMap() {
        // Exposes the live resID-to-position map rather than a copy.
        return modelsIdMap;
    }

    public HashMap<Integer, SoftReference<ViewHolder>> getAllViews() {
        // Exposes the live position-to-holder map rather than a copy.
        return viewMap;
    }

    public void setCheckClickCount(int checkClickCount) {
        // Only the counter changes; each row's logoClick flag keeps its value.
        this.checkClickCount = checkClickCount;
    }

    public void updateAllViews(HashMap<Integer, SoftReference<ViewHolder>> viewMap) {
        // Replaces the lookup table that all later cross-row restyling reads from.
        this.viewMap = viewMap;
    }

    @TargetApi(16)
    public void upDateSingleViewByModelResid(PlayModel newPlayModel, PlayerAdapter.AdapterType adapterType) {
        //恢复之前显示的item界面样式
        if (oldModelResId != -1L && modelsIdMap.get(oldModelResId) != null) {
            int oldViewMapKey = modelsIdMap.get(oldModelResId);
            SoftReference<ViewHolder> oldSfViewHolder = viewMap.get(oldViewMapKey);
            // Wrapping the referent in a new SoftReference and calling get() immediately yields
            // the same holder as oldSfViewHolder.get().
            ViewHolder oldViewHolder = (ViewHolder) new SoftReference<ViewHolder>(oldSfViewHolder.get()).get();
            if (oldViewHolder.ivModify.getVisibility() == View.VISIBLE) {
                oldViewHolder.ivModify.setBackground(mContext.getResources().getDrawable(R.drawable.modify_data_normal));
            }

            if (adapterType == PlayerAdapter.AdapterType.COLORING_LIBRARY_MANAGMENT) {
                oldViewHolder.cricleNetworkImageView.setBackground(mContext.getResources().getDrawable(R.drawable.crbt_play));
            }
        }

        // The old row is restored first, so when old and new resID are the same, the row ends up
        // with the new styling.
        if (modelsIdMap.get(newPlayModel.resID) != null) {
            int newViewMapKey = modelsIdMap.get(newPlayModel.resID);
            SoftReference<ViewHolder> newSfViewHolder = viewMap.get(newViewMapKey);
            ViewHolder newViewHolder = (ViewHolder) new SoftReference<ViewHolder>(newSfViewHolder.get()).get();
            if (newViewHolder.ivModify.getVisibility() == View.VISIBLE) {
                newViewHolder.ivModify.setBackground(mContext.getResources().getDrawable(R.drawable.modify_data_press));
            }

            if (adapterType == PlayerAdapter.AdapterType.COLORING_LIBRARY_MANAGMENT) {
                // The icon follows isPlaying at the moment of the call; the logo click flips
                // isPlaying before calling, so pressing play on a stopped ring shows the pause
                // icon.
                if (newViewHolder.model.isPlaying) {
                    newViewHolder.cricleNetworkImageView.setBackground(mContext.getResources().getDrawable(R.drawable.crbt_pause));
                } else {
                    newViewHolder.cricleNetworkImageView.setBackground(mContext.getResources().getDrawable(R.drawable.crbt_play));
                }
            }

            // Updated only when the new row was found.
            oldModelResId = newPlayModel.resID;

        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new holder and a newly inflated row are created on every call; the convertView passed
        // in is not reused.
        PlayerAdapter.ViewHolder holder = new PlayerAdapter.ViewHolder();
        convertView = initHolder(holder);
        holder.model = models.get(position);
        // Both tables are filled before configuring the row. initView may call
        // upDateSingleViewByModelResid, which finds this very row through modelsIdMap and viewMap,
        // so reordering these lines would leave that row unmarked.
        modelsIdMap.put(holder.model.resID, position);

        sfViewHolder = new SoftReference<ViewHolder>(holder);
        viewMap.put(position, sfViewHolder);

        // Order matters: the type setup hides or shows views first, initView then sets icons
        // (including the modify icon only if visible), and initEvent attaches the shared click
        // listeners last.
        initAdapterType(holder, position);
        initView(holder, position);
        initEvent(holder, position);

        return convertView;
    }

    @TargetApi(16)
    private void initAdapterType(final PlayerAdapter.ViewHolder holder, final int position) {
        if (downloadInfos != null) {
            holder.downloadInfo = downloadInfos.get(position);
        }
        // Names are written before the switch; the two ring types later overwrite the singer line.
        holder.tvSongName.setText(models.get(position).musicName);
        holder.tvSinger.setText(models.get(position).songerName);

        switch (adapterType) {
            case LISTEN_HISTORY:
            // History, downloading and downloaded rows share one layout, with small per-type
            // differences applied inside the case.
            case DOWNLOADING:
            case DOWNLOADED:
                holder.cricleNetworkImageView.setVisibility(View.GONE);
                holder.llRankingNum.setVisibility(View.GONE);
                holder.ivModify.setVisibility(View.GONE);
                holder.ivGive.setVisibility(View.GONE);
                if (adapterType == AdapterType.DOWNLOADED) {
                    holder.ivDownload.setVisibility(View.GONE);
                }
                if (adapterType == AdapterType.DOWNLOADING) {
                    holder.ivMore.setVisibility(View.GONE);
                    holder.tvCurrentProgress.setVisibility(View.VISIBLE);
                    holder.rlDownloadState.setVisibility(View.VISIBLE);
                    //下载状态
                    DownloadInfo info = downloadInfos.get(position);
                    // The percent is shown as a whole label, for example 45 becomes "45%".
                    holder.tvCurrentProgress.setText(info.percent + "%");
                    // States 0 and 1 clear the label, 2 shows a tap-to-continue prompt, and 4
                    // shows a tap-to-retry prompt after failure; any other value leaves the label
                    // as inflated.
                    switch (info.state) {
                        case 0:
                            holder.tvDownloadState.setText("");
                            break;
                        case 1:
                            holder.tvDownloadState.setText("");
                            break;
                        case 2:
                            holder.tvDownloadState.setText("点击继续下载");
                            break;
                        case 4:
                            holder.tvDownloadState.setText("下载失败点击重新下载");
                            break;
                        default:
                            break;
                    }
                }
                // The logo is centred with wrap-content size and a 40-pixel bottom margin
                // (setMargins takes pixels, not dp).
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 40);
                lp.gravity = Gravity.CENTER;
                holder.rlLogo.setLayoutParams(lp);

                break;
            // Favourites rows show the share icon and hide the favourite, ring, modify and give
            // icons.
            case MY_FAVOURITE:
                holder.cricleNetworkImageView.setVisibility(View.GONE);
                holder.llRankingNum.setVisibility(View.GONE);
                holder.ivShare.setVisibility(View.VISIBLE);
                holder.ivModify.setVisibility(View.GONE);
                holder.ivGive.setVisibility(View.GONE);
                holder.ivCrbt.setVisibility(View.GONE);
                holder.ivFavNormal.setVisibility(View.GONE);
                break;
            case BATCH_MANAGEMENT:
                holder.rlLogo.setVisibility(View.VISIBLE);
                holder.llRankingNum.setVisibility(View.GONE);

                holder.ivModify.setVisibility(View.GONE);
                holder.ivGive.setVisibility(View.GONE);
                holder.ivMore.setVisibility(View.GONE);

                // In batch mode the round image becomes a 32dp square checkbox, starting
                // unchecked.
                holder.cricleNetworkImageView.setLayoutParams(new RelativeLayout.LayoutParams(BitmapUtil.dp2px(mContext, 32), BitmapUtil.dp2px(mContext, 32)));
                holder.cricleNetworkImageView.setBackground(mContext.getResources().getDrawable(R.drawable.batch_uncheck));
                holder.rlLogo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Branches on the flag before it is flipped at the end of the handler.
                        // Unchecked rows become checked and increment the count; checked rows do
                        // the reverse.
                        if (!holder.logoClick) {
                            holder.cricleNetworkImageView.setBackground(mContext.getResources().getDrawable(R.drawable.batch_check));
                            checkClickCount++;

                        } else {
                            checkClickCount--;
                            holder.cricleNetworkImageView.setBackground(mContext.getResources().getDrawable(R.drawable.batch_uncheck));

                        }

                        if (handler != null) {
                            Message message = new Message();


                            // The count is updated before this comparison, so the message reflects
                            // the new state. For example, with 3 rows and 2 checked, checking the
                            // third gives 3 == 3 and what=1; unchecking one afterwards gives 2 and
                            // what=2.
                            if (checkClickCount == getDataList().size()) {

                                message.what = 1;
                            } else {
                                message.what = 2;
                            }

                            handler.sendMessage(message);


                        }


                        // Flipped last so that the branch above tested the state from before this
                        // click.
                        holder.logoClick = !holder.logoClick;


                    }
                });

                break;
            case COLORING_DEFAULT_MANAGMENT:
            case COLORING_LIBRARY_MANAGMENT:
                // Both ring types hide the ring, favourite, download and share icons and show
                // delete; the modify icon is shown only in library mode.
                holder.rlLogo.setVisibility(View.VISIBLE);
                holder.llRankingNum.setVisibility(View.GONE);
                holder.ivCrbt.setVisibility(View.GONE);
                holder.ivFavNormal.setVisibility(View.GONE);
                holder.ivDownload.setVisibility(View.GONE);
                holder.ivShare.setVisibility(View.GONE);
                if (adapterType == PlayerAdapter.AdapterType.COLORING_DEFAULT_MANAGMENT) {
                    holder.ivModify.setVisibility(View.GONE);
                } else {
                    holder.ivModify.setVisibility(View.VISIBLE);
                }

                holder.ivDelete.setVisibility(View.VISIBLE);

                // The second line shows the last user's account joined to the ring's validDate
                // with a slash.
                holder.tvSinger.setText(ZXUserUtil.getLastUser().getAccount() + "/" + models.get(position).validDate);

                holder.cricleNetworkImageView.setLayoutParams(new RelativeLayout.LayoutParams(BitmapUtil.dp2px(mContext, 32), BitmapUtil.dp2px(mContext, 32)));
                holder.cricleNetworkImageView.setBackground(mContext.getResources().getDrawable(R.drawable.crbt_play));
                // Toggles preview playback of this row's ring through ColorRingPlayerManager and
                // keeps the play/pause icons and the handler in step.
                holder.rlLogo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //恢复隐藏more View
                        hideMoreView();
                        // The position captured at bind time selects the model, so the row must
                        // still sit at that index when tapped.
                        PlayModel playModel = models.get(position);

                        //获取上一个colorRing的position
                        if (modelsIdMap.get(oldModelResId) != null && oldModelResId != playModel.resID) {
                            // Another ring was played before: its isPlaying flag is cleared so
                            // that at most one model in the list is marked playing. For example,
                            // ring B is playing and ring C is tapped, so B's flag drops to false
                            // before C starts.
                            int lastCbrtPosition = modelsIdMap.get(oldModelResId);
                            if (models.get(lastCbrtPosition).isPlaying) {
                                models.get(lastCbrtPosition).isPlaying = false;
                            }
                        }

                        //判断是否正在播放
                        if (playModel.isPlaying) {
                            //执行暂停操作
                            ColorRingPlayerManager.getInstance().pause();
                        } else {
                            //执行播放操作
                            if (playModel.musicUrl == null) {
                                //调用接口获取资源
                                queryMusicFileByContentId(models.get(position));
                            } else {
                                // Resume is used only when the same ring was last played from this
                                // same adapter; otherwise a fresh play starts with a listener that
                                // refreshes the icons whenever the player reports a change.
                                if (oldModelResId == playModel.resID && MyColorRingActivity.playerAdapterId == adapterId) {
                                    ColorRingPlayerManager.getInstance().start();
                                } else {
                                    ColorRingPlayerManager.getInstance().play(mContext, playModel, new ColorRingPlayerManager.ColorRingPlayerListenrer() {
                                        @Override
                                        public void operationHandler(PlayModel playModel) {
                                            // Reports from the player restyle the row and send
                                            // what=2 in library mode or 3 in default mode.
                                            upDateSingleViewByModelResid(playModel, AdapterType.COLORING_LIBRARY_MANAGMENT);
                                            //通知handler更新播放暂停图标
                                            sendHandlerMessageByColorRingManager(playModel, 2, 3);
                                        }
                                    });
                                }
                            }
                        }

                        //更新当前的PlayModel对象
                        playModel.isPlaying = !playModel.isPlaying;
                        //修改列表界面的播放、暂停图标
                        upDateSingleViewByModelResid(playModel, AdapterType.COLORING_LIBRARY_MANAGMENT);
                        //记录playerAdapter的Id
                        MyColorRingActivity.playerAdapterId = adapterId;
                        //记录上次的PlayerModel的Id
                        oldModelResId = playModel.resID;
                        // oldModelResId is updated only after the comparison above has seen the
                        // previous ring. The flag flip and icon update happen right away, even
                        // when the URL is still being fetched asynchronously. The handler then
                        // gets what=6 in library mode or 3 in default mode.
                        sendHandlerMessageByColorRingManager(playModel, 6, 3);
                    }
                });


                // Deletion happens only after the confirm button of the dialog; cancel just
                // dismisses it.
                holder.ivDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtil.showCommonTextDialog(mContext, "", "", "将歌曲在我的彩铃中移除", "",
                                new CommonDialog.ButtonClickListener() {
                                    @Override
                                    @TargetApi(16)
                                    public void confirmClick(CommonDialog dialog) {
                                        // deleteColorRing is started before the dialog closes; its
                                        // result arrives later through the HTTP callback.
                                        deleteColorRing(holder, position);
                                        dialog.dismiss();

                                    }

                                    @Override
                                    public void cancelClick(CommonDialog dialog) {
                                        dialog.dismiss();

                                    }
                                });

                    }
                });


                break;
            default:
                break;
        }
    }

    private void hideMoreView() {
        // Hides the more panel last opened by setMoreClickLayout, with the hide animation, if that
        // row is still in viewMap and its panel is visible; the recorded position itself is kept.
        if (oldPositionMap.get("rlMore") != null && viewMap.get(oldPositionMap.get("rlMore")) != null) {
            PlayerAdapter.ViewHolder viewHolderCache = viewMap.get(oldPositionMap.get("rlMore")).get();
            View rlMoreCache = viewHolderCache.rlMore;
            if (rlMoreCache.getVisibility() == View.VISIBLE) {
                rlMoreCache.setVisibility(View.INVISIBLE);
                rlMoreCache.startAnimation(AnimaUtil.getInstance().getForgHidden());
            }
        }
    }

    /**
     * 删除彩铃
     */
    private void deleteColorRing(final PlayerAdapter.ViewHolder holder, final int position) {
        // Asks the server to delete the ring by its resID sent as a string. On "0000", the row is
        // removed from parentLayout when the index is within its children. In default mode, if the
        // deleted ring was the default and songs remain, a random remaining position is made the
        // new default. The handler is told with 4 (library) or 5 (default).
        ImusicApplication.getInstance().getController().deleteRing(models.get(position).resID + "",
                new OnHttpPostListener() {
                    @Override
                    public void onHttpRespondContent(int what, int code, String content) {
                        Log.i("Tag_PlayerAdapter", "content:" + content);

                        try {
                            JSONObject object = new JSONObject(content);
                            // Any code other than "0000", including the "-1" fallback passed for a
                            // missing field, is treated as failure.
                            String returnCode = JSONUtil.getString(object, "returnCode", "-1");

                            if (returnCode.equals("0000")) {

                                // The bounds check means position < child count; with 5 children,
                                // positions 0 through 4 may be removed.
                                if (parentLayout != null && parentLayout.getChildCount() - 1 >= position
                                        && adapterType == AdapterType.COLORING_DEFAULT_MANAGMENT) {
                                    parentLayout.deleteSingleView(position);
                                    //删除的是当前默认彩铃时，随机设置一首为默认彩铃
                                    if (defaultColorRingModel != null && defaultColorRingModel.resID == holder.model.resID && models.size() > 0) {
                                        Random random = new Random();
                                        setDefaultCrbt(holder, random.nextInt(models.size()));
                                    }

                                }

                                else if (parentLayout != null && parentLayout.getChildCount() - 1 >= position) {


                                    parentLayout.deleteSingleView(position);
                                }

                                // Sent on every successful delete, whether or not a row was
                                // removed from parentLayout.
                                sendHandlerMessageByColorRingManager(holder.model, 4, 5);

                                AppUtils.showToast(mContext, "彩铃删除成功");
                            } else {
                                AppUtils.showToast(mContext, "");
                            }
                        } catch (Exception e) {
                            // A malformed body, or any failure thrown while updating rows, ends
                            // here with a toast instead of propagating out of the callback.
                            e.printStackTrace();
                            AppUtils.showToast(mContext, "");
                        }

                    }

                    @Override
                    public void onException(int what, Exception e) {
                        e.printStackTrace();
                        AppUtils.showToast(mContext, "");
                    }
                });
    }

    private void initView(PlayerAdapter.ViewHolder holder, int position) {
        // The favourite icon reflects FavoriteUtil's state at bind time; a later favourite click
        // updates it directly.
        if (!FavoriteUtil.isCollectSong(models.get(position).resID)) {
            holder.ivFavNormal.setImageResource(R.drawable.fav_normal);
        } else {
            holder.ivFavNormal.setImageResource(R.drawable.fav_active);
        }
        // Visibility is set without animation here; setMoreClickLayout animates the changes made
        // by taps.
        if (currentIndex == position) {
            holder.rlMore.setVisibility(View.VISIBLE);
        } else {
            holder.rlMore.setVisibility(View.INVISIBLE);
        }

        //定格初始播放、暂停的按钮
        if (models.get(position).resID == originModelResId) {
            // Passing null as the type restricts the marking to the modify icon, and it also
            // records this row in oldModelResId.
            upDateSingleViewByModelResid(models.get(position), null);
        }

    }

    private void initEvent(PlayerAdapter.ViewHolder holder, int position) {
        // Each listener captures this row's holder or position, so the actions apply to the row as
        // it was bound.
        holder.ivFavNormal.setOnClickListener(new FavOnClick(holder, position));
        holder.ivDownload.setOnClickListener(new DownOnClick(position));
        holder.ivShare.setOnClickListener(new ShareOnClick(position));
        holder.ivMore.setOnClickListener(new MoreOnClick(holder, position));
        holder.ivModify.setOnClickListener(new ModifyOnClick(holder, position));
    }

    class MoreOnClick implements OnClickListener {

        private ViewHolder holder;
        private int position;

        public MoreOnClick(ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Delegates to setMoreClickLayout, which also hides any other row's open panel.
            setMoreClickLayout(holder, position);
        }

    }

    private void setMoreClickLayout(PlayerAdapter.ViewHolder holder, int position) {

        //hide the previously shown more layout
        if (oldPositionMap.get("rlMore") != null && viewMap.get(oldPositionMap.get("rlMore")) != null) {
            PlayerAdapter.ViewHolder viewHolderCache = viewMap.get(oldPositionMap.get("rlMore")).get();
            View rlMoreCache = viewHolderCache.rlMore;
            // Compares the view objects; since getView inflates a new row each time, a rebuilt row
            // at the same position counts as a different row.
            if (rlMoreCache != holder.rlMore) {
                if (rlMoreCache.getVisibility() == View.VISIBLE) {
                    rlMoreCache.setVisibility(View.INVISIBLE);
                    rlMoreCache.startAnimation(AnimaUtil.getInstance().getForgHidden());
                }
                holder.rlMore.setVisibility(View.VISIBLE);
                holder.rlMore.startAnimation(AnimaUtil.getInstance().getForgShown());
            } else {
                if (holder.rlMore.getVisibility() == View.VISIBLE) {
                    rlMoreCache.setVisibility(View.INVISIBLE);
                    rlMoreCache.startAnimation(AnimaUtil.getInstance().getForgHidden());
                } else {
                    holder.rlMore.setVisibility(View.VISIBLE);
                    holder.rlMore.startAnimation(AnimaUtil.getInstance().getForgShown());
                }
            }
        } else {
            holder.rlMore.setVisibility(View.VISIBLE);
            holder.rlMore.startAnimation(AnimaUtil.getInstance().getForgShown());
        }

        oldPositionMap.put("rlMore", position);
    }

    public void showMongol(boolean isMongol) {
        // Only stores the flag.
        this.isMongol = isMongol;
    }

    public void setAdapterType(AdapterType adapterType) {
        // Only rows built or clicked after this call see the new type.
        this.adapterType = adapterType;

    }

    public void setParentLayout(HorizontalLayout parentLayout) {
        this.parentLayout = parentLayout;

    }

    public HorizontalLayout getParentLayout() {
        return this.parentLayout;
    }

    public void setAdapterId(int adapeterId) {
        // Identifies this adapter in MyColorRingActivity.playerAdapterId when its rows start ring
        // playback.
        this.adapterId = adapeterId;
    }

    public void setDefaultColorRingModel(PlayModel playModel) {

        // Lets deleteColorRing recognise when the default ring itself is deleted.
        this.defaultColorRingModel = playModel;
    }

    private View initHolder(PlayerAdapter.ViewHolder holder) {
        // Inflating with a null parent drops the layout attributes of the item's root element, so
        // the row gets its size from the list it is added to.
        View convertView = layoutInflater.inflate(R.layout.musiclist_normal_item, null);
        holder.rootView = convertView;

        holder.rlMore = (RelativeLayout) convertView
                .findViewById(R.id.layout_more);
        holder.rlLogo = (RelativeLayout) convertView.findViewById(R.id.layout_logo);
        holder.rlDownloadState = (RelativeLayout) convertView.findViewById(R.id.rl_download_state);
        holder.llRankingNum = (LinearLayout) convertView.findViewById(R.id.layout_ranking_num);
        holder.ivMore = (ImageView) convertView.findViewById(R.id.imageview_more);
        holder.tvSongName = (VerticalHorTextView) convertView.findViewById(R.id.textview_song_name);
        holder.tvMengSongName = (VerticalTextView) convertView.findViewById(R.id.textview_music_meng_name);
        holder.tvSinger = (VerticalHorTextView) convertView.findViewById(R.id.textview_singer_name);
        holder.tvMengSinger = (VerticalTextView) convertView.findViewById(R.id.textview_singer_meng_name);
        holder.tvDownloadState = (VerticalHorTextView) convertView.findViewById(R.id.tv_download_state);
        holder.tvMengDownloadState = (VerticalTextView) convertView.findViewById(R.id.tv_meng_download_state);
        holder.ivModify = (ImageView) convertView.findViewById(R.id.imageview_modify);
        holder.ivGive = (ImageView) convertView.findViewById(R.id.imageview_give);
        holder.ivFavNormal = (ImageView) convertView
                .findViewById(R.id.imageview_fav);
        holder.ivDownload = (ImageView) convertView
                .findViewById(R.id.imageview_down);
        holder.ivShare = (ImageView) convertView
                .findViewById(R.id.imageview_share);
        holder.ivCrbt = (ImageView) convertView
                .findViewById(R.id.imageview_coloring);
        holder.ivDelete = (ImageView) convertView.findViewById(R.id.imageview_delete);
        holder.tvRankNum = (TextView) convertView.findViewById(R.id.textview_ranking_num);
        holder.tvCurrentProgress = (TextView) convertView.findViewById(R.id.iv_current_progress);

        holder.cricleNetworkImageView = (CricleNetworkImageView) convertView.findViewById(R.id.circleImageView);

        return convertView;
    }

    /*
	 * ShareOnClick
	 */
    class ShareOnClick implements OnClickListener {

        private int position;

        public ShareOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            share(position);
        }
    }

    private void share(int position) {
        // Only songs with a non-zero resID and a contentId are passed to the share dialog; other
        // songs get a toast saying local music cannot be shared.
        if (models.get(position) != null) {
            if (models.get(position).resID != 0
                    && models.get(position).contentId != null) {
                MusicEvent.getInstance().ShowShare(mContext, models.get(position), null);
            } else {
                AppUtils.showToast(mContext, "亲，本地音乐无法分享。");
            }
        }
    }

    /*
     * DownOnClick
     */
    class DownOnClick implements OnClickListener {
        private int position;

        public DownOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            download(position);
        }
    }

    private void download(int position) {
        if (models.get(position) != null) {
            // Songs with resID 0 are skipped without feedback. The cast requires the adapter to be
            // built with an Activity context.
            if (models.get(position).resID != 0) {
                DownLoadSongUtil.download((Activity) mContext, models.get(position));
            }
        }

    }

    class FavOnClick implements OnClickListener {

        private ViewHolder holder;
        private int position;

        public FavOnClick(ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            favourite(holder, position);
        }
    }

    private void favourite(final ViewHolder holder, final int position) {
        // musicType 1 is refused with a toast. Otherwise the current collected state chooses
        // between removing and adding the favourite, and both calls require an Activity context.
        if (models.get(position).musicType == 1) {
            AppUtils.showToast(mContext, "该歌曲不能收藏");
        } else if (FavoriteUtil.isCollectSong(models.get(position).resID)) {
            FavoriteUtil.deleteFavoriteSong((Activity) mContext, models.get(position), new FavoriteUtil.ResultListener() {

                @Override
                public void onSuccess() {
                    // The icon returns to the normal state only after the server confirms the
                    // removal.
                    holder.ivFavNormal.setImageResource(R.drawable.fav_normal);
                    AppUtils.showToast(mContext, mContext.getResources().getString(R.string.collect_faile));

                    //在收藏列表中取消收藏时移除该项
                    if (parentLayout != null && parentLayout.getChildCount() - 1 >= position
                            && adapterType == AdapterType.MY_FAVOURITE) {
                        parentLayout.deleteSingleView(position);
                    }

                }

                @Override
                public void onFail(String text) {
                    AppUtils.showToast(mContext, "");
                }
            });

        } else {
            FavoriteUtil.favoriteSong((Activity) mContext, models.get(position), new FavoriteUtil.ResultListener() {

                @Override
                public void onSuccess() {
                    // The icon switches to active only after the server confirms the addition.
                    holder.ivFavNormal.setImageResource(R.drawable.fav_active);
                    AppUtils.showToast(mContext, mContext.getResources().getString(R.string.collect_success));
                }

                @Override
                public void onFail(String text) {
                    AppUtils.showToast(mContext, "");
                }
            });
        }

    }


    /*
     * setRingOnClick
     */
    class ModifyOnClick implements OnClickListener {

        private ViewHolder holder;
        private int position;

        public ModifyOnClick(ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // The row's own holder is passed so its modify icon can be pressed on success.
            setDefaultCrbt(holder, position);
        }
    }

    private void setDefaultCrbt(final PlayerAdapter.ViewHolder holder, final int position) {

        final String dialogProcess = DialogManager.showProgressDialog(mContext, "", null);
        Map<String, String> params = new HashMap<String, String>();
        final PlayModel playModel = models.get(position);
        params.put("mobile", ZXUserUtil.getLastUser().getPhone());
        // Because "".trim() binds to the empty literal first, this is just the resID converted to
        // text.
        params.put("toneId", playModel.resID + "".trim());
        params.put("portal", Constants.PORTAL);
        ImusicApplication.getInstance().getController().setDefaultCrbt(params, new OnHttpPostListener() {
            @TargetApi(16)
            @Override
            public void onHttpRespondContent(int what, int code, String content) {
                Log.i("Tag_PlayerAdapter", "content:" + content);
                // The dialog is closed before parsing, so it closes on every server reply as well
                // as in onException.
                DialogManager.closeDialog(dialogProcess);

                try {
                    JSONObject object = new JSONObject(content);
                    String returnCode = JSONUtil.getString(object, "returnCode", "-1");
                    if (returnCode.equals("0000")) {
                        defaultColorRingModel = playModel;
                        //update this modify data icon
                        holder.ivModify.setBackground(mContext.getResources().getDrawable(R.drawable.modify_data_press));

                        //recovery original data icon
                        if (oldPositionMap.get("ivModify") != null && viewMap.get(oldPositionMap.get("ivModify")) != null) {
                            PlayerAdapter.ViewHolder viewHolderCache = viewMap.get(oldPositionMap.get("ivModify")).get();
                            View ivModifyCache = viewHolderCache.ivModify;
                            // The identity check keeps the icon just pressed from being reset when
                            // the same row is set as default twice.
                            if (ivModifyCache != holder.ivModify) {
                                ivModifyCache.setBackground(mContext.getResources().getDrawable(R.drawable.modify_data_normal));
                            }
                        }
                        // Recorded only on success, so a failed attempt leaves the previously
                        // pressed row as the one to restore next time.
                        oldPositionMap.put("ivModify", position);

                        if (handler != null) {
                            Message message = new Message();
                            message.what = 2;
                            message.obj = playModel;
                            handler.sendMessage(message);
                        }

                        AppUtils.showToast(mContext, "设置默认彩铃成功");

                    } else if (returnCode.equals("0579")) {
                        AppUtils.showToast(mContext, "设置默认彩铃失败，您的手机可能欠费");
                    } else {
                        AppUtils.showToast(mContext, "");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(mContext, "");
                }

            }

            @Override
            public void onException(int what, Exception e) {
                DialogManager.closeDialog(dialogProcess);
                e.printStackTrace();
                AppUtils.showToast(mContext, "");
            }
        });
    }


    // 根据资源ID查询彩铃播放地址并播放
    public void queryMusicFileByContentId(final PlayModel playModel) {
        // Fetches the file list for the ring and fills playModel's URL, size and bit rate from it,
        // then starts playback with the same icon-refreshing listener as the logo click. Public,
        // so callers can also trigger it directly.
        final String dialogProcess = DialogManager.showProgressDialog(mContext, "", null);
        Map<String, String> params = new HashMap<String, String>();
        // Again just the resID as text, since the trailing "".trim() applies only to the empty
        // literal.
        params.put("mdmcMusicId", "" + playModel.resID + "".trim());
        params.put("format", "mp3,wav");
        params.put("addressType", "1");
        params.put("bizType", "1");
        params.put("removeType", "1");

        params.put("mobile", ZXUserUtil.getLastUser().getPhone());
        params.put("imsi", PhoneUtil.getInstance(mContext).getIMSI());
        // clientVer is read from NetConfig, with null passed as the fallback.
        params.put("clientVer", NetConfig.getStringConfig("clientVer", null));
        params.put("channelId", "");
        params.put("portal", Constants.PORTAL);

        ImusicApplication.getInstance().getController().queryMusicFileByContentId(params,
                new OnHttpPostListener() {
                    @Override
                    public void onHttpRespondContent(int what, int code,
                                                     String content) {
                        Log.i("TAG_PlayerAdapter", "content:" + content);
                        DialogManager.closeDialog(dialogProcess);
                        try {
                            JSONObject object = new JSONObject(content);
                            String code2 = JSONUtil.getString(object, "code", "-1");
                            if (code2.equals("0000")) {
                                JSONArray cmsBizMusicFileList = object.getJSONArray("cmsBizMusicFileList");
                                int arrayLength = cmsBizMusicFileList.length();

                                //获取可用的播放地址
                                for (int i = 0; i < arrayLength; i++) {
                                    int bitRate;
                                    String JSONObjectStr = cmsBizMusicFileList.get(i).toString();
                                    bitRate = JSONUtil.getInt(new JSONObject(JSONObjectStr), "bitRate", -1);
                                    playModel.musicUrl = JSONUtil.getString(new JSONObject(JSONObjectStr), "fileAddress", null);
                                    playModel.size = JSONUtil.getLong(new JSONObject(JSONObjectStr), "fileSize", -1L);
                                    playModel.listenBitRate = bitRate;
                                    // Equivalent to bitRate >= 64.
                                    if (bitRate == 64 || bitRate > 64)
                                        break;
                                }

                                Log.i("TAG_PlayerAdapter", " playModel.musicUrl:" + playModel.musicUrl);

                                //播放彩铃
                                ColorRingPlayerManager.getInstance().play(mContext, playModel, new ColorRingPlayerManager.ColorRingPlayerListenrer() {
                                    @Override
                                    public void operationHandler(PlayModel playModel) {
                                        upDateSingleViewByModelResid(playModel, AdapterType.COLORING_LIBRARY_MANAGMENT);
                                        //通知handler更新播放暂停图标
                                        sendHandlerMessageByColorRingManager(playModel, 2, 3);
                                    }
                                });

                            } else {
                                // Non-"0000" replies only show the toast; playModel is left
                                // unchanged.
                                AppUtils.showToast(mContext, "该资源无法播放");
                                DialogManager.closeDialog(dialogProcess);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.showToast(mContext, "该资源无法播放");
                            DialogManager.closeDialog(dialogProcess);
                        }
                    }

                    @Override
                    public void onException(int what, Exception e) {
                        DialogManager.closeDialog(dialogProcess);
                        e.printStackTrace();
                        AppUtils.showToast(mContext, "该资源无法播放");
                    }
                });
    }


    private void sendHandlerMessageByColorRingManager(PlayModel playModel, int libraryId, int defaultId) {
        // Sends a single Message whose what is chosen by type: libraryId in library mode,
        // defaultId in default mode. Under any other type, what keeps the 0 that new Message()
        // starts with. For example, after a delete in library mode, (4, 5) sends 4. The model
        // always travels in obj.
        if (handler != null) {
            Message message = new Message();
            if (adapterType == AdapterType.COLORING_LIBRARY_MANAGMENT) {
                message.what = libraryId;
            } else if (adapterType == AdapterType.COLORING_DEFAULT_MANAGMENT) {
                message.what = defaultId;
            }
            message.obj = playModel;
            handler.sendMessage(message);
        }
    }


}
