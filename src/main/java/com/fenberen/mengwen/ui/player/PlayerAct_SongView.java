/*
 * A song panel that shows a circular picture above a scrolling lyric view, where a tap on either
 * one switches between picture-plus-lyrics and full-height lyrics. The constructor inflates the
 * layout, wires the click handlers, records the play model it was built for and starts loading
 * that model's picture. playModelChange runs the same loading for later models. Loading tries the
 * model's first picInfos entry, fetched from the network for web URLs or decoded as a local file
 * otherwise, then falls back to the singer picture. The isLoad flag is shared by the synchronous
 * path and the async callbacks, so once an image is set no further network loads start.
 */
package com.fenberen.mengwen.ui.player;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.QLAsyncImage;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.view.MyCircleImageView;
import com.fenberen.mengwen.view.lrc.ScrollLyricView;

public class PlayerAct_SongView extends FrameLayout implements MusicPlayManager.PlayModelChangeListener,PlayerActivity.onPicLoadListner
{
    private Activity mContext;

    private ScrollLyricView lyricView;
    private MyCircleImageView song_img;
    private ScrollView scrollView_lyricView;
    private GestureDetector gestureScanner;

    private int doubleCount = 0;

    /**
     * Resource id of the model given to the constructor; the singer-picture fallback only runs for
     * models whose resID equals this value.
     */
    private long resID = 0;
    /**
     * Height of the lyric scroll view saved when the picture is hidden and written back when it is
     * shown again; it stays 0 until the first hide.
     */
    int heigh = 0;
    /**
     * Same save-and-restore role as heigh, but for the lyric view inside the scroll view.
     */
    int lyrheigh = 0;

    private int defaultSize = 230;
    private int imgSize = 230;

    private String imgUrl;
    /**
     * Model this view was built for; album art from picInfos is only applied when the incoming
     * model equals it.
     */
    PlayModel currentPlayModel;
    //是否图片已经加载过
    boolean isLoad = false;

    QLAsyncImage mQLAsyncImage;

    public void setIndex(int index) {
        this.index = index;
    }

    private int index = 0;
    
    private static final int OFFSET_TIME = 500;

    /**
     * The play model must be non-null because resID and singerPic are read from it directly.
     */
    public PlayerAct_SongView(Activity context,PlayModel playModel) {
        super(context);
        mContext = context;
        // Inflates player_songview into this FrameLayout, so the findViewById calls in initViews
        // resolve against it.
        inflate(mContext, R.layout.player_songview, this);
        initViews();
        initEvent();
        currentPlayModel = playModel;
        // currentPlayModel, resID and mQLAsyncImage are all assigned before loadImageView, which
        // reads each of them.
        resID = playModel.resID;
        imgUrl = playModel.singerPic;
        mQLAsyncImage = new QLAsyncImage(context);
        loadImageView(playModel);
    }

    public ScrollLyricView getLyricView() {
        return lyricView;
    }


    public MyCircleImageView getSongImg() {
        return song_img;
    }

    public void setImage(final String img) {

    }

    private void initViews() {
        scrollView_lyricView = (ScrollView) findViewById(R.id.scrollView_lyricView);
        lyricView = (ScrollLyricView) findViewById(R.id.player_page_right_lyricView);
        song_img = (MyCircleImageView) findViewById(R.id.song_img);
        // These listeners are replaced by the ones initEvent attaches right after, because a view
        // keeps a single click listener.
        lyricView.setOnClickListener(toggleClickListener);
        song_img.setOnClickListener(toggleClickListener);
        // The default picture stays visible until a load below replaces it.
        song_img.setImageResource(R.drawable.player_defalut);
    }

    public void initEvent() {
        lyricView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {


                // Hiding the picture saves both current heights before setting them to
                // MATCH_PARENT, so the else branch can restore them. The casts require the scroll
                // view's parent to be a RelativeLayout and the lyric view's parent to be a
                // FrameLayout.
                if(song_img.getVisibility() == View.VISIBLE){
                    song_img.setVisibility(View.GONE);
                    android.widget.RelativeLayout.LayoutParams srcparams = (android.widget.RelativeLayout.LayoutParams) scrollView_lyricView.getLayoutParams();
                    heigh = srcparams.height;
                    srcparams.height = android.widget.RelativeLayout.LayoutParams.MATCH_PARENT;
                    scrollView_lyricView.setLayoutParams(srcparams);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lyricView.getLayoutParams();
                    lyrheigh =   params.height;
                    params.height = FrameLayout.LayoutParams.MATCH_PARENT;
                    lyricView.setLayoutParams(params);
                }else{
                    // Showing the picture writes back the heights saved by the last hide; if no
                    // hide has happened yet, both are 0.
                    song_img.setVisibility(View.VISIBLE);
                    android.widget.RelativeLayout.LayoutParams srcparams = (android.widget.RelativeLayout.LayoutParams) scrollView_lyricView.getLayoutParams();
                    srcparams.height = heigh;
                    scrollView_lyricView.setLayoutParams(srcparams);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lyricView.getLayoutParams();
                    params.height = lyrheigh;
                    lyricView.setLayoutParams(params);
                }

            }
        });

        // Same toggle as the lyric view's listener, so tapping either view switches modes.
        song_img.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

                if(song_img.getVisibility() == View.VISIBLE){
                    song_img.setVisibility(View.GONE);
                    android.widget.RelativeLayout.LayoutParams srcparams = (android.widget.RelativeLayout.LayoutParams) scrollView_lyricView.getLayoutParams();
                    heigh = srcparams.height;
                    srcparams.height = android.widget.RelativeLayout.LayoutParams.MATCH_PARENT;
                    scrollView_lyricView.setLayoutParams(srcparams);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lyricView.getLayoutParams();
                    lyrheigh =   params.height;
                    params.height = FrameLayout.LayoutParams.MATCH_PARENT;
                    lyricView.setLayoutParams(params);
                }else{
                    song_img.setVisibility(View.VISIBLE);
                    android.widget.RelativeLayout.LayoutParams srcparams = (android.widget.RelativeLayout.LayoutParams) scrollView_lyricView.getLayoutParams();
                    srcparams.height = heigh;
                    scrollView_lyricView.setLayoutParams(srcparams);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lyricView.getLayoutParams();
                    params.height = lyrheigh;
                    lyricView.setLayoutParams(params);
                }

            }
        });

    }

    /**
     * Repeats the constructor's picture loading for the new model. For a model not equal to
     * currentPlayModel, the picInfos branch is skipped and only the singer-picture fallback can
     * apply.
     */
    @Override
    public void playModelChange(PlayModel playModel) {
        //设置专辑/歌手图片
        loadImageView(playModel);
    }

    /**
     * 加载专辑图片
     */
    private void loadImageView(final PlayModel playModel) {
        // Only reachable through playModelChange, since the constructor dereferences its model
        // before calling here.
        if(playModel == null) {
            song_img.setImageResource(R.drawable.player_defalut);
        } else {
            // Set only when a network load of album art begins, so a pending download blocks the
            // singer-picture fallback even if it later fails and shows the default picture.
            boolean albumArtStarted = false;
            if(playModel != null && playModel.picInfos != null && playModel.picInfos.size() > 0&&!playModel.picInfos.get(0).equals("")) {
                if(playModel.equals(currentPlayModel)){
                    String pic = playModel.picInfos.get(0);
                    try {
                        // An all-digit entry such as "12345" is not loaded; the default picture is
                        // shown and albumArtStarted stays false, so the singer picture may still
                        // be tried below.
                        if(TextUtils.isDigitsOnly(pic)&&!pic.equals("")){
                            song_img.setImageResource(R.drawable.player_defalut);
                        }else if (pic != null && (pic.startsWith("http:") || pic.startsWith("https:"))) {
                            // Once any image has set isLoad, album art is not fetched again;
                            // nothing in this class sets the flag back to false.
                            if(!isLoad) {
                                albumArtStarted = true;
                                mQLAsyncImage.loadImage(pic, song_img, new QLAsyncImage.ImageCallback() {
                                    @Override
                                    public void imageLoaded(Bitmap bitmap, String imageUrl) {
                                        if(bitmap != null) {
                                            song_img.setImageBitmap(bitmap);
                                            isLoad = true;
                                        } else {
                                            song_img.setImageResource(R.drawable.player_defalut);
                                        }
                                    }
                                });
                            }
                        } else if (pic != null && !pic.equals("")) {
                            //本地
                            Drawable drawable = BitmapDrawable.createFromPath(playModel.picInfos.get(0));
                            // Any other entry is treated as a local file path; a file that cannot
                            // be decoded leaves the default picture in place.
                            if(drawable == null) {
                                song_img.setImageResource(R.drawable.player_defalut);
                            }

                            Bitmap bitmap = null;
                            if(drawable != null) {
                                bitmap = ((BitmapDrawable)drawable).getBitmap();
                            }
                            if(bitmap != null) {
                                song_img.setImageBitmap(bitmap);
                                isLoad = true;
                            } else {
                                song_img.setImageResource(R.drawable.player_defalut);
                            }
                        }
                    }catch(Exception e){
                        // An exception while choosing or decoding is only printed, and the picture
                        // keeps whatever it showed before.
                        e.printStackTrace();
                    }
                }

            }
            // Fallback: the singer picture is used only for musicType 0, and only while no image
            // has loaded yet and no album art load was started.
            if(!isLoad && !albumArtStarted && playModel.musicType == 0) { // 加载歌手图片
                // The resID check means a model for another song never gets its singer picture
                // through this view.
                if (playModel.singerPic != null && !isLoad && resID == playModel.resID) {
                    mQLAsyncImage.loadImage(playModel.singerPic, song_img, new QLAsyncImage.ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap bitmap, String imageUrl) {
                            if (bitmap != null) {
                                song_img.setImageBitmap(bitmap);
                                isLoad = true;
                            } else {
                                song_img.setImageResource(R.drawable.player_defalut);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 切换图片显示与歌词全屏显示
     */
    private OnClickListener toggleClickListener = new OnClickListener() {

        // Same height-swapping toggle as in initEvent; it is attached in initViews, but initEvent
        // replaces it on both views.
        public void onClick(View v) {

            if(song_img.getVisibility() == View.VISIBLE){
                song_img.setVisibility(View.GONE);
                android.widget.RelativeLayout.LayoutParams srcparams = (android.widget.RelativeLayout.LayoutParams) scrollView_lyricView.getLayoutParams();
                heigh = srcparams.height;
                srcparams.height = android.widget.RelativeLayout.LayoutParams.MATCH_PARENT;
                scrollView_lyricView.setLayoutParams(srcparams);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lyricView.getLayoutParams();
                lyrheigh =   params.height;
                params.height = FrameLayout.LayoutParams.MATCH_PARENT;
                lyricView.setLayoutParams(params);
            }else{
                song_img.setVisibility(View.VISIBLE);
                android.widget.RelativeLayout.LayoutParams srcparams = (android.widget.RelativeLayout.LayoutParams) scrollView_lyricView.getLayoutParams();
                srcparams.height = heigh;
                scrollView_lyricView.setLayoutParams(srcparams);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lyricView.getLayoutParams();
                params.height = lyrheigh;
                lyricView.setLayoutParams(params);
            }


        }
    };

    /**
     * 实现PlayerActivity里面onPicLoadListner接口，用于传播图片
     * */
    @Override
    public void callLoacImg(Drawable singerPic, PlayModel playModel) {
    }
}
