/*
 * Builds the song menus and carries out whichever entry the user picks. Each get...MenuData method
 * returns MenuDataItem lists whose integer id is the only key that dealMenuBusiness and
 * shareMenuBusiness switch on. A label and icon added to a list therefore also need a matching
 * case. The show methods hand a list to the hosting BaseActivity, whose click listener routes back
 * into a dispatcher; ids 8 and 9 open a second menu through the same path. Share entries first run
 * checkResInfoByXC, which queries song info over HTTP, sets a playable URL and signals the caller
 * with a Handler message.
 */
package com.fenberen.mengwen.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.MenuDataItem;
import com.telmerex.imusic.controller.base.OnMenuItemClickListener;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.login.QQLogin;
import com.fenberen.mengwen.model.ColourRingProduct;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.model.TrackModel;
import com.fenberen.mengwen.share.weibo.ShareDialog;
import com.fenberen.mengwen.share.weibo.SinaWeibo;
import com.fenberen.mengwen.view.CommonTextDialog;
import com.fenberen.mengwen.yxapi.YXShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members; the Activity passed to every show method must be a BaseActivity,
 * because each one casts it without a check.
 */
public class PlayListMenuUtil {
    /**
     * Receives the results of ids 20 and 21. Only the five-argument showMenu assigns it, and the
     * other show methods never clear it, so it stays in place for later menus. It may be null, and
     * then a successful reply is dropped without notice.
     */
    private static MenuCallBack callBack;
    /**
     * 菜单操作回调
     */
    public interface MenuCallBack{
        /**
         * 通用操作
         * @param content
         */
        public void excute(String content);
        /**
         * 删除彩铃
         * @param content
         */
        public void excuteDeleteRing(String content);
        /**
         * 设置默认彩铃
         * @param content
         */
        public void excuteSetDafault(String content);
    }
    /**
     * 线上歌曲菜单
     */
    public static void showOnlineListMenu(final Activity m_context,final PlayModel playModel,final MySong song,List<MenuDataItem> menuDataItemList) {
        ((BaseActivity)m_context).showMenu(playModel.musicName,
                playModel.songerName, menuDataItemList, new OnMenuItemClickListener() {
                    @Override
                    public void onItemClick(MenuDataItem item) {
                        // Each click is passed on with the playModel and song captured when the
                        // menu was opened.
                        dealMenuBusiness(item, m_context, playModel, song);
                    }

                    // Dismissing the menu does nothing.
                    @Override
                    public void onCancel() {

                    }
                });
    }
    /**
     * 通用菜单
     * @param m_context
     * @param playModel
     * @param song
     * @param menuDataItemList
     */
    public static void showMenu(final Activity m_context,final PlayModel playModel,final MySong song,List<MenuDataItem> menuDataItemList) {
        ((BaseActivity)m_context).showMenu(playModel.musicName,
                playModel.songerName, menuDataItemList, new OnMenuItemClickListener() {
                    @Override
                    public void onItemClick(MenuDataItem item) {
                        dealMenuBusiness(item, m_context, playModel, song);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }
    /**
     * 通用菜单
     * @param m_context
     * @param playModel
     * @param song
     * @param menuDataItemList
     */
    public static void showMenu(final Activity m_context,final PlayModel playModel,final MySong song,List<MenuDataItem> menuDataItemList,MenuCallBack mMenuCallBack) {
        // Stored before the menu opens so the asynchronous replies in cases 20 and 21 can reach
        // it; a second call replaces the first listener even if its request is still pending.
        callBack = mMenuCallBack;
        ((BaseActivity)m_context).showMenu(playModel.musicName,
                playModel.songerName, menuDataItemList, new OnMenuItemClickListener() {
                    @Override
                    public void onItemClick(MenuDataItem item) {
                        dealMenuBusiness(item, m_context, playModel, song);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }
    /**
     * 在线播放菜单数据
     * @param model
     */
    public static List<MenuDataItem> getOnlineListMenuData(PlayModel model) {
        // Entries appear in this order: play next (5), download (4), like or unlike, add to (7),
        // set 彩铃 (2), set ring (9), share (8).
        List<MenuDataItem> data = new ArrayList<MenuDataItem>();
        // 稍后播
        data.add(new MenuDataItem(R.drawable.menu_playnext, "稍后播", 5));
        // 下载
        data.add(new MenuDataItem(R.drawable.menu_download, "下载",4));
        // The like slot follows the stored favorite state of resID: an uncollected song gets id 1
        // and a collected one gets id 19, so the menu offers the opposite of the current state.
        if(!FavoriteUtil.isCollectSong(model.resID))
            // 喜欢
            data.add(new MenuDataItem(R.drawable.menu_collect, "喜欢", 1));
        else
            // 取消喜欢
            data.add(new MenuDataItem(R.drawable.menu_cancel_love, "取消喜欢", 19));
        // 添加到
        data.add(new MenuDataItem(R.drawable.menu_add_ic, "添加到", 7));
        // 设彩铃
        data.add(new MenuDataItem(R.drawable.menu_ordercring, "设彩铃", 2));
        // 设铃声
        data.add(new MenuDataItem(R.drawable.menu_ordercring, "设铃声", 9));
        // 分享
        data.add(new MenuDataItem(R.drawable.menu_share, "分享", 8));
        return data;
    }
    /**
     * 第三方分享菜单数据
     */
    public static List<MenuDataItem> getShareListMenuData() {
        // Ids 13 to 17 have no case in dealMenuBusiness; they work only through showShareListMenu,
        // which routes them to shareMenuBusiness.
        List<MenuDataItem> data = new ArrayList<MenuDataItem>();
        data.add(new MenuDataItem(R.drawable.share_friends, "朋友圈",13));
        data.add(new MenuDataItem(R.drawable.share_weixin, "微信好友", 14));
        data.add(new MenuDataItem(R.drawable.share_yixin, "易信", 15));
        data.add(new MenuDataItem(R.drawable.share_weibo, "新浪微博", 16));
        data.add(new MenuDataItem(R.drawable.share_qq, "QQ好友", 17));
        return data;
    }
    /**
     * 管理彩铃菜单数据
     */
    public static List<MenuDataItem> getRingMGData(boolean isCanSetDafault) {
        List<MenuDataItem> data = new ArrayList<MenuDataItem>();
        // With false the list holds only 删除 (21); with true it is [设为默认 (20), 删除 (21)]. Both act
        // on playModel.coloringID and report through callBack.
        if(isCanSetDafault)
            data.add(new MenuDataItem(R.drawable.menu_default_ring, "设为默认",20));
        data.add(new MenuDataItem(R.drawable.menu_delete, "删除", 21));
        return data;
    }
    /**
     * 铃声选择菜单数据
     */
    public static List<MenuDataItem> getRingBussinessMenuData() {
        // Opened by id 9; both entries go through dealMenuBusiness again, id 10 to the alarm
        // setter and id 3 to the default-ring setter.
        List<MenuDataItem> data = new ArrayList<MenuDataItem>();
        data.add(new MenuDataItem(R.drawable.menu_alarm, "设闹钟铃声", 10));
        data.add(new MenuDataItem(R.drawable.menu_phone, "设来电铃声",3));
        return data;
    }
    /**
     * 分享菜单
     */
    public static void showShareListMenu(final Activity m_context, final PlayModel playModel, final MySong song,List<MenuDataItem> menuDataItemList) {
        ((BaseActivity)m_context).showShareMenu(playModel.musicName,
                playModel.songerName, menuDataItemList, null,new OnMenuItemClickListener() {
                    @Override
                    public void onItemClick(MenuDataItem item) {
                        // Unlike the other show methods, this listener sends clicks to
                        // shareMenuBusiness.
                        shareMenuBusiness(item, m_context, playModel, song);
                    }
                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * 处理各种Item操作
     * @param item
     */
    public static void dealMenuBusiness(MenuDataItem item,final Activity m_context,final PlayModel playModel,final MySong song){
        // Any id without a case, including the share ids 13 to 17, falls to default and does
        // nothing.
        System.out.println("item.id"+item.id);
        switch (item.id) {
            case 1:{
                // 添加到我的喜欢
                FavoriteUtil.favoriteSong(m_context,playModel,new FavoriteUtil.ResultListener() {
                    @Override
                    public void onSuccess() {
                        AppUtils.showToast(m_context, "成功添加到我的喜欢");
                    }

                    @Override
                    public void onFail(String text) {
                        AppUtils.showToast(m_context, text);
                    }
                });
                // The analytics event is sent as soon as the request starts, before the favorite
                // result arrives, so it counts taps rather than successes.
                MobclickAgent.onEvent(m_context, "activity_source_like", Constants.um_column_name);
                Log.d("MobclickAgent.onEvent", "activity_source_like onClick"+Constants.um_column_name);
                break;
            }
            case 2:{
                // A song with resID 0 and musicType 1 cannot be ordered; the early return also
                // skips the analytics event below.
                if (playModel.resID == 0l
                        && playModel.musicType == 1) {
                    AppUtils.showToast(m_context, "该歌曲不能设置彩铃");
                    return;
                }
                DialogUtil.showOrderRingDialog(m_context, playModel, new CommonTextDialog.DialogOrderingCallBack() {
                    @Override
                    public void callBackOk(ColourRingProduct mColourRingProduct) {
                        // The purchase runs only after the dialog confirms, using the product the
                        // dialog chose; cancelling does nothing.
                        ColourRingBussnesUtil.purchaseCRBT(m_context, playModel, mColourRingProduct);
                    }
                    @Override
                    public void callBackCancel() {

                    }
                });
                MobclickAgent.onEvent(m_context, "activity_source_order", Constants.um_column_name);
                Log.d("MobclickAgent.onEvent", "activity_source_order onClick"+Constants.um_column_name);
                break;
            }
            case 3:{
                RingAbilityUtil.setDefaultRing(playModel, m_context);
                MobclickAgent.onEvent(m_context, "activity_source_set_ring", Constants.um_column_name);
                Log.d("MobclickAgent.onEvent", "activity_source_set_ring onClick"+Constants.um_column_name);
                break;
            }
            case 10:{
                RingAbilityUtil.setDefaultAlarmRing(playModel, m_context);
                MobclickAgent.onEvent(m_context, "activity_source_set", Constants.um_column_name);
                Log.d("MobclickAgent.onEvent", "activity_source_set onClick"+Constants.um_column_name);
                break;
            }
            case 11:{
                RingAbilityUtil.setDefaultMsgRing(playModel, m_context);
                MobclickAgent.onEvent(m_context, "activity_source_set", Constants.um_column_name);
                Log.d("MobclickAgent.onEvent", "activity_source_set onClick"+Constants.um_column_name);
                break;
            }
            case 20:{
                //设置默认彩铃
                ImusicApplication.getInstance().getController().setDefaultRing(playModel.coloringID, new OnHttpPostListener() {

                    @Override
                    public void onHttpRespondContent(int what, int code, String content) {
                        if (code == 200) {
                            if(callBack != null){
                                callBack.excuteSetDafault(content);
                            }
                        } else {
                            // A non-200 code and an exception both show the same retry toast.
                            AppUtils.showToast(m_context, "设置彩铃失败，请重试！");
                        }

                    }

                    @Override
                    public void onException(int what, Exception e) {
                        AppUtils.showToast(m_context, "设置彩铃失败，请重试！");
                    }
                });
                break;
            }
            case 21:{
                //删除彩铃
                ImusicApplication.getInstance().getController().deleteRing(playModel.coloringID, new OnHttpPostListener() {

                    @Override
                    public void onHttpRespondContent(int what, int code, String content) {
                        if (code == 200) {
                            if(callBack != null){
                                callBack.excuteDeleteRing(content);
                            }
                        } else {
                            AppUtils.showToast(m_context, "删除铃声失败，请重试！");
                        }

                    }

                    @Override
                    public void onException(int what, Exception e) {
                        AppUtils.showToast(m_context, "删除铃声失败，请重试！");
                    }
                });
                break;
            }
            case 4:{
                DownLoadSongUtil.download(m_context,playModel);
                MobclickAgent.onEvent(m_context, "activity_source_download", Constants.um_column_name);
                Log.d("MobclickAgent.onEvent", "activity_source_download onClick" + Constants.um_column_name);
                break;
            }
            case 5:{
                // The play manager receives playModel.clone() rather than the caller's instance.
                MusicPlayManager.getInstance(m_context).addToNextPlay(playModel.clone());
                AppUtils.showToast(m_context, "成功添加到下一首");
                MobclickAgent.onEvent(m_context, "activity_source_online_later", Constants.um_column_name);
                Log.d("MobclickAgent.onEvent", "activity_source_online_later onClick"+Constants.um_column_name);
                break;
            }
            case 7:{
                // PlaylistUtil takes a list, so the single song is wrapped in a one-element list.
                List<PlayModel> pmList = new ArrayList<PlayModel>();
                pmList.add(playModel);
                PlaylistUtil.getPlaylist(m_context, pmList);
                MobclickAgent.onEvent(m_context, "activity_source_add", Constants.um_column_name);
                Log.d("MobclickAgent.onEvent", "activity_source_add onClick"+Constants.um_column_name);
                break;
            }
            case 8:{
                // Opens the second-level share menu; no share work starts until an entry there is
                // tapped.
                showShareListMenu(m_context,playModel,song,getShareListMenuData());
                MobclickAgent.onEvent(m_context, "activity_source_share", Constants.um_column_name);
                Log.d("MobclickAgent.onEvent", "activity_source_share onClick"+Constants.um_column_name);
                break;
            }
            case 9:{
                // Uses the four-argument showMenu, so the ring submenu keeps whatever callBack was
                // stored earlier.
                showMenu(m_context, playModel, song, getRingBussinessMenuData());
                break;
            }
            case 19:{
                //取消收藏
                FavoriteUtil.deleteFavoriteSong(m_context,playModel,new FavoriteUtil.ResultListener() {
                    @Override
                    public void onSuccess() {
                        AppUtils.showToast(m_context, "成功取消我的喜欢");
                    }
                    @Override
                    public void onFail(String text) {
                        AppUtils.showToast(m_context, text);
                    }
                });
                MobclickAgent.onEvent(m_context, "activity_source_like_cancel", Constants.um_column_name);
                Log.d("MobclickAgent.onEvent", "activity_source_like_cancel onClick"+Constants.um_column_name);
                break;
            }
            case 12:
            {
                // Does the same as id 3 but sends no analytics event.
                RingAbilityUtil.setDefaultRing(playModel, m_context);
            }
                break;
            default:
                break;
        }
    }
    /**
     * 处理各种分享Item操作
     * @param item
     */
    public static void shareMenuBusiness(MenuDataItem item,final Activity m_context,final PlayModel playModel,final MySong song){
        // The dialog is built on the application context, which has no activity window, so its
        // window type is set to system alert before show(). Each branch that passes a Handler
        // dismisses the dialog when the message arrives, whatever its what value.
        final ProgressDialog mpDialog = new ProgressDialog(m_context.getApplicationContext());
        mpDialog.setMessage("加载中,请稍后...");
        mpDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mpDialog.show();
        // The lookup writes musicUrl and the parsed fields into this clone, and the share calls
        // read them from it; the resID checks below still read playModel.
        final PlayModel model = playModel.clone();
        switch (item.id) {
            case 13:{
                // Without the client the branch closes the dialog and ends before any network
                // request.
                if(!WXShareUtil.getWXAPI(m_context).isWXAppInstalled()){
                    if(mpDialog!=null&&mpDialog.isShowing())
                        mpDialog.dismiss();
                    AppUtils.showToast(m_context, "未安装微信客户端！");
                    return;
                }
                // The Handler is created on the calling thread, so handleMessage runs on that
                // thread's Looper. Message 0 means model was filled; any other value only closes
                // the dialog.
                checkResInfoByXC(model, m_context, playModel.songerName,playModel.contentId,playModel.resID+"",new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        if(mpDialog!=null&&mpDialog.isShowing())
                            mpDialog.dismiss();
                        switch (msg.what) {
                            case 0:
                                // With no positive resID there is no song page to link, so a text
                                // share is sent instead of a music share.
                                if(playModel.resID<=0){
                                    // The last argument is 0 here and 1 in case 14; that value is
                                    // the only difference between the two WXShareUtil branches.
                                    WXShareUtil.shareText(m_context, model, 0);
                                    return;
                                }
                                // The link is built from model.resID plus fixed query parameters;
                                // each share branch repeats the same pattern.
                                WXShareUtil.shareMusic(m_context, model.musicUrl, model.musicName,
                                        model.songerName, "http://m.music-share.example/share/"+model.resID+"?from=zte&cc=5396", 0,model.singerPic);
                                break;
                        }
                    }
                });
                break;
            }
            case 14:{
                if(!WXShareUtil.getWXAPI(m_context).isWXAppInstalled()){
                    if(mpDialog!=null&&mpDialog.isShowing())
                        mpDialog.dismiss();
                    AppUtils.showToast(m_context, "未安装微信客户端！");
                    return;
                }
                checkResInfoByXC(model, m_context, playModel.songerName,playModel.contentId,playModel.resID+"",new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        if(mpDialog!=null&&mpDialog.isShowing())
                            mpDialog.dismiss();
                        switch (msg.what) {
                            case 0:
                                if(playModel.resID<=0){
                                    WXShareUtil.shareText(m_context, model, 1);
                                    return;
                                }
                                System.out.println("http://m.music-share.example/share/"+model.resID);
                                WXShareUtil.shareMusic(m_context, model.musicUrl, model.musicName,
                                        model.songerName, "http://m.music-share.example/share/"+model.resID+"?from=zte&cc=5396", 1,model.singerPic);
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
            }
            case 15:{
                // Follows the same flow as case 13, but checks the YX client and shares through
                // YXShareUtil with argument 0.
                if(!YXShareUtil.getAPI(m_context).isYXAppInstalled()){
                    if(mpDialog!=null&&mpDialog.isShowing())
                        mpDialog.dismiss();
                    AppUtils.showToast(m_context, "未安装易信客户端！");
                    return;
                }
                checkResInfoByXC(model, m_context, playModel.songerName, playModel.contentId,playModel.resID+"",new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        if(mpDialog!=null&&mpDialog.isShowing())
                            mpDialog.dismiss();
                        switch (msg.what) {
                            case 0:
                                if(playModel.resID<=0){
                                    YXShareUtil.shareText(m_context, model, 0);
                                    return;
                                }
                                YXShareUtil.shareMusic(m_context, model.musicUrl, model.musicName,
                                        model.songerName, "http://m.music-share.example/share/"+model.resID+"?from=zte&cc=5396", 0,model.singerPic);
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
            }
            case 17:{
                // This branch checks neither for an installed client nor for resID, so a song with
                // resID 0 still gets a link built from 0.
                checkResInfoByXC(model, m_context, playModel.songerName,playModel.contentId,playModel.resID+"",new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        if(mpDialog!=null&&mpDialog.isShowing())
                            mpDialog.dismiss();
                        switch (msg.what) {
                            case 0:
                                new QQLogin(m_context, null).toShareQQ(
                                        model.musicName, model.songerName,"http://m.music-share.example/share/"+model.resID+"?from=zte&cc=5396",model.singerPic, model.musicUrl,"音乐播放器");
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
            }
            case 18:{
                // Only shows a warning toast and starts no lookup.
                AppUtils.showToastWarn(m_context, "分享QQ空间");
                break;
            }
            case 16:{
                // Here the loading dialog closes before the lookup, so no progress shows while it
                // runs; the check in the Handler then finds it already hidden.
                if(mpDialog!=null&&mpDialog.isShowing())
                    mpDialog.dismiss();
                checkResInfoByXC(model, m_context, playModel.songerName,playModel.contentId,playModel.resID+"",new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        if(mpDialog!=null&&mpDialog.isShowing())
                            mpDialog.dismiss();
                        switch (msg.what) {
                            case 0:
                                ShareDialog.show(m_context, "分享到新浪微博", model.musicName, model.songerName,
                                        ShareDialog.TYPE_WEIBO_MUSIC, model.singerPic, null,new ShareDialog.OnShareListener(){
                                    @Override
                                    public void onShare(String shareText) {
                                        // A null or empty text from ShareDialog falls back to a
                                        // default line. For example, with musicName Foo and empty
                                        // input, the post text is 分享好听音乐《Foo》 followed by the song
                                        // link.
                                        String text = null == shareText
                                                || TextUtils.isEmpty(shareText) ? "分享好听音乐《"+ model.musicName + "》"
                                                : shareText;
                                        SinaWeibo.toShare(m_context, text+"http://m.music-share.example/share/"+model.resID+"?from=zte&cc=5396", model.singerPic);
                                    }
                                    @Override
                                    public void onDismiss() {

                                    }

                                });
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
            }
            default:
                break;
        }
    }



    /**
     * Each path below sends exactly one message to handler. It sends what 1 for no network, a
     * non-200 reply, a parse failure or an exception, and what 0 only after model.musicUrl has
     * been set.
     */
    public static void checkResInfoByXC(final PlayModel model,final Context mContext,final String songerName,final String contentId, final String resID,
                                        final Handler handler) {
        if(!NetworkUtil.isNetworkConnectivity(mContext)){
            // No request is made when offline; callers treat 1 as failure and just close their
            // dialog.
            handler.sendEmptyMessage(1);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        String singerName = songerName;
        try {
            // A null singer name is replaced by 未知 before encoding, so the parameter is never
            // missing.
            if (singerName == null) {
                singerName = "未知";
            }
            // The name is URL-encoded here, and the result is encoded again when stored under
            // singerName. For example, a space becomes + and then %2B.
            String mContent = URLEncoder.encode(new String(singerName.toString().getBytes("UTF-8")), "UTF-8");
            params.put("contentId", contentId);
            params.put("mdmcMusicId", resID+"");
            params.put("singerName", URLEncoder.encode(mContent, "UTF-8"));
            params.put("type", "lrc");
            params.put("portal", Constants.PORTAL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImusicApplication.getInstance().getController().QuerySongInfo(params,new OnHttpPostListener() {
            @Override
            public void onHttpRespondContent(int what, int code, String content) {
                if (code == 200) {
                    NetworkUtil.getNetworkType(mContext);
                    int bitRate = 3;
                    List<TrackModel> trackList = new ArrayList<TrackModel>();
                    // JsonParser fills model and trackList from the reply; only a result of 0
                    // counts as found.
                    int result = JsonParser.parse(content, model, trackList);
                    if (result == 0) {
                        // getMaxUrl picks a URL from trackList using the bit-rate argument 3 set
                        // above; this musicUrl is what the share branches send.
                        model.musicUrl = MusicPlayManager.getInstance(mContext).getMaxUrl(trackList, bitRate);
                        Log.i("textZX","播放地址为："+model.musicUrl);
                        handler.sendEmptyMessage(0);
                    } else {
                        // The failure toasts are shown here, so the share Handlers show none
                        // themselves on message 1.
                        AppUtils.showToast(mContext, "找不到相关资源！");
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    AppUtils.showToast(mContext, "网络连接出错，请您检查网络！");
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onException(int what, Exception e) {
                AppUtils.showToast(mContext, "网络连接出错，请您检查网络！");
                handler.sendEmptyMessage(1);
            }
        });
    }
}
