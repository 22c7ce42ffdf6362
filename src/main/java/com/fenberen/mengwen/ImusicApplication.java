/*
 * Holds the process-wide application object. onCreate stores the singleton, sets up preferences,
 * database settings, the request queue and image cache, and registers receivers for the
 * notification-bar playback buttons and for shutdown. It may also start the lock-screen service
 * and the startup login task. Other code reaches the object through the static getters and sends
 * network requests through the shared InterfaceController; those callbacks update the saved ZXUser
 * or the launch-image preference. A static list of open activities lets them all be finished
 * together. The notification receiver maps four custom broadcast actions onto MusicPlayManager
 * calls and mirrors the new state to the remote control client.
 */
package com.fenberen.mengwen;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.RemoteControlClient;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;

import com.telmerex.globalLibrary.database.DatabaseHelper;
import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.imusic.imagecache.ImageCacheManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.remotecontrolclient.RemoteControlHelper;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerServiceManager;
import com.telmerex.net.NetConfig;
import com.telmerex.net.RequestManager;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.util.NetInfoSharePrefer;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.intertface.InterfaceController;
import com.fenberen.mengwen.lockScreen.LockService;
import com.fenberen.mengwen.login.LoginUtils;
import com.fenberen.mengwen.model.ZXUser;
import com.fenberen.mengwen.util.FavoriteUtil;
import com.fenberen.mengwen.util.JsonParser;
import com.fenberen.mengwen.util.SharedPreferencesUtil;
import com.fenberen.mengwen.util.ZXUserUtil;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImusicApplication extends Application {


    /**
     * Assigned in onCreate; both static getters return null until the framework has created the
     * application.
     */
    private static ImusicApplication instance;

    /**
     * Created in onCreate; every request method here goes through it, so none of them may run
     * before onCreate.
     */
    private InterfaceController controller;

    public ImusicApplication() {
    }

    public static ImusicApplication getInstence() {
        return instance;
    }

    /**
     * Uses the application context so the request queue and image cache outlive any activity;
     * onCreate calls it before initTask can issue requests.
     */
    private void initRequestQueue$ImageCache() {
        RequestManager.init(getApplicationContext());
        ImageCacheManager.getInstance().init(getApplicationContext());
    }

    /**
     * Preferences file named by Constants.STORE_NAME; queryLaunchImg reads it and addSetting
     * writes to it.
     */
    private SharedPreferences mSharedPreferences;
    //启动的方式
    public static final String LAUNCH_FOR_NORMAL = "normal";
    public static final String LAUNCH_FOR_WX_SHARE_SELECT = "wx_share_select";
    public static int displayY;
    public static int displayX;
    public static Display myDisplay;
    public static Typeface fontFace;
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so anything called further down that reaches the application through
        // getInstance already sees this object.
        instance = this;
        SharedPreferencesUtil.init(this);
        controller = new InterfaceController();
        mSharedPreferences = getSharedPreferences(Constants.STORE_NAME,
                Context.MODE_PRIVATE);
        // These settings are made before anything opens the database through DatabaseHelper.
        DatabaseHelper.setDatabaseConfig("DB_NAME", "zxmusic.db");
        DatabaseHelper.setDatabaseConfig("DB_VERSION", 1);
        DatabaseHelper.setDatabaseConfig("DB_FILTER", "com\\.gwsoft\\..*");
        DatabaseHelper.setDatabaseConfig("AUTOCREATE", false);

        //状态栏上的按钮点击事件
        IntentFilter filter = new IntentFilter();
        // All four custom actions go to one receiver, which tells them apart by action string.
        filter.addAction(StatuBarNext);
        filter.addAction(StatuBarPrev);
        filter.addAction(StatuBarPlayState);
        filter.addAction(StatuBarRemove);
        registerReceiver(statuBarReceiver, filter);

        // On system shutdown the receiver below exits the app through AppUtils.exitApp.
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_SHUTDOWN);
        registerReceiver(shutDownReceiver, iFilter);

        initRequestQueue$ImageCache();

        // The lock-screen service starts only when the user setting is on.
        boolean lockScreenCheck = SettingManager.getInstance().getLockScreenCheck(this);
        if(lockScreenCheck){
            startService(new Intent(this,LockService.class));
        }

        //判断需要先显示广告
        if(SharedPreferencesUtil.getBoolean(getVersionName()+ "IS_SHOW_ADV",false)){
            // The flag key is the version name plus a suffix, so it is tracked per installed
            // version; if the version lookup fails the key starts with the text "null". When the
            // flag is false, neither the startup task nor the custom font is set up here and
            // fontFace stays null.
            initTask();
            //设置自定义字体
            fontFace = Typeface.createFromAsset(getAssets(), "fonts/mengwen.ttf");
        }
    }

    /**
     * Picks a startup action from the last saved user and from whether the SIM reports an IMSI. A
     * logged-in user always gets a favourites refresh. A logged-out user with an IMSI triggers a
     * phone-number lookup, and one without an IMSI is logged out.
     */
    public void initTask(){
        ZXUser zxUser = ZXUserUtil.getLastUser();
        if(!TextUtils.isEmpty(PhoneUtil.getInstance(this).getIMSI())) {
            if(zxUser.getIsAppLogin()){
                //如果有用户信息刷新收藏列表
                FavoriteUtil.refreshFavoriteList();
            } else {
                //如果本地没有用户信息直接请求用户手机号
                LoginUtils.getUserPhoneNumTask(this, null);
            }
        } else {
            if(zxUser.getIsAppLogin()){
                //如果有用户信息刷新收藏列表
                FavoriteUtil.refreshFavoriteList();
            } else {
                // Without an IMSI no phone-number lookup is attempted; the stored user is logged
                // out instead.
                ZXUserUtil.loginOut();
            }
        }
    }

    /**
     * Sends an order for the given number and product with fixed portal, channel, column and
     * backOrder values. Only an HTTP 200 reply that JsonParser accepts as a success marks the last
     * user as HQ, saves the user and shows a toast. Any other code, a JSON error or an onException
     * call changes nothing and shows no message.
     */
    public void orderProduct(final Context context, String num, String productID){
        Map<String,String> params = new HashMap<String, String>();
        params.put("mobile",num);
        params.put("portal", Constants.PORTAL);
        params.put("channelId",Constants.CHANNELID);
        params.put("productId",productID);
        params.put("column","zx");
        params.put("backOrder","0");
        controller.orderProduct(params, new OnHttpPostListener() {
            @Override
            public void onHttpRespondContent(int what, int code, String content) {
                try {
                    if (code == HttpURLConnection.HTTP_OK) {
                        if (JsonParser.isSuccessResult(content)) {
                            ZXUser lastUser = ZXUserUtil.getLastUser();
                            lastUser.setHQuser(true);
                            ZXUserUtil.save(lastUser);
                            AppUtils.showToast(context,"订购成功，请留意稍后短信！");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(int what, Exception e) {

            }
        });
    }

    /**
     * Asks which products the number has ordered and marks the last user as HQ when any record in
     * orderPackageRecordItemList has a productId equal to Constants.PRODUCTID. It only ever sets
     * the flag, so a reply without a match leaves an earlier true value in place. A missing or
     * empty list, a non-200 code, or any exception such as a list entry that is not an object
     * leaves the user unchanged.
     */
    public void isHQUser(String num){//HQ验证用户
        Map<String,String> params = new HashMap<String, String>();
        params.put("mobile",num);
        params.put("portal", Constants.PORTAL);
        params.put("channelId",Constants.CHANNELID);
        controller.getUserProduct(params, new OnHttpPostListener() {
            @Override
            public void onHttpRespondContent(int what, int code, String content) {
                try {
                    if (code == HttpURLConnection.HTTP_OK) {
                        if (JsonParser.isSuccessResult(content)) {
                            JSONObject jsObj = new JSONObject(content);
                            JSONArray jsAry = jsObj.optJSONArray("orderPackageRecordItemList");
                            if(jsAry != null && jsAry.length()>0) {
                                for (int i = 0; i < jsAry.length(); i++) {
                                    JSONObject jsObjTemp = (JSONObject) jsAry.get(i);
                                    String productID = jsObjTemp.optString("productId");
                                    // Each matching record reloads and saves the user again, so
                                    // two matches just save the same result twice.
                                    if (productID.equals(Constants.PRODUCTID)) {
                                        ZXUser zxUser1 = ZXUserUtil.getLastUser();
                                        zxUser1.setHQuser(true);
                                        ZXUserUtil.save(zxUser1);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onException(int what, Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Restores the cached UserInfo from the JSON stored under userinfo. If parsing fails, the
     * exception is printed and the partly filled object is still passed to UserInfoManager. With
     * no stored JSON, the sid config is set to 0 instead.
     */
    private void initUserInfo(){
        String usJson = NetInfoSharePrefer.getString(getApplicationContext(), "userinfo", null);
        if(usJson != null){
            UserInfo usInfo = new UserInfo();
            try {
                usInfo.fromJSON(new JSONObject(usJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UserInfoManager.getInstance().setUserInfo(usInfo);
            Log.i("","-=-=-=-=-=initUserInfo-get old userinfo....");
        } else {
            Log.w("","-=-=-=-=-=-Old UserInfo JSON is NULL!!!");
            NetConfig.setConfig("sid", 0, true);
        }
    }

    //关机广播receiver
    private BroadcastReceiver shutDownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again because this receiver exits the whole app.
            if(Intent.ACTION_SHUTDOWN.equals(intent.getAction())){//关闭应用
                AppUtils.exitApp(context);
            }
        }
    };

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterReceiver(shutDownReceiver);
    }

    public SharedPreferences getmSharedPreferences() {
        return mSharedPreferences;
    }

    public static ImusicApplication getInstance() {
        return instance;
    }

    /**
     * Fetches the launch-image config for cache key 74 and reads the content URL of the first
     * entry. The launchImg preference is rewritten only when a non-empty value is already stored
     * and differs from the new URL; with nothing stored, nothing is saved. Example: stored a.jpg
     * and reply b.jpg saves b.jpg, while stored empty and reply b.jpg saves nothing. An entry
     * without content gives an empty URL, which does replace a stored value.
     */
    public void queryLaunchImg() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("portal", Constants.PORTAL);
        map.put("cacheKey", "74");

        controller.QueryLaunchImg(map, new OnHttpPostListener() {
            @Override
            public void onHttpRespondContent(int what, int code, String content) {
                try {
                    boolean isSuccess = JsonParser.isSuccessResult(content);
                    if (isSuccess) {
                        JSONObject jsonObject = new JSONObject(content);
                        // getJSONArray throws when ans is missing; the catch below then skips the
                        // whole update.
                        JSONArray jsonArray = jsonObject.getJSONArray("ans");
                        String imgUrl = "";
                        String target = "";
                        if (jsonArray.length() > 0) {
                            JSONObject obj = (JSONObject) jsonArray.get(0);
                            if (!obj.isNull("content")) {
                                imgUrl = obj.getString("content");
                            }
                            if (!obj.isNull("target")) {
                                target = obj.getString("target");
                            }

                            String contentString = mSharedPreferences.getString("launchImg", "");
                            if (contentString != null && !contentString.equals("")) {
                                if (!imgUrl.equals(contentString)) {
                                    addSetting("launchImg", imgUrl);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(int what, Exception e) {

            }
        });
    }

    public InterfaceController getController() {
        return controller;
    }

    /**
     * commit writes synchronously on the calling thread, so the value is on disk when this
     * returns; any exception is printed and ignored.
     */
    public void addSetting(String key, String content) {
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(key, content);
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reports the current time as the suggestion text, with the IMSI as userAddress; the reply and
     * any error are ignored. The hh pattern is a 12-hour clock with no AM/PM marker, so 14:05 and
     * 02:05 give the same text.
     */
    public void sendUserMsg(){
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
        String date = sDateFormat.format(new Date());

        Map<String, String> map = new HashMap<String, String>();
        map.put("portal", Constants.PORTAL);
        map.put("userAddress", PhoneUtil.getInstance(this).getIMSI());
        map.put("channelId", Constants.CHANNELID);
        map.put("suggestion", date);
        getInstance().getController().reportSuggest(map, new OnHttpPostListener() {
            @Override
            public void onHttpRespondContent(int what, int code, String content) {
            }

            @Override
            public void onException(int what, Exception e) {
            }
        });
    }

    /**
     * Returns this package's versionName, or null when the lookup throws.
     */
    private String getVersionName(){
        String version  = null;
        try {
            PackageManager packageManager = getPackageManager();
            // 获取packagemanager的实例
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * 存储已打开的activity，用于统一销毁所有界面
     */
    private static ArrayList<Activity> activityList = null;
        //添加
        public void addActivitys(Activity activity) {
            // The list is created on the first add. The same activity added twice is stored twice,
            // and each remove takes out one copy.
            if (activityList == null)
                activityList = new ArrayList<Activity>();
                activityList.add(activity);
        }

        //移除已销毁的activity
        public void removeActivitys(Activity activity) {
            if (activityList != null)
                activityList.remove(activity);
        }

        /**
         * Finishes every tracked activity and then empties the list. It relies on addActivitys
         * having run at least once, since the list is only created there.
         */
        public void exitActivitys() {
            for (Activity activity : activityList) {
                activity.finish();
                Log.i("123aaa", "有没有到这里来啊exit");
            }
            activityList.clear();
        }

    //==================================================================================状态栏通知设置
    public static String StatuBarRemove = "statu_bar_remove_mengwen", StatuBarNext = "statu_bar_next_mengwen",
            StatuBarPrev = "statu_bar_pre_mengwen", StatuBarPlayState = "statu_bar_play_state_mengwen";

    /**
     * Window passed to EventHelper.isRubbish to drop repeated notification-bar taps.
     */
    private final int statuBarRubbishTime = 200;
    // 状态条广播消息
    public BroadcastReceiver statuBarReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Taps are ignored during a call; while an advertisement ring plays, the user only
            // gets a toast.
            if(AppUtils.isCalling(context)){
                return;
            }
            if(MusicPlayManager.getInstance(context).isPlayAdvertiseRing){
                AppUtils.showToast(context,"广告之后为您继续");
                return;
            }
            // The status is read once before branching, so play/pause acts on the state at the
            // moment of the tap.
            Status playerStatus = MusicPlayerServiceManager.getPlayerStatus();
            System.out.println("statuBar onclick===============");
            if (StatuBarNext.equals(intent.getAction())) {
                // Next and previous share the key statuBar, so a previous tap inside the window
                // right after a next is also dropped; play/pause uses its own key.
                if (!EventHelper.isRubbish(context, "statuBar", statuBarRubbishTime)) {
                    MusicPlayManager.getInstance(getApplicationContext()).playNext(false);
                    // Rebuilds the notification after the track has changed.
                    AppUtils.showNotification(getApplicationContext());
                }
            } else if (StatuBarPrev.equals(intent.getAction())) {
                if (!EventHelper.isRubbish(context, "statuBar", statuBarRubbishTime)) {
                    MusicPlayManager.getInstance(getApplicationContext()).playPre(false);
                    AppUtils.showNotification(getApplicationContext());
                }
            } else if (StatuBarPlayState.equals(intent.getAction())) {
                if (!EventHelper.isRubbish(context, "statuBarPlayPause", statuBarRubbishTime)) {
                    // Started pauses and paused resumes. While preparing, nothing happens. Any
                    // other state plays the current model or, if there is none, warns the user to
                    // pick a song.
                    if (playerStatus == Status.started) {
                        MusicPlayManager.getInstance(getApplicationContext()).pause();
                        RemoteControlHelper.setRemoteControlClientState(RemoteControlClient.PLAYSTATE_PAUSED);
                    } else if (playerStatus == Status.paused) {
                        MusicPlayManager.getInstance(getApplicationContext()).rePlay();
                        RemoteControlHelper.setRemoteControlClientState(RemoteControlClient.PLAYSTATE_PLAYING);
                    } else if (playerStatus != Status.preparing) {
                        PlayModel playModel = MusicPlayManager.getInstance(getApplicationContext()).getPlayModel();
                        if (playModel == null) {
                            AppUtils.showToastWarn(getApplicationContext(), "请选择歌曲");
                        } else {
                            MusicPlayManager.getInstance(getApplicationContext()).play(playModel);
                            RemoteControlHelper.setRemoteControlClientState(RemoteControlClient.PLAYSTATE_PLAYING);
                        }
                    }
                }
            } else if (StatuBarRemove.equals(intent.getAction())) {
                if (MusicPlayManager.getInstance(getApplicationContext()).isPlaying()) {
                    MusicPlayManager.getInstance(getApplicationContext()).pause();
                    RemoteControlHelper.setRemoteControlClientState(RemoteControlClient.PLAYSTATE_PAUSED);
                }
                // Hiding runs 700 ms after the pause; the Handler posts to the looper of the
                // thread running onReceive.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.hideStatusBar(getApplicationContext());
                    }
                }, 700);
            }
        }
    };
}
