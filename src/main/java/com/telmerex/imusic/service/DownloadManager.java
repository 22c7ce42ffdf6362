/*
 * Queues, runs and finishes song downloads for one app-wide instance. It keeps two lists of
 * DownloadInfo rows read through DefaultDAO: visible rows (visible=1) in downloadList and
 * offline-cache rows (visible=0) in offLineCacheList. Adding a song resolves a URL through the
 * song-info and download-URL services, then inserts a row in state 0. Every change notification on
 * that table is debounced into mHandler, which starts the newest waiting visible row or, when none
 * is waiting or running, the oldest cache row. Transfer messages update the row, the single
 * status-bar notification and the listeners; on completion the .dat file is renamed and a
 * MusicInfo entry is written. start(Context) must run first, because it sets mContext and
 * registers the observer that drives the scheduling.
 */
package com.telmerex.imusic.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.util.DownloadFileUtil;
import com.telmerex.globalLibrary.util.FileUtil;
import com.telmerex.globalLibrary.util.MD5Util;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.globalLibrary.util.Pinyin4JUtil;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.net.util.JSONUtil;
import com.telmerex.imusic.utils.NetUnits;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetBitRateList;
import com.telmerex.net.imusic.CmdGetRing;
import com.telmerex.net.imusic.element.DialogElement;
import com.telmerex.net.imusic.element.PicInfo;
import com.telmerex.net.util.GSONUtil;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.communication.response.MusicTrackResponse;
import com.fenberen.mengwen.model.TrackModel;
import com.fenberen.mengwen.ui.HomeMainAcitivity;
import com.fenberen.mengwen.ui.adapter.MusicEvent;
import com.fenberen.mengwen.util.DialogManager;
import com.fenberen.mengwen.util.JsonParser;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载管理。
 */
public class DownloadManager{
    
    /**
     * Fifteen-second timeout for the song-info progress dialog. Each path that closes that dialog
     * cancels it and sets it to null, and a new lookup cancels any earlier one before arming its
     * own.
     */
    Timer timer;
    /**
     * Key returned by DialogManager.showProgressDialog. Later steps test it to learn whether the
     * dialog is still open, and a closed dialog makes them drop their result.
     */
    String progressFlag;
    /**
     * The Timer runs on its own thread, so it posts message 1 here. The toast and the dialog close
     * then run on the thread that created this handler in checkDownItemForXC.
     */
    private Handler timerHandler;
    
    /**
     * Message code posted by downObserver and consumed by mHandler to reload the list and pick the
     * next transfer.
     */
    public static final int UPDATE_DOWNLIST = 0;
    /**
     * The message "what" used when the background getDownloadList(Context, Handler) hands its
     * result list to the caller's handler.
     */
    public static final int GET_DOWN_LIST = 10010;
    Context mContext;
    /**
     * The row of the visible transfer in progress. The progress handler checks each message
     * against its savePath and downloadUrl, and setDownloadState and delDownloadInfo compare
     * against it to cancel.
     */
    private DownloadInfo curDownInfo; //当前正在下载的任务
    /**
     * Value returned by DownloadFileUtil.download for the visible transfer. Messages carrying a
     * different "flag" are ignored, and cancelDownload is given this value.
     */
    private String musicDownFlag = ""; //标识当前任务
    /**
     * Offline-cache rows (state not 3, visible 0) in ascending id order. startDownCache always
     * takes element 0 of this list.
     */
    private List<DownloadInfo> offLineCacheList; //缓存任务列表
    /**
     * Flag of the cache transfer, compared with each message's "flag" exactly as musicDownFlag is
     * for visible transfers.
     */
    private String cacheFlag = "";
    /**
     * Only one info listener is held; each setDownloadInfoListener call replaces the previous one.
     */
    private DownloadInfoListener downloadInfoListener;
    /**
     * Created lazily by getInstance on its first call.
     */
    private static DownloadManager mInstance;
    /**
     * Weak references let registered listeners be collected without an explicit remove. Cleared
     * entries are skipped when notifying but stay in the list. This list is created on the first
     * add, unlike the state list below, which exists from class load.
     */
    private static List<WeakReference<DownLoadCountChangeListener>> downLoadCountChangeListeners;
    private static List<WeakReference<DownloadStateChangeListener>> downLoadStateChangeListeners = new ArrayList<WeakReference<DownloadStateChangeListener>>();
    /**
     * Visible rows (visible=1), newest id first. Every database read replaces it with a new list
     * object, and progress code edits its elements in place so that listeners see current values.
     */
    List<DownloadInfo> downloadList ;
    /**
     * Each change drops a pending UPDATE_DOWNLIST and posts a new one 700 ms later. Bursts of row
     * writes, such as one per progress message, therefore collapse into one reload once 700 ms
     * pass without a change.
     */
    private final ContentObserver downObserver = new ContentObserver(null) {
        public void onChange(boolean selfChange) {
            mHandler.removeMessages(UPDATE_DOWNLIST);
            mHandler.sendEmptyMessageDelayed(UPDATE_DOWNLIST, 700);
        }
    };
    /**
     * Scheduler for the visible queue and the offline cache. It was built with the no-argument
     * constructor, so it handles messages on the looper of the thread that created the singleton.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != UPDATE_DOWNLIST) {
                return;
            }
            // Reads the visible rows from the database every time, so a row edited or inserted
            // elsewhere is seen before deciding what to start.
            downloadList = getDownloadList(mContext, true, false);
            boolean hasStartItem = false;
            boolean needDownCache = true;
            // 是否已有正在下载的任务
            for (DownloadInfo downInfo : downloadList) {
                if (downInfo.state == 1) {
                    hasStartItem = true;
                    needDownCache = false;
                    break;
                }
            }
            // 没有则开始第一个等待中的任务
            if (!hasStartItem) {
                // Rows arrive ordered by id descending, so the waiting row picked is the newest.
                // With waiting ids 5, 7 and 9, row 9 starts first. The row is saved as state 1
                // before startDownload, so the reload caused by that write finds a running row and
                // starts nothing more.
                for (DownloadInfo downInfo : downloadList) {
                    if (downInfo.state == 0) {
                        downInfo.state = 1;
                        new DefaultDAO(mContext).updateByPrimaryKey(downInfo);
                        curDownInfo = downInfo;
                        needDownCache = false;
                        startDownload(mContext, true);
                        break;
                    }
                }
            }
            // 没有下载任务时处理离线缓存
            if (needDownCache) {
                boolean hasCacheItem = false;
                // Reads the in-memory cache list. The database is queried for it on the first call,
                // and again before a new cache transfer is started.
                for (DownloadInfo info : getCacheList(false)) {
                    if (info.state == 1) {
                        hasCacheItem = true;
                        break;
                    }
                }
                // A new cache transfer begins only if no cached row is in state 1. The list is
                // re-read first so that rows inserted by a batch add are included.
                if (!hasCacheItem) {
                    getCacheList(true);
                    startDownCache();
                }
            }
        }
    };
  //判断传入的歌曲是否已下载
    public boolean isDoenload(Context context,String musicName,String singName){
      if(getDownloadList(context)!=null){
          String tempStr = musicName+""+singName;
          if(tempStr !=null){
              for(DownloadInfo mInfo:downloadList){
            	  String currStr = mInfo.musicName+""+mInfo.artist;
            	  if(tempStr.equals(currStr)){
            		  return true;
            	  }
            	  
              }
          }
      }
        return false;
    }
    /**
     * Returns the single shared instance, creating it on the first call.
     */
    public static DownloadManager getInstance(){
        if(mInstance == null) {
            mInstance = new DownloadManager();
        }
        return mInstance;
    }
    
    /**
     * Adds the listener unless a live reference already equals it, so registering the same object
     * twice keeps one entry. Only the duplicate scan is inside the synchronized block.
     */
    public void addDownLoadCountChangeListener(DownLoadCountChangeListener listener){
        if(downLoadCountChangeListeners == null){
            downLoadCountChangeListeners = new ArrayList<WeakReference<DownLoadCountChangeListener>>();
        }
        boolean exist = false;
        synchronized (downLoadCountChangeListeners) {
            for (WeakReference<DownLoadCountChangeListener> weak : downLoadCountChangeListeners) {
                if (weak.get() != null && weak.get().equals(listener)) {
                    exist = true;
                    break;
                }
            }
        }
        if(!exist){
            WeakReference<DownLoadCountChangeListener> downLoadInfoChangeListener = new WeakReference<DownLoadCountChangeListener>(listener);
            downLoadCountChangeListeners.add(downLoadInfoChangeListener);
        }
    }
    
    /**
     * Same duplicate rule as the count listeners: a listener that equals a live entry is not added
     * again.
     */
    public void addDownLoadStateChangeListener(DownloadStateChangeListener listener){
        boolean exist = false;
        synchronized (downLoadStateChangeListeners) {
            for (WeakReference<DownloadStateChangeListener> weak : downLoadStateChangeListeners) {
                if (weak.get() != null && weak.get().equals(listener)) {
                    exist = true;
                    break;
                }
            }
        }
        if (!exist) {// 如果有相同的监听者，那么就不加入
            WeakReference<DownloadStateChangeListener> downLoadInfoChangeListener = new WeakReference<DownloadStateChangeListener>(
                    listener);
            downLoadStateChangeListeners.add(downLoadInfoChangeListener);
        }
    }
    public void setDownloadInfoListener(DownloadInfoListener downloadInfoListener){
        this.downloadInfoListener = downloadInfoListener;
    }
    /**
     * Removes the first live reference equal to the listener. The break right after remove keeps
     * the loop from going on over the list it has just changed.
     */
    public void removeDownLoadCountChangeListener(DownLoadCountChangeListener listener){
        if(downLoadCountChangeListeners != null && listener != null){
            synchronized (downLoadCountChangeListeners) {
                for(WeakReference<DownLoadCountChangeListener> weak : downLoadCountChangeListeners){
                    if(weak.get() != null && weak.get().equals(listener)){
                        downLoadCountChangeListeners.remove(weak);
                        break;
                    }
                }
            }
        }
    }
    public void removeDownLoadStateChangeListener(DownloadStateChangeListener listener){
        if( listener != null){
            synchronized (downLoadStateChangeListeners) {
                for(WeakReference<DownloadStateChangeListener> weak : downLoadStateChangeListeners){
                    if(weak.get() != null && weak.get().equals(listener)){
                        downLoadStateChangeListeners.remove(weak);
                        break;
                    }
                }
            }
        }
    }
    /**
     * Called after rows are inserted, deleted or finish, so listeners can recount. It walks the
     * list without taking its lock.
     */
    @SuppressWarnings("static-access")
    private void notifyDownloadCountChanged(){
        if(downLoadCountChangeListeners != null && downLoadCountChangeListeners.size() > 0){
            for(WeakReference<DownLoadCountChangeListener> weakListener : downLoadCountChangeListeners){
                if(weakListener.get() != null){
                    weakListener.get().downloadCountChanged();
                }
            }
        }
    }
    @SuppressWarnings("static-access")
    private void notifyDownloadStateChanged(List<DownloadInfo> stateList){
        if(downLoadStateChangeListeners != null && downLoadStateChangeListeners.size() > 0){
            for(WeakReference<DownloadStateChangeListener> weakListener : downLoadStateChangeListeners){
                if(weakListener.get() != null){
                    weakListener.get().downloadStateChange(stateList);
                }
            }
        }
    }
    /**
     * 初始化监听
     * 
     * @param context
     */
    public void start(Context context) {
        if (context == null) {
            return;
        }
        this.mContext = context;
        mContext.getContentResolver()
                .registerContentObserver(
                        DefaultDAO.getContentPresolverUri(mContext, DownloadInfo.class),
                        true, downObserver);
    }

    /**
     * 关闭监听
     * 
     * @param context
     */
    public void stop(Context context) {
        context.getContentResolver().unregisterContentObserver(downObserver);
        // 关闭通知栏
        DownloadNotification.hideNotification();
        DefaultDAO dao = new DefaultDAO(context);
        DownloadInfo info = new DownloadInfo();
        info.state = 2;
        // Every visible row not in state 3 is saved as state 2. The scheduler starts only state-0
        // rows, so these rows are not restarted on their own after the next start.
        dao.update(info, new String[] { "state" }, "state<>? and visible = ? ", new String[] { "3","1" });
    }

    

    /**
     * 
     * 已废弃，仅提示
     * 
     * @param context
     * @param downInfo
     */
    public void download(Context context, DownloadInfo downInfo) {
        if (NetUnits.checkNetworkState(context, 0)) {
            Toast.makeText(context, "该方法废弃", 1).show();
        }
    }

    /**
     * 开始下载入口
     * */
    public void download(Activity context, DownloadInfo downInfo,
            PlayModel playModel) {
        // Entry point for a single song from an Activity. After the network check it enters the
        // main path with toasts enabled.
        if (NetUnits.checkNetworkState(context, 0)) {
            download(playModel, context, downInfo, true);
        }
    }

    /**
     * Requires at least 20 * 1024 * 1024 = 20,971,520 bytes of free external storage and a
     * connection. A failed check shows a toast only when showToast is set.
     */
    public void download(final PlayModel playModel, final Activity context,
            final DownloadInfo downInfo, final boolean showToast) {
        if (PhoneUtil.getAvailableExternalMemorySize(context) < 20 * 1024 * 1024) {
            if(showToast){
                AppUtils.showToastWarn(context,"存储卡内存不足");
            }
        }else if (!NetworkUtil.isNetworkConnectivity(context)) {
            if(showToast){
                AppUtils.showToastWarn(context,"网络连接错误，请检查网络设置");
            }
        } 
        else {
            // Last step of every add path: message 0 carrying the DownloadInfo. A row with a URL
            // is inserted as waiting and visible, and that insert drives the scheduler. The
            // "added" toast and the count callback run even when the message carries nothing.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (showToast) {
                        AppUtils.showToast(context, "歌曲已添加到下载列表");
                    }
                    if (msg.obj != null) {
                        DownloadInfo info = (DownloadInfo) msg.obj;
                        if (info != null && info.downloadUrl != null) {
                            info.state = 0;
                            info.visible = 1;
                            DefaultDAO dao = new DefaultDAO(context);
                            dao.insert(info);
                        }
                    }
                    notifyDownloadCountChanged();
                    super.handleMessage(msg);
                }
            };
            /** 资源类型缺省为5 */
            downInfo.resType = 5;
            downInfo.visible = 1;
            checkDownItemForXC(playModel, context, downInfo, handler, showToast);
        }
    }
    //处理xc异网会员的下载
    private void checkDownItemForXC(final PlayModel model,final Activity context,final DownloadInfo info,final Handler handler,final boolean showToast){
    	//本地音乐的情况
    	if(info.resID==0){
    		 String savedPath = getMusicDownloadPath(context, info) + ".mp3";
    		 if(FileUtil.fileExists(savedPath)){
    	         AppUtils.showToast(context, "歌曲已存在，请到本地音乐中查看吧");
    	         return;
    		 }
    	}
    	// No URL yet: the URL has to come from the song-info lookup or from the dialog callback
    	// below.
    	if(TextUtils.isEmpty(info.downloadUrl)){
    		timerHandler = new Handler(){
    			@Override
    			public void handleMessage(Message msg) {
    				 super.handleMessage(msg);
                     switch (msg.what) {
                     	case 1:
                     		// After a timeout the HTTP callback may still arrive. queryDownLoad
                     		// then finds the dialog closed and drops the result, so a late answer
                     		// queues nothing.
                     		AppUtils.showToast(mContext, "网络连接超时,请稍后再试");
                     		if (DialogManager.isProgressShowing(progressFlag)) {
                     			DialogManager.closeDialog(progressFlag);
                     		}
                     		break;
                     	default:
                     		break;
                     }
    			}
    		};
    		// Runs with the JSON that DialogManager hands back. For type "download" it copies url,
    		// artist, musicName, resId, resType and bit into info, falling back to "" or 0 for
    		// missing keys, and calls download again. A non-empty url then takes the URL path; an
    		// empty one repeats the lookup.
    		DialogManager.LocalCallInterface callBack = new DialogManager.LocalCallInterface() {
				
				@Override
				public void onFinished(String json) {
					 try {
						 JSONObject jsonObject =new JSONObject(json);
		                String type = JSONUtil.getString(jsonObject, "type", "");
		                if(type.equals("download")){
							if (!NetworkUtil.isNetworkConnectivity(context)) {
								AppUtils.showToast(mContext, "网络连接错误，请检查网络设置");
							} else {
								String url = JSONUtil.getString(jsonObject, "url", "");
								info.downloadUrl = url;
								info.artist = JSONUtil.getString(jsonObject, "artist", "");
								info.musicName = JSONUtil.getString(jsonObject, "musicName", "");
								info.resID = JSONUtil.getInt(jsonObject, "resId", 0);
								info.resType = JSONUtil.getInt(jsonObject, "resType", 0);
								info.bit = JSONUtil.getInt(jsonObject, "bit", 0);
								DialogManager.isMsg = true;
								download(model, context, info, true);
							}
		                }
					 } catch (JSONException e) {
							e.printStackTrace();
					 }
				}
				
				@Override
				public void onFailed() {
					
				}
			};
			// The key is stored before the timer is armed, so a timeout always closes the dialog
			// that belongs to this lookup.
			progressFlag =
            DialogManager.showProgressDialog(context,
                    "正在请求数据,请您稍等...", callBack);
			//计时器
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (timerHandler != null) {
                        timerHandler.sendEmptyMessage(1);
                    }
                }
            }, 15 * 1000);
            // The singer name is URL-encoded once into mContent and again when put into params. A
            // space becomes "+" and then "%2B". A null artist is sent as "未知".
            Map<String, String> params = new HashMap<String, String>();
            try {
                String singerName = info.artist;
                if (singerName == null) {
                    singerName =
                            "未知";
                }
                String mContent =
                        URLEncoder.encode(
                                new String(singerName.toString().getBytes("UTF-8")),
                                "UTF-8");
                params.put("contentId", "" + info.contentId);
                params.put("mdmcMusicId", "" + info.resID);
                params.put("singerName", URLEncoder.encode(mContent, "UTF-8"));
                params.put("type", "lrc");
                params.put("portal",Constants.PORTAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ImusicApplication.getInstance().getController()
                    .QuerySongInfo(params, new OnHttpPostListener() {

                        @Override
                        public void onHttpRespondContent(int what, int code,
                                String content) {
                            if (code == 200) {
                            	//根据网络类型取出音质
                                boolean isWiFi = "wifi".equals(NetworkUtil.getNetworkType(context));
                                // Picks rate type 4 on Wi-Fi and 3 otherwise. The first track of
                                // that type sets model.musicUrl; if none matches, musicUrl keeps
                                // its earlier value.
                                int bitRate = isWiFi ? 4: 3;
                                List<TrackModel> list = new ArrayList<TrackModel>();
                                // JsonParser.parse fills model and list, and this path treats a
                                // return of 0 as success.
                                int result = JsonParser.parse(content, model, list);
                                if(result==0){
                                	for(TrackModel m:list){
                                		if(m.getRateType()==bitRate){
                                			model.musicUrl = m.sourceUrl;
                                			break;
                                		}
                                	}
                                	// CmdGetRing here only carries the lyric and cover URL to the
                                	// two worker threads, and each thread works out its own file
                                	// path from info.
                                	CmdGetRing  getRing = new CmdGetRing();
                                	//歌词
                                	if (model.lrc!= null) {
                                		getRing.response.lyric = (String) model.lrc;
                                		new LyricSaveThread(context, info, getRing).start();
                                	}
                                	//封面
                                    if(model.picInfos!=null&&model.picInfos.size()>0){
                                    	List<PicInfo> pics = new ArrayList<PicInfo>();
                                    	PicInfo mPicInfo = new PicInfo();
                                    	// Only the first picture URL is passed on for the cover.
                                    	mPicInfo.picUrl = model.picInfos.get(0);
                                    	pics.add(mPicInfo);
                                    	getRing.response.pics = pics;
                                    	new PicDownloadThread(context, info, getRing).start();
                                    }
                                    // Continues to the download-URL query only if the progress
                                    // dialog is still open, that is, the 15-second timer has not
                                    // fired.
                                    queryDownLoad(model, context, info, handler,showToast);
                                }else{
                                	// On a parse failure or a non-200 code the dialog and timer
                                	// are closed here, because queryDownLoad is not reached.
                                	closeProgressAndTimer();
                                	AppUtils.showToast(mContext, "找不到相关资源！");
                                }
                            } else {
                                closeProgressAndTimer();
                                AppUtils.showToast(mContext, "网络连接出错，请您检查网络！");
                            }
                        }

                        @Override
                        public void onException(int what, Exception e) {
                            closeProgressAndTimer();
                            AppUtils.showToast(mContext, "网络连接出错，请您检查网络！");
                        }
                    });
    	}else{
    		// Duplicate check using DownloadInfo.equals against the visible rows. If the list was
    		// never loaded it is null and the check is skipped.
    		if (downloadList != null) {
                if (downloadList.contains(info)) {
                    for (DownloadInfo mInfo : downloadList) {
                        if (mInfo.equals(info)) {
                            // 下载完成但文件已不存在时重置任务，以便重新下载；否则提示已存在或已添加。
                            if (mInfo.state == 3) {
                                File file = new File(mInfo.savePath);
                                if (!file.exists()) {
                                    mInfo.downloadSize = 0;
                                    mInfo.percent = 0;
                                    mInfo.state = 0;
                                    DefaultDAO dao =
                                            new DefaultDAO(context);
                                    dao.insertOrUpdate(
                                            mInfo,
                                            new String[] {
                                   "downloadSize","state", "percent" },
                                          "savePath=?", new String[] {mInfo.savePath });
                                } else {
                                    AppUtils.showToast(context, "歌曲已存在，请到本地音乐中查看吧");
                                }
                            } else {
                                AppUtils.showToast(context, "歌曲已添加到下载列表，请勿重复添加");
                            }
                            // All three duplicate outcomes return without messaging handler, so no
                            // second row is inserted and no "added" toast appears.
                            return;
                        }
                    }
                }
            }
    		// Sets the default save path <download dir>/<name>-<artist>.dat; downloadMusicFinished
    		// renames the .dat at the end.
    		if(TextUtils.isEmpty(info.savePath)){
	           	String downPath =
	                   getMusicDownloadPath(context, info)+".dat";
	           	info.savePath = downPath;
    		}
            handler.obtainMessage(0, info).sendToTarget();
    	}
    }
    /**
     * 
     * 查询下载地址并增加下载歌曲
     * 
     * */
    private void queryDownUrl(final PlayModel mPlayModel,
            final Activity context, final DownloadInfo info, final Handler handler,final boolean showToast) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mdmcMusicId", mPlayModel.resID + "");
        params.put("format", "mp3");
        params.put("addressType", "2");
        params.put("bizType", "4");
        params.put("channelId", Constants.CHANNELID);
        params.put("portal", Constants.PORTAL);
        ImusicApplication
                .getInstance()
                .getController()
                .getDwonLoadUrl(params, new OnHttpPostListener() {

                    @Override
                    public void onHttpRespondContent(int what, int code,
                            String content) {
                        if (code == 200) {
                            MusicTrackResponse rsp = new MusicTrackResponse();
                            int result = JsonParser.parse(content, rsp);
                            // A parse result of 255 together with code "0000" gives the "not
                            // found" toast. Otherwise a non-empty track list opens the menu, and
                            // any other response does nothing.
                            if (result == 255 && rsp.code.equals("0000")) {
                                AppUtils.showToast(context, "抱歉，找不到下载地址");
                            } else if (rsp.modelList != null && rsp.modelList.size() > 0) {
                                MusicEvent.getInstance().ShowDownloadMenu(
                                        context, mPlayModel.musicName,
                                        rsp.modelList,
                                        new ICallDownLoadItem() {

                                            public void callBackDown(
                                                    TrackModel model) {
                                                if (model != null) {
                                                    info.downloadUrl = model.sourceUrl;
                                                    // bitRate must be numeric. A non-numeric value makes
                                                    // parseInt throw inside this callback and nothing is
                                                    // queued.
                                                    info.bit = Integer.parseInt(model.bitRate);
                                                    // hasHQ is set to "1" only when the chosen bit rate
                                                    // equals Constants.RATE_HQ. downloadMusicFinished
                                                    // later copies it into the MusicInfo.
                                                    if (model.bitRate.equals(Constants.RATE_HQ + "")) {
                                                        info.hasHQ = "1";
                                                    }
                                                    // Compares bit rates with visible rows of the same
                                                    // resID. If the existing bit is 320 and the chosen
                                                    // one 128, it toasts that higher quality exists. If
                                                    // the existing bit is 128 and the chosen one 320, it
                                                    // asks the user to delete first. Equal rates, or an
                                                    // existing bit of 0, pass on to the equality check.
                                                    if (getDownloadList(context) != null) {
                                                        for (int i = 0; i < downloadList
                                                                .size(); i++) {
                                                            DownloadInfo mInfo = downloadList
                                                                    .get(i);
                                                            if (mInfo.resID == info.resID) {
                                                                if (mInfo.bit > 0 && mInfo.bit > info.bit) {
                                                                    if (mInfo.state == 3) {
                                                                        AppUtils.showToast(
                                                                                context,"本地已存在更高品质歌曲");
                                                                        return;
                                                                    } else {
                                                                        AppUtils.showToast(
                                                                                context,"下载列表中已存在更高品质");
                                                                        return;
                                                                    }
                                                                } else if (mInfo.bit > 0 && mInfo.bit < info.bit) {
                                                                    if (mInfo.state == 3) {
                                                                        AppUtils.showToast(
                                                                                context,"本地已存在该歌曲,请从下载列表删除再下载更高品质音乐" );
                                                                        return;
                                                                    } else {
                                                                        AppUtils.showToast(
                                                                                context,"下载列表已存在该歌曲,请从下载列表删除再下载更高品质音乐");
                                                                        return;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // Same equality duplicate handling as the URL path
                                                    // of checkDownItemForXC: a finished row with a
                                                    // missing file is reset, any other match only
                                                    // toasts.
                                                    if (downloadList != null) {
                                                        if (downloadList
                                                                .contains(info)) {
                                                            for (DownloadInfo mInfo : downloadList) {
                                                                if (mInfo.equals(info)) {
                                                                    if (mInfo.state == 3) {
                                                                        File file = new File(
                                                                                mInfo.savePath);
                                                                        if (!file
                                                                                .exists()) {
                                                                            mInfo.downloadSize = 0;
                                                                            mInfo.percent = 0;
                                                                            mInfo.state = 0;
                                                                            DefaultDAO dao = new DefaultDAO(
                                                                                    context);
                                                                            dao.insertOrUpdate(
                                                                                    mInfo,
                                                                                    new String[] {
                                                                            "downloadSize",
                                                                            "state",
                                                                            "percent" },
                                                                           "savePath=?", new String[] {
                                                                            mInfo.savePath });
                                                                        } else {
                                                                            AppUtils.showToast(
                                                                                    context,"歌曲已存在，请到本地音乐中查看吧");
                                                                        }
                                                                    } else {
                                                                        AppUtils.showToast(
                                                                                context,"歌曲已添加到下载列表，请勿重复添加");
                                                                    }
                                                                    return;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // 说明info不存在，下载列表里没有
                                                    String downPath =
                                                            getMusicDownloadPath(
                                                                    context,
                                                                    info);
                                                    String dataPath =downPath + ".dat";
                                                    info.savePath = dataPath;
                                                    CmdGetRing getRing = new CmdGetRing();
                                                    if (mPlayModel.lrc != null) {
                                                        getRing.response.lyric = (String) mPlayModel.lrc;
                                                        new LyricSaveThread(
                                                                context,
                                                                info, getRing).start();
                                                    }
                                                    // 如果封面存在
                                                    if (mPlayModel.picInfos != null
                                                            && mPlayModel.picInfos
                                                                    .size() > 0) {
                                                        List<PicInfo> pics = new ArrayList<PicInfo>();
                                                        PicInfo mPicInfo = new PicInfo();
                                                        mPicInfo.picUrl = mPlayModel.picInfos
                                                                .get(0);
                                                        pics.add(mPicInfo);
                                                        getRing.response.pics = pics;
                                                        new PicDownloadThread(
                                                                context,
                                                                info, getRing).start();
                                                    }
                                                    // An existing .mp3 under the target name is removed
                                                    // before queueing, ahead of a higher-quality copy,
                                                    // as the log line records.
                                                    String savedPath =
                                                            downPath + ".mp3";
                                                    if (FileUtil
                                                            .fileExists(savedPath)) {
                                                        FileUtil.deleteFile(savedPath);
                                                        Log.d("imusic",
                                                                "DownManager delete file before download HQ...");
                                                    }
                                                    handler.obtainMessage(0,
                                                            info).sendToTarget();
                                                }
                                            }
                                        });
                            }
                        } else {
                            AppUtils.showToast(context,"网络连接失败，请重新下载！" );
                        }
                    }

                    // Network exceptions in this query are ignored: no toast and nothing is
                    // queued.
                    @Override
                    public void onException(int what, Exception e) {
                    }
                });
    }
    
    /**
     * Batch add whose rows get visible 0, so they belong to the offline-cache queue and are left
     * out of downloadList.
     */
    public void downloadOffLineCache(Context context,List<DownloadInfo> infoList){
        download(context, infoList, true);
    }
    
    /**
     * Batch add whose rows get visible 1 and join the visible queue.
     */
    public void downloadAll(Context context,List<DownloadInfo> infoList){
        download(context, infoList, false);
    }
    
    /**
     * Looks up one song for a batch add and, on success, inserts its row directly, without a
     * dialog. Rate type 3 maps to bit 192, 2 to 128 and 1 to 48. The lower-rate loops run only
     * while no URL has been found.
     */
    public void querySongInfo(final DefaultDAO dao,final List<DownloadInfo> cacheList,final Context context,final DownloadInfo info,final boolean isOffLine){
        // Each call sends one request. On success the row is written with dao.insert and appended
        // to the caller's cacheList, and that insert lets the scheduler start it.
        Map<String, String> params = new HashMap<String, String>();
        try {
            String singerName = info.artist;
            if(singerName == null) {
                singerName = "未知";
            }
            String mContent = URLEncoder.encode(new String(singerName.toString().getBytes("UTF-8")), "UTF-8") ;
            params.put("contentId", info.contentId + "");
            params.put("mdmcMusicId", info.resID + "");
            params.put("singerName", URLEncoder.encode(mContent, "UTF-8"));
            params.put("type", "lrc");
            params.put("portal",Constants.PORTAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImusicApplication.getInstance().getController().QuerySongInfo(params, new OnHttpPostListener() {
            @Override
            public void onHttpRespondContent(int what, int code, String content) {
                if(code == 200){
                    List<TrackModel> list = new ArrayList<TrackModel>();
                    PlayModel model = new PlayModel();
                    int result = JsonParser.parse(content,model,list);
                    if(result == 0){
                        for(TrackModel m:list){
                            if(m.getRateType() == 3){
                                info.downloadUrl = m.sourceUrl; 
                                info.bit= 192;
                                break;
                            }
                        }
                        // Lower rate types are tried only while the URL is still empty. A list
                        // holding only types 1 and 2 gives type 2 with bit 128. With none of the
                        // three types, downloadUrl keeps its earlier value, and the insert below
                        // is skipped if that is null.
                        if((info.downloadUrl==null||info.downloadUrl.equals(""))){
                            for(TrackModel m:list){
                                if(m.getRateType() == 2){
                                    info.downloadUrl = m.sourceUrl;
                                    info.bit= 128;
                                    break;
                                }
                            }
                        }
                        if((info.downloadUrl==null||info.downloadUrl.equals(""))){
                            for(TrackModel m:list){
                                if(m.getRateType() == 1){
                                    info.downloadUrl = m.sourceUrl;
                                    info.bit= 48;
                                    break;
                                }
                            }
                        }
                        // savePath becomes <download dir>/<name>-<artist>.dat for both visible and
                        // offline rows.
                        String downloadInfoFileName = ".dat";
                        String downloadPath = getMusicDownloadPath(context,info);
                        info.savePath = downloadPath+downloadInfoFileName;
                        CmdGetRing getRing = new CmdGetRing();
                        // These response fields are serialized into resJson for visible rows, so
                        // the stored row keeps the chosen URL, bit, names and id.
                        getRing.response.fullDownloadUrl = info.downloadUrl;
                        getRing.response.fullDownloadBit = info.bit;
                        getRing.response.singger = info.artist;
                        getRing.response.songer = info.musicName;
                        getRing.response.resId = info.resID;
                        // Only visible adds check for an existing .mp3 and store resJson. Offline
                        // rows skip both.
                        if(!isOffLine){
                            info.resJson = new Gson().toJson(getRing.response);
                            String savedPath = downloadPath+".mp3";
                            if(FileUtil.fileExists(savedPath)){
                                AppUtils.showToast(context, "歌曲已存在"+info.musicName+"，请到本地音乐中查看吧");
                                return;
                            }
                        }
                        // Inserts only when the URL is non-null and no visible row equals info.
                        // Lyric and cover threads start only for rows that are inserted.
                        if (getDownloadList(context) != null) {
                            if (info.downloadUrl != null && !downloadList.contains(info)) {
                                if (model.lrc!= null) {
                                    getRing.response.lyric = (String) model.lrc;
                                    new LyricSaveThread(context, info, getRing).start();
                                }
                                // 如果封面存在
                                if(model.picInfos != null && model.picInfos.size() > 0){
                                    List<PicInfo> pics = new ArrayList<PicInfo>();
                                    PicInfo mPicInfo = new PicInfo();
                                    mPicInfo.picUrl = model.picInfos.get(0);
                                    pics.add(mPicInfo);
                                    getRing.response.pics = pics;
                                    new PicDownloadThread(context, info, getRing).start();
                                }
                                dao.insert(info);
                                cacheList.add(info);
                                notifyDownloadCountChanged();
                            }
                        }
                    }else{
                        // A parse failure or a non-200 response only logs the song name and writes
                        // nothing.
                        Log.e("批量下载出错", info.musicName);
                    }
                }else{
                    Log.e("批量下载出错", info.musicName);
                }
            }
            
            @Override
            public void onException(int what, Exception e) {
                // Uses mContext, so start must already have run.
                AppUtils.showToast(mContext, "网络连接出错，请您检查网络！");
            }
        });
    }
    
    /**
     * 
     * 批量增加下载歌曲
     * 
     * @param context
     * @param infoList
     * @param isOffLine 是否为离线缓存
     * */
    private synchronized void download( final Context context,List<DownloadInfo> infoList,final boolean isOffLine) {
        final DefaultDAO dao = new DefaultDAO(context);
        if(infoList!=null&&infoList.size()>0){
            final List<DownloadInfo> cacheList = new ArrayList<DownloadInfo>();
            for(final DownloadInfo info:infoList){
                if(isOffLine){
                    info.visible = 0;
                }else{
                    info.visible = 1;
                }
                if(info.resID > 0&&info.resType>0){
                    querySongInfo(dao,cacheList,context,info,isOffLine);
                }
            }
        }
    }
    
    /**
     * Runs only when getNetworkCheck is false; startDownload treats true as the Wi-Fi-only mode.
     * It always takes the first cache row, the one with the lowest id.
     */
    private void startDownCache(){
        if(!SettingManager.getInstance().getNetworkCheck(mContext)&&offLineCacheList!=null&&offLineCacheList.size()>0){
            final DownloadInfo cacheInfo = offLineCacheList.get(0);
            // Unlike the visible transfer, this call passes no extra boolean argument and no
            // notification is shown for it.
            cacheFlag = DownloadFileUtil.download(mContext, cacheInfo.downloadUrl,cacheInfo.savePath, cacheInfo.downloadSize, cacheInfo.fileSize, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    DefaultDAO dao = new DefaultDAO(mContext);
                    switch (msg.what) {
                    case 0:
                        Bundle data = msg.getData();
                        String flag = data != null ? data.getString("flag") : "";
                        String savePath = data != null ? data.getString("savepath") : "";
                        String url = data != null ? data.getString("url") : "";

                        // Drops messages from a different flag, path or URL, such as those of an
                        // earlier cache transfer.
                        if (!flag.equals(cacheFlag) || !savePath.equals(cacheInfo.savePath)
                                || !url.equals(cacheInfo.downloadUrl)) {
                            return;
                        }
                        // Sizes only grow. With downloadSize 5000 and arg1 4000 it stays 5000.
                        // Percent is not computed and progress is not saved, so a cache row's
                        // progress lives in memory only.
                        cacheInfo.downloadSize = msg.arg1 >= cacheInfo.downloadSize ? msg.arg1: cacheInfo.downloadSize;
                        cacheInfo.fileSize = msg.arg2 > cacheInfo.fileSize ? msg.arg2: cacheInfo.fileSize;
                        cacheInfo.state = 1;
                        break;
                    // Completion renames the file on this handler's thread, while the visible path
                    // does this on a new thread.
                    case 1:
                        cacheInfo.state = 3;
                        downloadMusicFinished(mContext,cacheInfo);
                        break;
                    // Message 2 saves state 4 and message 3 saves state 2. The loop below then
                    // deletes the row in both cases.
                    case 2:
                        if (cacheInfo != null) {
                            cacheInfo.state = 4;
                            dao.updateByPrimaryKey(cacheInfo);
                        }
                        break;
                    case 3:
                        if (cacheInfo != null) {
                            cacheInfo.state = 2;
                            dao.updateByPrimaryKey(cacheInfo);
                        }
                        break;
                    }
                    // Syncs the in-memory cache list. States 2 and 4 delete the row from the
                    // database and the list, state 1 copies progress, and state 3 only drops it
                    // from the list. The database change can set off the scheduler's next cache
                    // pick.
                    Iterator<DownloadInfo> iterator = offLineCacheList.iterator();
                    while(iterator.hasNext()){
                        DownloadInfo type = iterator.next();
                        if(type.equals(cacheInfo)){
                            switch(cacheInfo.state){
                            case 2:
                            case 4:
                                new DefaultDAO(mContext).deleteByPrimaryKey(cacheInfo);
                                iterator.remove();
                                break;
                            case 1:
                                type.percent = cacheInfo.percent;
                                type.state = cacheInfo.state;
                                type.downloadSize = cacheInfo.downloadSize;
                                type.fileSize = cacheInfo.fileSize;
                                break;
                            case 3:
                                iterator.remove();
                                break;
                            }
                            System.out.println("===>>>in set cacheState:"+cacheInfo.state);
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Selects rows with state not 3 and visible 0 in ascending id order. readDB forces a fresh
     * query; otherwise the database is queried only while the list is still null.
     */
    private List<DownloadInfo> getCacheList(boolean readDB){
        DefaultDAO dao = new DefaultDAO(mContext);
        if(readDB){
            offLineCacheList = dao.queryToModel(DownloadInfo.class, true, "state <> ? and visible =?", new String[]{"3","0"}, "id asc");
        }else if (offLineCacheList == null) {
            offLineCacheList = dao.queryToModel(DownloadInfo.class, true, "state <> ? and visible =?", new String[]{"3","0"}, "id asc");
        }
        return offLineCacheList;
    }
    
    /**
     * Needs curDownInfo set and downloadList loaded, as mHandler arranges. In Wi-Fi-only mode
     * without Wi-Fi, the row is saved as state 2 and listeners get the unfinished rows. Since the
     * scheduler starts only state 0, the row waits until something sets it back.
     */
    private void startDownload(final Context context,final boolean showToast){
        if (SettingManager.getInstance().getNetworkCheck(mContext) && !NetworkUtil.isWifiConnectivity(context)) {
            curDownInfo.state = 2;
            new DefaultDAO(mContext).updateByPrimaryKey(curDownInfo);
            ArrayList<DownloadInfo> stateList = new ArrayList<DownloadInfo>();
            Iterator<DownloadInfo> iterator = downloadList.iterator();
            while(iterator.hasNext()){
                DownloadInfo type = iterator.next();
                if(type.equals(curDownInfo)){
                    type.percent = curDownInfo.percent;
                    type.state = curDownInfo.state;
                    type.downloadSize = curDownInfo.downloadSize;
                    type.fileSize = curDownInfo.fileSize;
                }
                if(type.state!=3){
                    stateList.add(type);
                }
            }
            notifyDownloadStateChanged(stateList);
            AppUtils.showToast(context, "当前处于仅限Wi-Fi联网模式,无法完成下载");
            return;
        }
        // Handles the transfer's messages: 0 progress, 1 finished, 2 and 3 stop it with states 4
        // and 2. After each one it syncs downloadList and notifies the listeners.
        Handler downLoadHanlder = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                
                DefaultDAO dao = new DefaultDAO(context);
                switch (msg.what) {
                case 0:

                    Bundle data = msg.getData();
                    String flag = data != null ? data.getString("flag") : "";
                    String savePath = data != null ? data.getString("savepath") : "";
                    String url = data != null ? data.getString("url") : "";

                    // 过滤url不同或保存路径不同或flag不同导致的多线程问题[取消下载用到flag]
                    if (curDownInfo == null || !flag.equals(musicDownFlag)
                            || !savePath.equals(curDownInfo.savePath) || !url.equals(curDownInfo.downloadUrl)) {
                        return;
                    }
                    // The notification shows the percent from before this message, so it trails by
                    // one update. With fileSize 4,000,000 and downloadSize 1,000,000 the new
                    // percent is 25. The 100l makes the product a long; as an int it would
                    // overflow past 21,474,836 bytes.
                    int tmpPercent = curDownInfo.percent; 
                    curDownInfo.downloadSize = msg.arg1 >= curDownInfo.downloadSize ? msg.arg1: curDownInfo.downloadSize;
                    curDownInfo.fileSize = msg.arg2 > curDownInfo.fileSize ? msg.arg2: curDownInfo.fileSize;
                    curDownInfo.percent = (int)(curDownInfo.fileSize <= 0 ? 0 : (curDownInfo.downloadSize*100l)/curDownInfo.fileSize);
                    curDownInfo.state = 1;
                    //更新通知栏百分比
                    DownloadNotification.updateNotification(
                    		tmpPercent, String.format("%.2fM / %.2fM，", curDownInfo.downloadSize*1.f/(1024*1024), curDownInfo.fileSize*1.f/(1024*1024)) +"   "+tmpPercent+"%", curDownInfo.id);
                    // The row is saved on every progress message, so the database tracks progress
                    // and a restart can resume from downloadSize.
                    dao.updateByPrimaryKey(curDownInfo);
                    break;
                // State 3 is not saved here. downloadMusicFinished saves it after a successful
                // rename, and that write lets the scheduler move on. mHandler always passes
                // showToast as true.
                case 1:
                    curDownInfo.state = 3;
                    curDownInfo.downloadSize = msg.arg1 >= curDownInfo.downloadSize ? msg.arg1:curDownInfo.downloadSize;
                    if(showToast){
                        // 关闭通知栏
                        DownloadNotification.clearDownloadNotification(curDownInfo.id);    
                        // 显示通知栏
                        DownloadNotification.showDownloadEndNotification(curDownInfo.musicName);
                        if(downloadInfoListener!=null){
                            downloadInfoListener.didDownloadFinished(curDownInfo);
                        }
                        AppUtils.showToastOK(context, curDownInfo.musicName+" 下载完成！");
                    }
                    // 重命名文件
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            downloadMusicFinished(context,curDownInfo);
                        }
                    }).start();
                    break;
                // Messages 2 and 3 clear the notification only if this row owns it, and save state
                // 4 or 2.
                case 2:
                    if (curDownInfo != null) {
                        // 关闭通知栏
                        DownloadNotification.clearDownloadNotification(curDownInfo.id);
                        curDownInfo.state = 4;
                        dao.updateByPrimaryKey(curDownInfo);
                    }
                    break;
                case 3:
                    if (curDownInfo != null) {
                        // 关闭通知栏
                        DownloadNotification.clearDownloadNotification(curDownInfo.id);
                        curDownInfo.state = 2;
                        dao.updateByPrimaryKey(curDownInfo);
                    }
                    break;
                }
                // Copies the current values into the matching downloadList element, so UI lists
                // share the same objects, and sends every unfinished row to the state listeners.
                ArrayList<DownloadInfo> stateList = new ArrayList<DownloadInfo>();
                Iterator<DownloadInfo> iterator = downloadList.iterator();
                while(iterator.hasNext()){
                    DownloadInfo type = iterator.next();
                    if(type.equals(curDownInfo)){
                        type.percent = curDownInfo.percent;
                        type.state = curDownInfo.state;
                        type.downloadSize = curDownInfo.downloadSize;
                        type.fileSize = curDownInfo.fileSize;
                    }
                    if(type.state!=3){
                        stateList.add(type);
                    }
                }
                notifyDownloadStateChanged(stateList);
                if(downloadInfoListener!=null){
                    downloadInfoListener.getDownloadCurrentInfo(curDownInfo);
                }
            }
        };
        // 显示通知栏
        DownloadNotification.showNotification(curDownInfo.musicName, curDownInfo.id);
        musicDownFlag = DownloadFileUtil.download(context, curDownInfo.downloadUrl,curDownInfo.savePath, curDownInfo.downloadSize, curDownInfo.fileSize, true,downLoadHanlder);
    }
    
    /***
     * 获取文件下载路径
     * @param context
     * @param info
     * @return
     */
    final synchronized String getMusicDownloadPath(Context context,DownloadInfo info){
        return getMusicDowanloadPath(context, info.resID, info.musicName, info.artist);
    }
    /**
     * Synchronized on the manager, so the lyric, picture and rename threads take turns with the
     * list methods.
     */
    public synchronized String getMusicDowanloadPath(Context context,long resId, String musicName, String singer) {
        String musicDownloadPath = FileUtils.getMusicDownloadPath(context);
        DefaultDAO dao = new DefaultDAO(context);
        dao.queryToModel(DownloadInfo.class, true, "artist=? and musicName=? and resID<>?", new String[]{String.valueOf(singer),musicName,resId+""} ,"id asc");
		return musicDownloadPath + "/" + toFileNamePart(musicName +"-"+ singer);
	}

    /**
     * Turns '/', '\\' and the platform separator into '_'. Name "A/B" with artist "C" becomes
     * "A_B-C", so the pair yields a single file name.
     */
    private static String toFileNamePart(String name) {
        return name.replace('/', '_').replace('\\', '_').replace(File.separatorChar, '_');
    }
	
    /**
     * Fills in a missing artist or song name from the response, stores the response JSON, starts
     * the lyric and cover threads, then requests the bit-rate choices shown in a dialog. Each
     * choice goes through the quality and duplicate checks before the row is posted to handler.
     */
    private void dealDownSuccessResult(final Activity context,final DownloadInfo info,final Handler handler,final boolean showToast,Object cmdObj){
    	final CmdGetRing getRing = (CmdGetRing) cmdObj;
		//修正歌手名和歌名
		if (info.artist == null
				&& getRing.response.singger != null) {
			info.artist = getRing.response.singger;
		}
		if (info.musicName == null
				&& getRing.response.songer != null) {
			info.musicName = getRing.response.songer;
		}
		// 保存json响应数据
		String jsonStr =
				GSONUtil.getGsonInstence().toJson(getRing.response);
		info.resJson = jsonStr;
		//保存歌词
		new LyricSaveThread(context, info, getRing).start();
		//保存图片
		new PicDownloadThread(context, info, getRing).start();
		if (!TextUtils.isEmpty(getRing.response.fullDownloadUrl)) {
			// 创建新的CmdGetBitRateList对象
			CmdGetBitRateList getlist = new CmdGetBitRateList();
			// 填充新cmd的request
			getlist.request.resId = info.resID;
			getlist.request.resType = info.resType;
			getlist.request.parentId = info.parentId;
			boolean isWiFi = "wifi".equals((NetworkUtil.getNetworkType(context)));
			// Asks for rate 4 on Wi-Fi and 3 otherwise, the same rule as the song-info path.
			int configBitRate = isWiFi ? 4 : 3;
			getlist.request.configBitRate = configBitRate;
			NetworkManager.getInstance().connector(context, getlist,
					new QuietHandler(context) {
						protected void networkEnd(java.lang.Object resultObj) {
							// Acts only if the progress dialog is still open, so a reply after the
							// timeout is dropped.
							if (DialogManager.isProgressShowing(progressFlag)) {
								//处理计时器
					            if (timer != null) {
					                timer.cancel();
					                timer = null;
					            }
								DialogManager.closeDialog(progressFlag);
								if(resultObj instanceof CmdGetBitRateList){
									CmdGetBitRateList getList = (CmdGetBitRateList) resultObj;
									if (getList.response!=null&&getList.response.result != null) {
										List<DialogElement.Button> list = getList.response.result.buttons;
										List<String> rateList = new ArrayList<String>();
										for (int i = 0; i < list.size(); i++) {
											String tmp = "" + i + ";" + list.get(i).text;
											rateList.add(tmp);
										}
										DialogManager
										.showLocalDialog(
												context,
												getList.response.result,
												false,
												false,
												new DialogManager.LocalCallInterface() {

													@Override
													public void onFinished(
															String jsonHigh) {
														String json =
																jsonHigh.replace(
																		"msg://",
																		"");
														try {
															JSONObject urlJson = new JSONObject(
																	json);
															// getString throws when "type" or "url" is missing.
															// The catch below then swallows it and nothing is
															// queued.
															String type = urlJson.getString("type");
															if ("download".equals(type)) {
																info.downloadUrl = urlJson.getString("url");
																info.bit= JSONUtil.getInt(urlJson, "bit", 0);
								
																// 下载列表中已有更高品质时不再下载
																if (getDownloadList(context) != null) {
																	for (int i=0;i<downloadList.size();i++) {
																		DownloadInfo mInfo = downloadList.get(i);
																		// Only the "higher quality already exists" case is
																		// checked here. A lower existing bit falls through
																		// to the equality check.
																		if(mInfo.resID==info.resID&&mInfo.bit>0&&mInfo.bit>info.bit){
																			if (mInfo.state == 3) {
																				AppUtils.showToast(context,"本地已存在更高品质歌曲");
																				return;
																			} else {
																				AppUtils.showToast(context,"下载列表中已存在更高品质");
																				return;
																			}
																		}
																	}
																}
																if (downloadList != null && downloadList.contains(info)) {
																	for (DownloadInfo mInfo : downloadList) {
																		if (mInfo.equals(info)) {
																			// 下载完成但文件已不存在时重置任务，以便重新下载；否则提示已存在或已添加。
																			if (mInfo.state == 3) {
																				File file = new File(mInfo.savePath);
																				if (!file.exists()) {
																					mInfo.downloadSize = 0;
																					mInfo.percent = 0;
																					mInfo.state = 0;
																					DefaultDAO dao = new DefaultDAO(context);
																					dao.insertOrUpdate(
																							mInfo,
																							new String[] {
																									"downloadSize",
																									"state",
																									"percent" },
																									"savePath=?",
																									new String[] { mInfo.savePath });
																				} else {
																					AppUtils.showToast(context,"歌曲已存在，请到本地音乐中查看吧");
																				}
																			} else {
																				AppUtils.showToast(context,"歌曲已添加到下载列表，请勿重复添加");
																			}
																			return;
																		}
																	}
																	// If contains was true but no element matched in the
																	// loop, this still returns without queueing.
																	return;
																}
																String downPath =
																		getMusicDownloadPath(context,info);
																String dataPath =
																		downPath + ".dat";
																info.savePath = dataPath;
																new LyricSaveThread(context,info, getRing).start();
																new PicDownloadThread(context,info, getRing).start();
																String savedPath =downPath +".mp3";
																if (FileUtil.fileExists(savedPath)) {
																	FileUtil.deleteFile(savedPath);
																	Log.d("imusic","DownManager delete file before download HQ...");
																}
																handler.obtainMessage(0,info).sendToTarget();
															}
														}catch (JSONException e) {
															e.printStackTrace();
														}
													}
													@Override
													public void onFailed() {
													}
												});
									}
								}
							}
						}
					
						protected void networkError(Object cmdObj,String resCode, String resMsg) {
							if (DialogManager.isProgressShowing(progressFlag)) {
								//处理计时器
					            if (timer != null) {
					                timer.cancel();
					                timer = null;
					            }
								DialogManager.closeDialog(progressFlag);
							}
							AppUtils.showToast(mContext,"网络异常，请重试!");
						}
					});
		}else{
		    if(DialogManager.isProgressShowing(progressFlag)){
		        //处理计时器
	            if (timer != null) {
	                timer.cancel();
	                timer = null;
	            }
		        DialogManager.closeDialog(progressFlag);
		        AppUtils.showToast(context,"当前歌曲不支持下载");
		    }
		}
    }
   
    
    //关闭进度框后查询下载地址
    private void queryDownLoad(final PlayModel mPlayModel,final Activity context,
    		final DownloadInfo info, final Handler handler,final boolean showToast){
    	// When the dialog has already closed, the timer is left as it is and the URL query does
    	// not run.
    	if(DialogManager.isProgressShowing(progressFlag)){
    		//处理计时器
    		if (timer != null) {
                timer.cancel();
                timer = null;
            }
    		DialogManager.closeDialog(progressFlag);
    		queryDownUrl(mPlayModel, context, info, handler,showToast);
    	}
    }
    /**
     * Shared cleanup for failed lookups: stops the timeout and closes the dialog if it is still
     * open.
     */
    private void closeProgressAndTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (DialogManager.isProgressShowing(progressFlag)) {
            DialogManager.closeDialog(progressFlag);
        }
    }
    /**
     * Finishes a transfer. A visible row gets .mp3 and a cache row gets .imusic. replace swaps
     * every ".dat" in the path, so "Song.dat-A.dat" becomes "Song.mp3-A.mp3".
     */
    private void downloadMusicFinished(Context context,DownloadInfo downloadInfo) {
        if(downloadInfo!=null){
            DefaultDAO dao = new DefaultDAO(context);
            String path = downloadInfo.savePath;
            if(downloadInfo.visible==1){
                if(path.endsWith(".dat")){
                    path = path.replace(".dat", ".mp3");
                }
                File file = new File(downloadInfo.savePath);
                // The row is saved as finished only if the rename succeeds. Otherwise its savePath
                // stays .dat, and the MusicInfo below still takes that path.
                if (file.exists() && file.isFile()) {
                    if(file.renameTo(new File(path))){
                        downloadInfo.savePath = path;
                        downloadInfo.percent=100;
                        downloadInfo.state = 3;
                        dao.updateByPrimaryKey(downloadInfo);
                    }
                }
                // update musicinfo
                MusicInfo musicInfo = new MusicInfo();
                musicInfo.isOnline = false;
                musicInfo.fromIMusic = true;
                musicInfo.musicName = downloadInfo.musicName;
                musicInfo.artist = downloadInfo.artist;
                musicInfo.path = downloadInfo.savePath;
                musicInfo.resID = downloadInfo.resID;
                musicInfo.hasHQ = downloadInfo.hasHQ;
                musicInfo.type = downloadInfo.resType;
                musicInfo.pinyin = Pinyin4JUtil.converterToSpell(musicInfo.musicName);
                musicInfo.size = downloadInfo.fileSize;
                musicInfo.contenID = downloadInfo.contentId;
                // Only for a song not yet in the library: it deletes the streaming cache file
                // named by the MD5 of name + artist + resID with ".imusic", writes the entry keyed
                // on name and artist, and refreshes the library.
                if (!MusicInfoManager.existMusic(context, musicInfo)) {
                    // delete CacheFile
                    String cachePath = FileUtils.getMusicCachePath(mContext);
                    cachePath = cachePath + "/" + MD5Util.getMD5String(musicInfo.musicName + musicInfo.artist + musicInfo.resID) + ".imusic";
                    File cacheFile = new File(cachePath);
                    if (cacheFile.exists()) {
                        System.out.println("===>>>delete cacheFile....");
                        cacheFile.delete();
                    }
                    dao.insertOrUpdate(musicInfo,new String[] { "album", "pinyin", "size", "isOnline", "fromIMusic", "path" }, "musicName=? and artist=?", new String[] { musicInfo.musicName, musicInfo.artist });
                    MusicInfoManager.update(mContext, true);
                }else{
                    Log.d("imusic","localmusic has exist "+musicInfo.musicName + " when update musicInfo at downloadManager");
                }
                // Marks the matching list element as finished with the new path, even when the
                // rename above failed.
                Iterator<DownloadInfo> iterator = downloadList.iterator();
                while(iterator.hasNext()){
                    DownloadInfo info = iterator.next();
                    if(info.equals(downloadInfo)){
                        info.savePath = path;
                        info.percent=100;
                        info.state = 3;
                        break;
                    }
                }
                
                notifyDownloadCountChanged();
            }else{
                if(path.endsWith(".dat")){
                    path = path.replace(".dat", ".imusic");
                }
                File file = new File(downloadInfo.savePath);
                if (file.exists() && file.isFile()) {
                    if(file.renameTo(new File(path))){
                        downloadInfo.savePath = path;
                        downloadInfo.percent=100;
                        downloadInfo.state = 3;
                        dao.updateByPrimaryKey(downloadInfo);
                    }
                }
            }
        }
    }
    
    /**
     * Uses the loaded list without reading the database, loading it only when it is still null.
     */
    public synchronized List<DownloadInfo> getDownloadList(Context context) {
        return getDownloadList(context, false, false);
    }
    /**
     * Reloads on a new thread and sends the list to handler as a GET_DOWN_LIST message. The lock
     * covers only starting the thread.
     */
    public synchronized void getDownloadList(final Context context,final Handler handler) {
        new Thread(){
            @Override
            public void run() {
                List<DownloadInfo> result = getDownloadList(context, true, false);
                handler.obtainMessage(GET_DOWN_LIST,result).sendToTarget();
            };
        }.start();
    }
    /**
     * Fresh read that leaves out finished rows (state 3).
     */
    public List<DownloadInfo> getDownloadStateList(Context context) {
        return getDownloadList(context, true, true);
    }
    
    /**
     * 
     * 获取下载列表，reedDB为false且列表已加载时直接返回downloadList
     * 
     * @param context
     * @param reedDB 是否重新读取数据库
     * @param isFilter 是否过滤掉已完成的任务
     * */
    private synchronized List<DownloadInfo> getDownloadList(Context context,boolean reedDB,boolean isFilter) {
        // A null context returns null, and callers test for null before using downloadList. Each
        // database read puts a new list in downloadList, so lists held elsewhere keep the old
        // objects.
        if(context==null){
            return null;
        }
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        if (reedDB) {
            DefaultDAO dao = new DefaultDAO(context);
            list = dao.queryToModel(DownloadInfo.class, true, "visible=?", new String[]{"1"} , "id desc");
            downloadList = list;
        } else if(downloadList == null) {
            DefaultDAO dao = new DefaultDAO(context);
            list = dao.queryToModel(DownloadInfo.class, true, "visible=?", new String[]{"1"} , "id desc");
            downloadList = list;
        }else{
            list = downloadList;
        }
        return isFilter?sortDownloadList(list):list;
    }
    
    /**
     * Keeps the unfinished rows in their existing order; despite the name it does not reorder
     * them.
     */
    private synchronized List<DownloadInfo> sortDownloadList(List<DownloadInfo> list) {
        List<DownloadInfo> sortList = new ArrayList<DownloadInfo>();
        for(DownloadInfo info:list){
            if(info.state!=3){
                sortList.add(info);
            }
        }
        return sortList;
    }
    
    /**
     * Changes the matching visible row's state and saves it. If it is the running row, the
     * notification is cleared and the transfer cancelled through musicDownFlag. downloadList must
     * already be loaded.
     */
    public synchronized void setDownloadState(DownloadInfo item,int state){
        if(item!=null){
            for(DownloadInfo info:downloadList){
                if(info.equals(item)){
                    info.state = state;
                    if(info.equals(curDownInfo)){
                        //关闭通知栏
                        DownloadNotification.clearDownloadNotification(curDownInfo.id);
                        DownloadFileUtil.cancelDownload(musicDownFlag);
                    }
                    DefaultDAO dao = new DefaultDAO(mContext);
                    dao.updateByPrimaryKey(info);
                    break;
                }
            }
        }
    }
    
    /**
     * Removes the row from the list and deletes the bare path, which PicDownloadThread uses as its
     * cover folder, plus the .mp3, .lrc and .dat files. It cancels the transfer if the row is
     * running, then deletes the database row.
     */
    public void delDownloadInfo(Context context, DownloadInfo info) {
        downloadList.remove(info);
        String rootPath = getMusicDownloadPath(context,info);
        String musicPath = rootPath + ".mp3";
        String lrcPath = rootPath + ".lrc";
        String datPath = rootPath + ".dat";
        // The files are named from the row's current song name and artist, so they must not have
        // changed since the download was queued.
        FileUtil.deleteFile(rootPath);
        FileUtil.deleteFile(musicPath);
        FileUtil.deleteFile(lrcPath);
        FileUtil.deleteFile(datPath);
        if (info != null && curDownInfo != null) {
            if (info.equals(curDownInfo)) {
                // 如果是正在下载的音乐，则取消下载
                DownloadFileUtil.cancelDownload(musicDownFlag);
            }
        }
        if (info != null) {
            DefaultDAO dao = new DefaultDAO(context);
            dao.deleteByPrimaryKey(info);
            notifyDownloadCountChanged();
        }
    }

    /**
     * Told whenever rows are inserted, deleted or finished, so a UI can recount the list.
     */
    public interface DownLoadCountChangeListener{
        public void downloadCountChanged();
    }
    
    /**
     * getDownloadCurrentInfo receives the running row after every transfer message.
     * didDownloadFinished is called on completion when showToast is set.
     */
    public interface DownloadInfoListener{
       public void getDownloadCurrentInfo(DownloadInfo info); 
       public void didDownloadFinished(DownloadInfo info);
    }
    
    /**
     * Receives the unfinished visible rows after each transfer message or Wi-Fi-only refusal.
     */
    public interface DownloadStateChangeListener{
        public void downloadStateChange(List<DownloadInfo> downList);
    }
    
    /**
     * One status-bar notification with id 100002 serves all downloads. downloadInfoId records
     * which row owns it, and updates or clears for any other row id are ignored.
     */
    public static class DownloadNotification {
        private static String title;
        private static RemoteViews view = null;
        private static Notification notification = null;
        private static final int DOWNLOAD_NOTIFICATION_ID = 100002;
        private static NotificationManager manager = null;
        private static Intent intent = null;
        private static PendingIntent pIntent = null;
        private static int downloadInfoId = -1;
        /**
         * Must run before any progress update, because the handler below uses the notification,
         * manager, pIntent and title set here. Tapping the notification opens HomeMainAcitivity
         * with action "action_goto_download".
         */
        private static void showNotification(String title_,int downloadInfoId_) {
            title = title_;
            notification = new Notification(R.drawable.notify_download, "正在下载："+title,System.currentTimeMillis());
            downloadInfoId = downloadInfoId_;
            Context context = ImusicApplication.getInstence(); 
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            view = new RemoteViews(context.getPackageName(), R.layout.download_notification_view);
            
            // 通知栏点击事件跳转下载详情页面
            intent = new Intent(context, HomeMainAcitivity.class);
            intent.setAction("action_goto_download");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            
            view.setTextViewText(R.id.tv_name, "正在下载："+title);
            view.setProgressBar(R.id.pb_progress, 100, 0, false);
            // Posts the first update with the waiting text, tagged with the new owner's id so it
            // gets through the ownership check.
            updateNotification(0, "正在等待下载......", downloadInfoId);
        }
        
        /**
         * Replaces whatever is under the shared id with a dismissible "finished" notification
         * whose intent is empty.
         */
        public static void showDownloadEndNotification(String title) {
            String ticketText = "《"+title+"》下载完成";
                Context context =ImusicApplication.getInstence(); 
                if(manager == null){
                    manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                }
                Notification notificationSuccess = new Notification.Builder(context).setSmallIcon(R.drawable.notify_download_success).setTicker(ticketText)
                        .setContentTitle(ticketText).setAutoCancel(true).setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE)).build();
                // Cancels the same id right before notifying, which also removes any progress
                // notification still shown under it.
                manager.cancel(DOWNLOAD_NOTIFICATION_ID);
                
                manager.notify(DOWNLOAD_NOTIFICATION_ID, notificationSuccess);
           
        }
        
        /**
         * Posts to the static handler instead of touching the notification here, so the work runs
         * on that handler's thread. infoId is checked there against the owner.
         */
        public static void updateNotification(int percent, String text,int infoId) {
            Message msg = handler.obtainMessage();
            msg.arg1 = percent;
            // 所有下载任务只存在一个通知，用此进行区分来做更新
            msg.arg2 = infoId;
            msg.obj = text;
            handler.sendMessage(msg);
        }
        
        /**
         * Cancels the shared notification and sets the owner to -1, so updates still carrying the
         * old row's id stop reaching the status bar.
         */
        public static void hideNotification() {
            Context context =ImusicApplication.getInstence(); 
            manager = manager!=null?manager:(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(manager!=null){
                manager.cancel(DOWNLOAD_NOTIFICATION_ID);
            }
            downloadInfoId = -1;
        }
        
        /**取消通知，多次下载只显示一次通知*/
        public static void clearDownloadNotification(int downloadInfoId_){
            if(downloadInfoId==downloadInfoId_){
                hideNotification();
            }
        }
        
        /**
         * Builds fresh RemoteViews on each message with a 0 to 100 bar and the text, or the
         * waiting text when obj is null. It marks the notification ongoing and posts it only if
         * arg2 matches the owner id.
         */
        private static Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Context context =ImusicApplication.getInstence(); 
                // 更新进度条
                RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.download_notification_view);
                view.setProgressBar(R.id.pb_progress, 100, msg.arg1, false);
                view.setTextViewText(R.id.tv_progress,msg.obj==null?"正在等待下载......":(String) msg.obj);
                view.setTextViewText(R.id.tv_name, "正在下载:"+title);
                notification.contentView = view;
                notification.contentIntent = pIntent;
                notification.flags |= Notification.FLAG_ONGOING_EVENT;//同statusbar里面的ongoing
                if(downloadInfoId==msg.arg2){
                    // 用相同的标志位更新通知UI
                    manager.notify(DOWNLOAD_NOTIFICATION_ID, notification);
                }
                super.handleMessage(msg);
            }
        };
    }
    public interface ICallDownLoadItem {
        void callBackDown(TrackModel model);
    }
   
   /**
    * Writes the lyric to <download dir>/<name>-<artist>.lrc on its own thread. An existing .lrc
    * file or an empty lyric leaves the disk unchanged.
    */
   class LyricSaveThread extends Thread{
        private final Context context;
        private final DownloadInfo info;
        private final CmdGetRing getRing;
        LyricSaveThread(Context context,DownloadInfo info,CmdGetRing getRing){
            this.context = context;
            this.info = info;
            this.getRing = getRing;
        }
        public void run() {
            String path = getMusicDownloadPath(context,info)+".lrc";
           File file = new File(path);
           if(!file.exists()&&!TextUtils.isEmpty(getRing.response.lyric)){
               FileUtil.createFile(path, getRing.response.lyric);
           }
        };
    }
    
    /**
     * Treats the bare download path as a folder for cover images. It fetches each non-empty
     * picture URL into that folder under the current time in milliseconds, unless the folder
     * already holds entries.
     */
    class PicDownloadThread extends Thread{
        private final Context context;
         private final DownloadInfo info;
         private final CmdGetRing getRing;
         PicDownloadThread(Context context,DownloadInfo info,CmdGetRing getRing){
             this.info = info;
             this.getRing = getRing;
             this.context = context;
         }
         public void run() {
             String path = getMusicDownloadPath(context,info);
             File file = new File(path);
             // The checks are ordered so list() is called only on an existing directory. Any
             // non-empty folder skips the fetch, so a cover is not downloaded twice for the same
             // name and artist.
             if(!file.exists()||!file.isDirectory()||file.list().length<=0){
                 if(getRing.response.pics!=null){
                     for(PicInfo pic: getRing.response.pics){
                         if(!TextUtils.isEmpty(pic.picUrl)){
                             DownloadFileUtil.download(context, pic.picUrl,path+"/"+System.currentTimeMillis(), null);
                         }
                     }
                 }
             }
         };
     }
}
