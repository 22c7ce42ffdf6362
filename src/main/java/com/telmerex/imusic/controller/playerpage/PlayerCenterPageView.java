/*
 * Shows the player's middle page with the current track's title and singer, a round cover image, a
 * ring-tone button and a favourite button. The constructor inflates the layout, binds the views,
 * wires the clicks and fills the page from MusicPlayManager's current PlayModel. It also registers
 * a FavoriteManager listener so the favourite button's selected state follows favourite changes.
 * PlayModelChange moves each update onto the main thread, then refreshes both the favourite state
 * and the track info. onDestroy removes the listener and drops the view and context references, so
 * nothing here should run after it.
 */
package com.telmerex.imusic.controller.playerpage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.base.PlayerPageBase;
import com.telmerex.imusic.utils.QLAsyncImage;
import com.telmerex.imusic.imagecache.ImageCacheManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.CricleNetworkImageView;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.model.ColourRingProduct;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;
import com.fenberen.mengwen.util.ColourRingBussnesUtil;
import com.fenberen.mengwen.util.DialogUtil;
import com.fenberen.mengwen.util.FavoriteUtil;
import com.fenberen.mengwen.view.CommonTextDialog;

/**
 *  播放页面中间view
 */
public class PlayerCenterPageView extends FrameLayout implements PlayerPageBase,View.OnClickListener {
	
	/**
	 * Round cover view, loaded from both the singer and album pictures in updateMusicInfo. It is
	 * nulled in onDestroy, which is why the async image callback checks it.
	 */
	private CricleNetworkImageView circleImageView_playbg;
	private SimpleDraweeView imageview_playbg;
	/**
	 * These horizontal text views are shown when the language is "chinese" or when the singer name
	 * equals mengSinger; otherwise the two vertical views below are used.
	 */
	private VerticalHorTextView textview_player_name;
	private VerticalHorTextView textview_player_singer;
	
	/**
	 * The vertical views get the application's shared font in initViews and show mengName and
	 * mengSinger.
	 */
	private VerticalTextView textview_player_meng_name;
	private VerticalTextView textview_player_meng_singer;
	private ImageView coloringBtn;
    private ImageView favBtn;
	
	private Context mContext;
	
	MusicPlayManager musicPlayManager;
	private String playUrl = null;
	/**
	 * If set, it is detached and cleared in onDestroy.
	 */
	private DraweeHolder<GenericDraweeHierarchy> mDraweeHolder = null;
	
	/**
	 * Order matters: the layout must be inflated before findViewById, and musicPlayManager must
	 * exist before initEvents reads the play model. initViews must run before initEvents, because
	 * that step attaches listeners to the buttons.
	 */
	public PlayerCenterPageView(Context context) {
		super(context);
		mContext=context;
		inflate(mContext, R.layout.player_page_center, this);
		musicPlayManager = MusicPlayManager.getInstance(mContext);
		initViews();
		initEvents();
		initFavButton();
	}
	private void initViews() {
		circleImageView_playbg=(CricleNetworkImageView)findViewById(R.id.circleImageView_playbg);
		 textview_player_name=(VerticalHorTextView)findViewById(R.id.textview_player_name);
		 textview_player_singer=(VerticalHorTextView)findViewById(R.id.textview_player_singer);
		 
		 textview_player_meng_name=(VerticalTextView)findViewById(R.id.textview_player_meng_name);
		 textview_player_meng_singer=(VerticalTextView)findViewById(R.id.textview_player_meng_singer);
		 textview_player_meng_name.setTypeface(ImusicApplication.fontFace);
		 textview_player_meng_singer.setTypeface(ImusicApplication.fontFace);
		 
		 coloringBtn = (ImageView) findViewById(R.id.imageview_player_coloring_btn);
	     favBtn = (ImageView) findViewById(R.id.imageview_player_fav_btn);
		 
	}
	
	private void initEvents(){
	    
	    coloringBtn.setOnClickListener(this);
        favBtn.setOnClickListener(this);
        
        // updateMusicInfo accepts a null model and then leaves the text and images unchanged.
        PlayModel playModel = musicPlayManager.getPlayModel();
        updateMusicInfo(playModel);
        // The listener registered here is removed in onDestroy.
        FavoriteManager.getInstance(mContext).setOnFavouriteChangeListener(favoriteChangeListener);
	}
	
	/**
	 * Sets only the selected state, using FavoriteManager; the button image is set separately from
	 * FavoriteUtil in updateMusicInfo and the click callbacks. Does nothing when nothing is
	 * playing.
	 */
	void initFavButton(){
        
        PlayModel playModel = musicPlayManager.getPlayModel();
        if(playModel!=null&&favBtn!=null){
            boolean isFav = FavoriteManager.getInstance(mContext).playModelIsFav(playModel);
            favBtn.setSelected(isFav);
        }
    }
	
	 /**
	  * Ignores what changed and re-reads the current play model through initFavButton.
	  */
	 private FavoriteManager.OnFavoriteChangeListener favoriteChangeListener = new FavoriteManager.OnFavoriteChangeListener() {

	        @Override
	        public void change() {
	            initFavButton();
	        }
	    };

    @Override
    public void onClick(View v) {
        
        // Read once per click and captured as final, so the dialog and favourite callbacks act on
        // the track current at the moment of the tap.
        final PlayModel playModel = musicPlayManager.getPlayModel();
        switch(v.getId()){
            case R.id.imageview_player_coloring_btn:
                if(playModel==null){
                    break;
                }
                // Ring-tone setup is refused only when both resID is 0 and musicType is 1; for
                // example resID 0 with musicType 2 still opens the dialog. The cast requires the
                // context to be an Activity.
                if(playModel.resID==0&&playModel.musicType==1){
                    AppUtils.showToast(mContext, "该歌曲不能设置彩铃");
                }
                else{
                    DialogUtil.showOrderRingDialog((Activity) mContext, playModel, new CommonTextDialog.DialogOrderingCallBack() {
                        
                        @Override
                        public void callBackOk(ColourRingProduct mColourRingProduct) {
                            // The purchase runs only on confirm, using the product chosen in the
                            // dialog; cancel does nothing.
                            ColourRingBussnesUtil.purchaseCRBT((Activity) mContext, playModel, mColourRingProduct);
                        }
                        @Override
                        public void callBackCancel() {
                        }
                    });
                }
                break;
            case R.id.imageview_player_fav_btn:
                // Any musicType 1 track is refused here, whatever its resID, unlike the ring-tone
                // check above.
                if(musicPlayManager.getPlayModel()!=null&&musicPlayManager.getPlayModel().musicType==1){
                    AppUtils.showToast(mContext, "该歌曲不能收藏");
                    break;
                }
                if(musicPlayManager.getPlayModel()!=null){
                    // Add or remove is chosen by FavoriteUtil.isCollectSong on the resID. Success
                    // swaps the button image to fav_active or fav_normal, failure toasts the
                    // returned text, and the selected state is not touched here.
                    if (!FavoriteUtil.isCollectSong(playModel.resID)) {
                        FavoriteUtil.favoriteSong((Activity) mContext, playModel, new FavoriteUtil.ResultListener() {
                            
                            @Override
                            public void onSuccess() {
                                AppUtils.showToast(mContext, "成功添加到我的喜欢");
                                favBtn.setImageResource(R.drawable.fav_active);
                            }
                            
                            @Override
                            public void onFail(String text) {
                                AppUtils.showToast(mContext, text);
                            }
                        });
                    } else {
                        FavoriteUtil.deleteFavoriteSong((Activity) mContext, playModel, new FavoriteUtil.ResultListener() {
                            
                            @Override
                            public void onSuccess() {
                                AppUtils.showToast(mContext, "成功取消我的喜欢");
                                favBtn.setImageResource(R.drawable.fav_normal);
                            }
                            
                            @Override
                            public void onFail(String text) {
                                AppUtils.showToast(mContext, text);
                            }
                        });
                    }
                }
                break;
        }
    }
	

	@Override
	public void onResume() {
	}
	@Override
	public void onDestroy() {
	    
		// Runs first, while mContext is still set, because getInstance is called with it.
		FavoriteManager.getInstance(mContext).removeFavoriteChangeListener(favoriteChangeListener);
		if (mDraweeHolder != null) {
			mDraweeHolder.onDetach();
			mDraweeHolder = null;
		}
		if (imageview_playbg != null) {
			imageview_playbg = null;
		}		
		if (circleImageView_playbg != null) {
			circleImageView_playbg = null;
		}
		// After this, update and the click handlers would pass a null context to the managers.
		mContext = null;
	}
	@Override
	public void onPause() {
	}

	@Override
    public void PlayModelChange(final PlayModel playModel) {
	    // View changes must happen on the UI thread. From any other thread, a new Handler on the
	    // main looper receives an empty message and calls update with the captured model; the
	    // message itself carries nothing.
	    if(AppUtils.isMainThread()){
	        update(playModel);
	    }
	    else{
	        new Handler(Looper.getMainLooper()){
                @Override
	            public void handleMessage(Message msg) {
	                update(playModel);
	            }
	        }.sendEmptyMessage(0);
	    }
	}
	
	private void update(PlayModel playModel){
	    // The selected state comes from FavoriteManager here, while updateMusicInfo sets the image
	    // from FavoriteUtil.
	    favBtn.setSelected(FavoriteManager.getInstance(mContext).playModelIsFav(playModel));
	    updateMusicInfo(playModel);
	}
	private void updateMusicInfo(PlayModel playModel){
	    if(playModel != null){
	        
	        String MusicName;
	        // Names longer than 8 characters are cut to 8 plus "...": a 10-character name becomes
	        // 11 characters, and an 8-character name stays as it is. musicName must be non-null.
	        if (playModel.musicName.length()>8){
	           
	            MusicName = playModel.musicName.substring(0, 8)+"...";
	            System.out.println("~~~~ playModel.musicName.substring(0, 3)+"+playModel.musicName.substring(0, 3));
	            System.out.println("~~~~ playModel.musicName.substring(3)+"+playModel.musicName.substring(3));
	        }
	        else{
	            MusicName=playModel.musicName;
	        }
	    	if (!FavoriteUtil.isCollectSong(playModel.resID)) {
	    		favBtn.setImageResource(R.drawable.fav_normal);
			}else{
				favBtn.setImageResource(R.drawable.fav_active);
			}
        	// Three cases: the "chinese" language setting, or a songerName equal to mengSinger,
        	// shows the horizontal views with the shortened name. Otherwise the vertical views
        	// show mengName and mengSinger uncut. In the non-chinese branches songerName must be
        	// non-null.
        	if(SettingManager.getInstance().getLanguageKind(mContext).equals("chinese")){
                textview_player_name.setVisibility(View.VISIBLE);
    	        textview_player_singer.setVisibility(View.VISIBLE);
    	        textview_player_meng_name.setVisibility(View.GONE);
    	        textview_player_meng_singer.setVisibility(View.GONE);
                textview_player_name.setText(MusicName);
                textview_player_singer.setText(playModel.songerName);
                
            }else if(playModel.songerName.equals(playModel.mengSinger)){
            	textview_player_name.setVisibility(View.VISIBLE);
    	        textview_player_singer.setVisibility(View.VISIBLE);
    	        textview_player_meng_name.setVisibility(View.GONE);
    	        textview_player_meng_singer.setVisibility(View.GONE);
                textview_player_name.setText(MusicName);
                textview_player_singer.setText(playModel.songerName);
            }
            else{
            	textview_player_name.setVisibility(View.GONE);
    	        textview_player_singer.setVisibility(View.GONE);
    	        textview_player_meng_name.setVisibility(View.VISIBLE);
    	        textview_player_meng_singer.setVisibility(View.VISIBLE);
                textview_player_meng_name.setText(playModel.mengName);
                textview_player_meng_singer.setText(playModel.mengSinger);
            }
	    }
        
    
        // Image loading is wrapped so that any exception is printed and swallowed; the text set
        // above stays applied.
        try {
		
    		// Images load only when picInfos has a non-empty first entry, but the pictures
    		// actually loaded are singerPic and albumPic, not playUrl.
    		if (playModel != null && playModel.picInfos != null && playModel.picInfos.size()>0) {
    			playUrl = playModel.picInfos.get(0);
    			if(!TextUtils.isEmpty(playUrl)){
    				if (!playUrl.startsWith("http:") && !playUrl.startsWith("https:")) {
    				    playUrl = "file://" + playUrl;
    				}
    				
                    // The singer picture is set through ImageCacheManager, then the album picture
                    // loads asynchronously into the same view, so whichever sets it last is shown.
                    // The callback skips null bitmaps and a view already cleared by onDestroy.
                    ImageCacheManager.getInstance().setImageUrl(circleImageView_playbg, playModel.singerPic);
                    
                    QLAsyncImage qlAsyncImage = new QLAsyncImage((Activity) mContext);
                    qlAsyncImage.loadImage(playModel.albumPic, circleImageView_playbg, new QLAsyncImage.ImageCallback() {
                        
                        @Override
                        public void imageLoaded(Bitmap bitmap, String imageUrl) {
                            if(bitmap!=null&&circleImageView_playbg!=null){
                                circleImageView_playbg.setImageBitmap(bitmap);
                            }
                        }
                    });
    			}
    		}
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
}
