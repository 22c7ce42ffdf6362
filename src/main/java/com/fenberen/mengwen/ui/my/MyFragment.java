/*
 * Builds the "my" page as a custom LinearLayout: it inflates its layout, shows the current user's
 * avatar and name at the top, and below them four entries (downloads, play history, favourites,
 * ring tones) that each open an activity when clicked. Labels exist in two parallel sets, and the
 * language setting decides which set is visible. Other code can ask for an avatar refresh by
 * sending UPDATE_USERINFO to the static MyMainHander. Clicking the avatar or the name sets a
 * static flag, so the next focus request into this view re-reads the stored user. Listeners
 * registered with the music and download managers reload data through dataHandler.
 */
package com.fenberen.mengwen.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.utils.BitmapUtils;
import com.telmerex.imusic.view.CircleView;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.login.LoadImage;
import com.fenberen.mengwen.login.LoginActivity;
import com.fenberen.mengwen.login.LoginUtils;
import com.fenberen.mengwen.login.UserInfoActivity;
import com.fenberen.mengwen.model.ZXUser;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;
import com.fenberen.mengwen.ui.ring.MyColorRingActivity;
import com.fenberen.mengwen.util.ZXUserUtil;

/**
 * 我的页
 * 上部分显示头像，下部分的图标按钮操作
 *
 */
public class MyFragment extends LinearLayout implements View.OnClickListener {

    private CircleView circleIv;
    private View downloadLayout, favLayout, playlistLayout, crtLayout;

    private com.telmerex.imusic.service.SettingManager sm;
    private TextView mineMengwenTitle;
    private Activity context;
    private VerticalTextView mengwenUser,tvMengwenDownload,tvMengwenPlayedHistory,tvMengwenCollection,tvMengwenCrt;
    private ImageView userIv;
    /**
     * Shared by all instances. It is set in onClick for the avatar and user branches and cleared
     * only in the phone-number task callback, so while the user is app-logged-in it stays true and
     * every later focus request refreshes again.
     */
    public static Boolean upDateCircleView = false;
    private VerticalHorTextView tvDownload,tvPlayedHistory,tvCollection,tvnCrt,mUser;
    /**
     * Message code for MyMainHander that reloads the avatar and name from the last stored user.
     */
    public static final int UPDATE_USERINFO = 40;
    public static final int FAV_COUNT_INF = 41;
    public static final int PLAYLIST_COUNT_INF = 42;
    public static final int PLAYLIST_LOCAL_COUNT_INF = 44;
    /**
     * Static, and replaced by each new instance in initHander, so messages reach only the most
     * recently constructed page; it is bound to the looper of the thread that runs the
     * constructor.
     */
    public static Handler MyMainHander;
    private void initHander() {
        MyMainHander = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
                if (what == UPDATE_USERINFO) {
                    setHeadImg(ZXUserUtil.getLastUser());
                }
            }
        };

    }
    /**
     * Order matters: initData must run before initView, because initView reads the language from
     * sm, which initData assigns. Any exception is only printed, which can leave the view partly
     * set up, for example without click listeners.
     */
    public MyFragment(Activity context) {
        super(context);
        this.context = context;
        try {
            // Inflating with this as root attaches the layout's children here, so the findViewById
            // calls in initView can find them.
            LayoutInflater.from(context).inflate(R.layout.fragment_my_main, this);
            initHander();
            initData();
            initView();
            initEvent();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView() {
        circleIv = (CircleView)findViewById(R.id.singer_img_bg);
        userIv = (ImageView)findViewById(R.id.user_background_img);
        downloadLayout = findViewById(R.id.download_layout);
        favLayout = findViewById(R.id.fav_layout);
        playlistLayout = findViewById(R.id.played_history_layout);
        crtLayout = findViewById(R.id.crt_layout);
        mUser = (VerticalHorTextView)findViewById(R.id.user);
        tvDownload = (VerticalHorTextView)findViewById(R.id.tv_normal_download);
        tvPlayedHistory = (VerticalHorTextView)findViewById(R.id.tv_played_history);
        tvCollection = (VerticalHorTextView) findViewById(R.id.tv_collection);
        tvnCrt = (VerticalHorTextView)findViewById(R.id.tv_crt);
        mineMengwenTitle = (TextView)findViewById(R.id.mine_mengwen_title);
        mineMengwenTitle.setTypeface(ImusicApplication.fontFace);
        mengwenUser =(VerticalTextView)findViewById(R.id.mengwen_user);
        mengwenUser.setTypeface(ImusicApplication.fontFace);
        tvMengwenDownload= (VerticalTextView)findViewById(R.id.tv_mengwen_download);
        tvMengwenDownload.setTypeface(ImusicApplication.fontFace);
        tvMengwenPlayedHistory = (VerticalTextView)findViewById(R.id.tv_mengwen_played_history);
        tvMengwenPlayedHistory.setTypeface(ImusicApplication.fontFace);
        tvMengwenCollection =(VerticalTextView)findViewById(R.id.tv_mengwen_collection);
        tvMengwenCollection.setTypeface(ImusicApplication.fontFace);
        tvMengwenCrt =(VerticalTextView)findViewById(R.id.tv_mengwen_crt);
        tvMengwenCrt.setTypeface(ImusicApplication.fontFace);
        setState(sm.getLanguageKind(context));
        setHeadImg(ZXUserUtil.getLastUser());
    }


    private void initEvent() {
        downloadLayout.setOnClickListener(this);
        favLayout.setOnClickListener(this);
        playlistLayout.setOnClickListener(this);
        crtLayout.setOnClickListener(this);
        mUser.setOnClickListener(this);

        circleIv.setOnClickListener(this);
    }


    /**
     * Exactly one label set is visible. "chinese" shows the VerticalHorTextView set and hides the
     * VerticalTextView set; any other string, including "Chinese" with a capital letter since
     * equals is case-sensitive, does the reverse.
     */
    private void setState(String language) {
        if(language.equals("chinese")){
            mengwenUser.setVisibility(GONE);
            tvMengwenDownload.setVisibility(GONE);
            tvMengwenPlayedHistory.setVisibility(GONE);
            tvMengwenCollection.setVisibility(GONE);
            tvMengwenCrt.setVisibility(GONE);

            mUser.setVisibility(VISIBLE);
            tvDownload.setVisibility(VISIBLE);
            tvPlayedHistory.setVisibility(VISIBLE);
            tvCollection.setVisibility(VISIBLE);
            tvnCrt.setVisibility(VISIBLE);
        }else{
            mengwenUser.setVisibility(VISIBLE);
            tvMengwenDownload.setVisibility(VISIBLE);
            tvMengwenPlayedHistory.setVisibility(VISIBLE);
            tvMengwenCollection.setVisibility(VISIBLE);
            tvMengwenCrt.setVisibility(VISIBLE);

            mUser.setVisibility(GONE);
            tvDownload.setVisibility(GONE);
            tvPlayedHistory.setVisibility(GONE);
            tvCollection.setVisibility(GONE);
            tvnCrt.setVisibility(GONE);
        }
    }


    /**
     * Serves as the hook for coming back to this page after the login or user-info activity.
     * Nothing happens unless upDateCircleView is set. Focus handling always continues through the
     * superclass call.
     */
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {

        if(upDateCircleView){
            if(ZXUserUtil.getLastUser().getIsAppLogin()){
                setHeadImg(ZXUserUtil.getLastUser());
            }else{
                // Not app-logged-in: the phone-number task runs first, and the avatar is refreshed
                // in its callback whether or not isOK is true, after which the flag is cleared.
                LoginUtils.getUserPhoneNumTask(context, new LoginUtils.IUpdateListener() {

                    @Override
                    public void updateOK(boolean isOK, String... elements) {
                        setHeadImg(ZXUserUtil.getLastUser());
                        upDateCircleView = false;
                    }
                });
            }
        }
        return super.onRequestFocusInDescendants(direction,
                previouslyFocusedRect);
    }

    /**
     * Registers the change listeners and requests both data sets. A message with what 101 on
     * dataHandler runs this whole method again.
     */
    private void initData() {
        sm = com.telmerex.imusic.service.SettingManager.getInstance();

        // The listener fields are assigned by their initializers before the constructor body runs,
        // so they are already non-null when this is called from the constructor.
        MusicInfoManager.addMusicDataChangeListeners(musicDataChangeListener);
        DownloadManager.getInstance().addDownLoadCountChangeListener(downLoadCountChangeListener);
        initLocalMusicNum();
        initDownloadNum();
    }

    private MusicInfoManager.MusicDataChangeListener musicDataChangeListener = new MusicInfoManager.MusicDataChangeListener() {

        @Override
        public void musicDataChange() {
            initLocalMusicNum();
        }
    };

    private DownloadManager.DownLoadCountChangeListener downLoadCountChangeListener = new DownloadManager.DownLoadCountChangeListener() {
        @Override
        public void downloadCountChanged() {
            initDownloadNum();
        }
    };

    /**
     * Results go to dataHandler, whose only action is on what 101.
     */
    private void initLocalMusicNum() {
        MusicInfoManager.getAllMusicInfo(context, false, dataHandler);
    }

    private void initDownloadNum() {
        DownloadManager.getInstance().getDownloadList(context, dataHandler);
    }

    /**
     * Uses the main looper, so its handling runs on the UI thread no matter which thread the
     * managers reply from.
     */
    private Handler dataHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    initData();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * The avatar and the user label share a branch. The refresh flag is set before either activity
     * starts, so the header is redrawn when focus returns.
     */
    @Override
    public void onClick(View v) {

        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.singer_img_bg:
            case R.id.user:
                // 标记需要在onRequestFocusInDescendants中刷新头像
                upDateCircleView = true;
                // A null user id means no logged-in user, so the login screen is started for a
                // result with request code 101 instead of the user-info screen.
                if(ZXUserUtil.getLastUser().getUserId()!=null){
                    intent.setClass(context, UserInfoActivity.class);
                    context.startActivity(intent);
                }else{
                    intent.setClass(context, LoginActivity.class);
                    context.startActivityForResult(intent, 101);
                }
                break;
            case R.id.download_layout:
                intent.setClass(context, DownloadedActivity.class);
                context.startActivity(intent);
                break;
            case R.id.played_history_layout:
                intent.setClass(context, ListenHistoryActivity.class);
                context.startActivity(intent);
                break;
            case R.id.fav_layout:
                intent.setClass(context, FavouriteActivity.class);
                context.startActivity(intent);
                break;
            case R.id.crt_layout:
                intent.setClass(context, MyColorRingActivity.class);
                context.startActivity(intent);
                break;

        }
    }
    /**
     * Three cases for the image: no account shows my_default. An account whose picture value
     * starts with "http" and does not end with "null" is loaded asynchronously. Any other account,
     * such as one with a null picture or a value ending in "null", shows my_default_logined.
     */
    private void setHeadImg(ZXUser userInfo) {
        if(userInfo.getAccount() == null){
            circleIv.setImageResource(R.drawable.my_default);
        }else{
            if(userInfo.getUserPic()!= null&& userInfo.getUserPic().startsWith("http") && !userInfo.getUserPic().endsWith("null")){
                // LoadImage hands its result back in msg.obj on the main looper. A Bitmap is
                // cropped to a circle at circleIv's current width and height. Any other object is
                // ignored, leaving the image that was shown before.
                LoadImage loader = new LoadImage(context, null,userInfo.getUserPic(),new Handler(Looper.getMainLooper()){
                    @Override
                    public void handleMessage(Message msg) {
                        Object obj = msg.obj;
                        if(obj!= null && obj instanceof Bitmap){
                            Bitmap circleBitmap = BitmapUtils.getCircleBitmap((Bitmap)obj,circleIv.getWidth(),circleIv.getHeight());
                            if(circleBitmap != null && !circleBitmap.isRecycled()){
                                circleIv.setImageBitmap(circleBitmap);
                            }
                        }
                        super.handleMessage(msg);
                    }
                });
                // The default image is not set on this path, so the old avatar stays visible until
                // the download completes.
                loader.execute();
            }else{
                circleIv.setImageResource(R.drawable.my_default_logined);
            }
        }
        if(userInfo.getAccount() != null){
            // The nickname is read again from getLastUser rather than from the userInfo parameter.
            // Without an account the label reads "登录" (log in).
            mUser.setText(ZXUserUtil.getLastUser().getNickName());
        }else{
            mUser.setText("登录");
        }
    }

}
