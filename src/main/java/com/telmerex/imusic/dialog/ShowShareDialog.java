/*
 * Shows a dialog of share targets and sends either an app link or the current song to the one the
 * user taps: WeChat chat, WeChat Moments, Sina Weibo, QQ or Qzone. The constructor stores the play
 * model, song and fallback link. The title and container-view setters must run before the first
 * show, because onCreate reads them once through initView. Each tap with a play model shows a
 * loading dialog and hands the model to PlayListMenuUtil.checkResInfoByXC with a Handler; only
 * message 0 sends the share. Without a play model, the fallback link is shared directly. The
 * language setting picks between two sets of row labels.
 */
package com.telmerex.imusic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.login.QQLogin;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.share.weibo.SinaWeibo;
import com.fenberen.mengwen.ui.HomeMainAcitivity;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;
import com.fenberen.mengwen.util.PlayListMenuUtil;
import com.fenberen.mengwen.share.weibo.ShareDialog;
import com.fenberen.mengwen.util.WXShareUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class ShowShareDialog extends Dialog implements View.OnClickListener {
    /**
     * Used for views, toasts and share calls; the QQ and Qzone branches cast it to Activity, so it
     * must be an Activity when those rows are tapped.
     */
    private Context context;
    /**
     * Only written by setId and read by getId.
     */
    private int dialogId;

    //标题
    private VerticalHorTextView textview_dialog_title;
    /**
     * Read only inside initView, so setDialogTitle must be called before the dialog is first
     * shown; otherwise the title views get null.
     */
    private String chineseTitle;
    //蒙文
    private VerticalTextView textview_dialog_meng_title;
    private String mengWenTitle;

    /**
     * Vertical labels, one per share row, given the app font and made visible only when the
     * language setting is not "chinese".
     */
    private VerticalTextView textview_meng_webchat;
    private VerticalTextView textview_meng_friends;
    private VerticalTextView textview_meng_weibo;
	private VerticalTextView textview_meng_qq;
	private VerticalTextView textview_meng_qqzone;
	private VerticalTextView textview_meng_other;

	/**
	 * Horizontal labels for the same rows, made visible only when the language setting is exactly
	 * "chinese".
	 */
	private VerticalHorTextView textview_webchat;
	private VerticalHorTextView textview_friends;
	private VerticalHorTextView textview_weibo;
	private VerticalHorTextView textview_qq;
	private VerticalHorTextView textview_qqzone;
	private VerticalHorTextView textview_other;

	private SettingManager sm;
    /**
     * Its children are replaced by containerView when one was supplied before onCreate.
     */
    private LinearLayout llContainer;
    /**
     * Clickable share rows; onClick tells them apart by view id, so each id must match a case
     * there.
     */
    private LinearLayout layout_webcat, layout_friends, layout_weibo,
    layout_qq, layout_qqzone, layout_other;
    //控制需显示的布局
    private Boolean isNeedHideBottomLayout = false;
    /**
     * Swapped into llContainer once, in initView; setting it after the dialog was created does not
     * change the layout.
     */
    private View containerView;

    /**
     * Link shared by the WeChat, Moments, QQ and Qzone rows when playModel is null.
     */
    private String shareUrl;
    /**
     * Null means "share the app" rather than a song; every branch of onClick tests it first.
     */
    private PlayModel playModel;
    private MySong song;

    /**
     * requestWindowFeature must come before setContentView, which only happens later in onCreate,
     * so calling it here is in time. Outside touches don't cancel the dialog unless
     * hideBottomLayout(true) is called.
     */
    public ShowShareDialog(Context context, PlayModel song,MySong mysong,String url) {
        super(context, R.style.dialog);
        this.context = context;
        playModel = song;
        this.song = mysong;
        shareUrl = url;
        setCanceledOnTouchOutside(false);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since every findViewById there depends on it.
        setContentView(R.layout.dialog_share_model);
        initView();
        initEvent();
    }

    private void initView() {
    	sm = SettingManager.getInstance();
    	
    	textview_dialog_meng_title=(VerticalTextView) findViewById(R.id.textview_dialog_meng_title);
    	textview_dialog_meng_title.setTypeface( ImusicApplication.fontFace);
    	textview_dialog_title=(VerticalHorTextView) findViewById(R.id.textview_dialog_title);
    	
        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        // Only a view supplied through setContainerView replaces the layout's own children; with
        // none, the default content stays.
        if (containerView != null) {
            llContainer.removeAllViews();
            llContainer.addView(containerView);
        }
        layout_webcat = (LinearLayout) findViewById(R.id.layout_webcat);
        layout_friends = (LinearLayout) findViewById(R.id.layout_friends);
        layout_weibo = (LinearLayout) findViewById(R.id.layout_weibo);
        // The Weibo row, and the other row below, start hidden; initEvent still attaches listeners
        // to both.
        layout_weibo.setVisibility(View.GONE);
        layout_qq = (LinearLayout) findViewById(R.id.layout_qq);
        layout_qqzone = (LinearLayout) findViewById(R.id.layout_qqzone);
        layout_other = (LinearLayout) findViewById(R.id.layout_other);
        layout_other.setVisibility(View.GONE);
        
        textview_webchat=(VerticalHorTextView) findViewById(R.id.textview_webchat);
        textview_friends=(VerticalHorTextView) findViewById(R.id.textview_friends);
        textview_weibo=(VerticalHorTextView) findViewById(R.id.textview_weibo);
        textview_qq=(VerticalHorTextView) findViewById(R.id.textview_qq);
        textview_qqzone=(VerticalHorTextView) findViewById(R.id.textview_qqzone);
        textview_other=(VerticalHorTextView) findViewById(R.id.textview_other);
        
        textview_meng_webchat=(VerticalTextView) findViewById(R.id.textview_meng_webchat);
        textview_meng_friends=(VerticalTextView) findViewById(R.id.textview_meng_friends);
        textview_meng_weibo=(VerticalTextView) findViewById(R.id.textview_meng_weibo);
        textview_meng_qq=(VerticalTextView) findViewById(R.id.textview_meng_qq);
        textview_meng_qqzone=(VerticalTextView) findViewById(R.id.textview_meng_qqzone);
        textview_meng_other=(VerticalTextView) findViewById(R.id.textview_meng_other);

        
        
        textview_meng_webchat.setTypeface( ImusicApplication.fontFace);
        textview_meng_friends.setTypeface( ImusicApplication.fontFace);
        textview_meng_weibo.setTypeface( ImusicApplication.fontFace);
        textview_meng_qq.setTypeface( ImusicApplication.fontFace);
        textview_meng_qqzone.setTypeface( ImusicApplication.fontFace);
        textview_meng_other.setTypeface( ImusicApplication.fontFace);
        

        
        textview_meng_webchat.setText("webchat");
    	textview_meng_friends.setText("");
    	textview_meng_weibo.setText("weibo");
    	textview_meng_qq.setText("QQ");
    	textview_meng_qqzone.setText("");
    	textview_meng_other.setText("other");
    	
    	// Both titles are set regardless of language; the visibility switch below decides which
    	// one the user sees.
    	textview_dialog_title.setText(chineseTitle);
        textview_dialog_meng_title.setText(mengWenTitle);
        // getLanguageKind must not return null here; any value other than "chinese" selects the
        // vertical label set.
        if(SettingManager.getInstance().getLanguageKind(context).equals("chinese")){
        	textview_dialog_title.setVisibility(View.VISIBLE);
        	textview_webchat.setVisibility(View.VISIBLE);
        	textview_friends.setVisibility(View.VISIBLE);
        	textview_weibo.setVisibility(View.VISIBLE);
        	textview_qq.setVisibility(View.VISIBLE);
        	textview_qqzone.setVisibility(View.VISIBLE);
        	textview_other.setVisibility(View.VISIBLE);

        	textview_dialog_meng_title.setVisibility(View.GONE);
            textview_meng_webchat.setVisibility(View.GONE);
        	textview_meng_friends.setVisibility(View.GONE);
        	textview_meng_weibo.setVisibility(View.GONE);
        	textview_meng_qq.setVisibility(View.GONE);
        	textview_meng_qqzone.setVisibility(View.GONE);
        	textview_meng_other.setVisibility(View.GONE);
        }
        else{
        	textview_dialog_title.setVisibility(View.GONE);
        	textview_webchat.setVisibility(View.GONE);
        	textview_friends.setVisibility(View.GONE);
        	textview_weibo.setVisibility(View.GONE);
        	textview_qq.setVisibility(View.GONE);
        	textview_qqzone.setVisibility(View.GONE);
        	textview_other.setVisibility(View.GONE);
        	
        	textview_dialog_meng_title.setVisibility(View.VISIBLE);
            textview_meng_webchat.setVisibility(View.VISIBLE);
        	textview_meng_friends.setVisibility(View.VISIBLE);
        	textview_meng_weibo.setVisibility(View.VISIBLE);
        	textview_meng_qq.setVisibility(View.VISIBLE);
        	textview_meng_qqzone.setVisibility(View.VISIBLE);
        	textview_meng_other.setVisibility(View.VISIBLE);
        }
    
    }

    /**
     * All six rows share one listener, this dialog, so every tap goes through onClick.
     */
    private void initEvent() {
        layout_webcat.setOnClickListener(this);
        layout_friends.setOnClickListener(this);
        layout_weibo.setOnClickListener(this);
        layout_qq.setOnClickListener(this);
        layout_qqzone.setOnClickListener(this);
        layout_other.setOnClickListener(this);
    }


    /**
     * Takes effect only if called before the dialog's onCreate.
     */
    public void setContainerView(View containerView) {
        this.containerView = containerView;
    }

    /**
     * Must be called before the first show; see chineseTitle.
     */
    public void setDialogTitle(String chineseTitle, String mengWenTitle) {
        this.chineseTitle = chineseTitle;
        this.mengWenTitle = mengWenTitle;
    }

    public void setId(int dialogId) {
        this.dialogId = dialogId;
    }

    public int getId() {
        return dialogId;
    }

    /**
     * Besides storing the flag, lets a touch outside the dialog cancel it when needHide is true.
     */
    public void hideBottomLayout(Boolean needHide) {
        this.isNeedHideBottomLayout = needHide;
        setCanceledOnTouchOutside(needHide);
    }

    @Override
    public void onClick(View view) {
    	
    	// Stays null when there is no play model, so no loading dialog appears for app-link
    	// shares.
    	ProgressDialog mpDialog = null;
    	final ProgressDialog dialog;
    	final PlayModel model;
    	
    	if(playModel == null){
    		model = null;
    	}
    	else{
    		// Handlers build the share from model, but test resID on playModel.
    		model = playModel.clone();
    		// Built on the application context with TYPE_SYSTEM_ALERT so it can show without an
    		// activity window; Android requires the system-alert-window permission for that type.
    		mpDialog=new ProgressDialog(context.getApplicationContext());
        	mpDialog.setMessage("加载中,请稍后...");
        	mpDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        	mpDialog.show();
    	}
    	
    	// Final copy of mpDialog so the anonymous Handlers below can capture it.
    	dialog=mpDialog;
        switch (view.getId()) {
            case R.id.layout_webcat://分享到微信
            	// When WeChat is not installed, the loading dialog is closed and a toast is shown
            	// instead of sharing.
            	if(!WXShareUtil.getWXAPI(context).isWXAppInstalled()){
            		if(mpDialog!=null&&mpDialog.isShowing()){
            			mpDialog.dismiss();
            		}
            		
            		AppUtils.showToast(context, "");
            	}
            	else{
            		//分享音乐
            		if(playModel == null){
            			// The boolean is false for the WeChat chat row and true for the Moments
            			// row.
            			WXShareUtil.shareUrl(context, shareUrl, false);
            		}
            		else
            			PlayListMenuUtil.checkResInfoByXC(model, context, playModel.songerName, playModel.contentId, ""+playModel.resID, new Handler() {

    					@Override
    					public void handleMessage(Message msg) {
    						// Dismissed for every message, so a failed check still ends the
    						// loading state.
    						if(dialog!=null&&dialog.isShowing()){
    							dialog.dismiss();
    						}
    						switch (msg.what) {
    						// Only what == 0 shares; any other value just closes the loading
    						// dialog.
    						case 0:
    									// A resID of zero or less shares text. Otherwise the song
    									// is shared with a page address ending in the resID: for
    									// example, resID 42 gives an address ending in /share/42.
    									// The last int argument is 1 in this branch and 0 in the
    									// Moments branch.
    									if (playModel.resID <= 0) {
									// 分享文本
									WXShareUtil.shareText(context, model, 1);
								} else {
									// 分享歌曲
									System.out.println("http://share.example/share/" + model.resID);
									WXShareUtil.shareMusic(context, model.musicUrl,
											model.musicName, model.songerName,
											"http://share.example/share/" + model.resID + "",
											1, model.singerPic);
								}
    							break;
    						}
    					}
    				});
            	}
                break;
            case R.id.layout_friends://分享到微信朋友圈
            	
            	// Same install check as the WeChat row, so Moments sharing also needs WeChat
            	// present.
            	if(!WXShareUtil.getWXAPI(context).isWXAppInstalled()){
            		if(mpDialog!=null&&mpDialog.isShowing()){
            			mpDialog.dismiss();
            		}
            		
            		AppUtils.showToast(context, "");
            	}
            	else{
            		if(playModel == null){
            			WXShareUtil.shareUrl(context, shareUrl, true);
            		}
            		else
                            PlayListMenuUtil.checkResInfoByXC(model, context,
                                    playModel.songerName, playModel.contentId, ""+playModel.resID, new Handler(){
                                @Override
                                public void handleMessage(Message msg) {
                                    if(dialog!=null&&dialog.isShowing()){
                                        dialog.dismiss();
                                    }
                                    switch (msg.what) {
                                        case 0:
                                            // Same text-or-music choice as the WeChat branch, with
                                            // 0 as the last argument.
                                            if (playModel.resID <= 0) {
                                                // 分享文本
                                                WXShareUtil.shareText(context, model, 0);
                                            } else {
                                                WXShareUtil.shareMusic(context,
                                                        model.musicUrl, model.musicName, model.songerName,
                                                        "http://share.example/share/"+model.resID+"", 0,model.singerPic);
                                            }
                                            break;
                                    }

                                }
                            });
            	}
                break;
            case R.id.layout_weibo://新浪微博
            	// Closed before the check starts, so Weibo shows no loading dialog and the
            	// Handler's dismiss finds nothing showing.
            	if(mpDialog!=null&&mpDialog.isShowing()){
            		mpDialog.dismiss();
        		}
            	
            	if(playModel == null){
            		// Without a play model, this row only shows a toast.
            		AppUtils.showToast(context, "分享APP功能将在下一版本更新");
            	}
            	else
            		PlayListMenuUtil.checkResInfoByXC(model, context,
                            playModel.songerName, playModel.contentId, ""+playModel.resID, new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            if(dialog!=null&&dialog.isShowing()){
                                dialog.dismiss();
                            }
                            switch (msg.what) {
                                case 0:
                                    // Opens an input dialog first; the Weibo post is sent only
                                    // when the user confirms through onShare.
                                    ShareDialog.show(context, "分享到新浪微博", model.musicName, model.songerName, ShareDialog.TYPE_WEIBO_MUSIC, model.singerPic, null, new ShareDialog.OnShareListener() {
                                        @Override
                                        public void onShare(String content) {
                                            // Empty input falls back to a default text built from
                                            // the song name.
                                            if (TextUtils.isEmpty(content)) {
                                                content = "分享好听音乐《" + model.musicName + "";
                                            }


                                            // The post text is the content with the song's share
                                            // address appended directly, with no separator.
                                            SinaWeibo.toShare(context,
                                                    content+"http://share.example/share/"+model.resID+"",
                                                    model.singerPic);
                                        }

                                        // Closing the input dialog has no further effect.
                                        @Override
                                        public void onDismiss() {

                                        }
                                    });
                                    break;
                            }

                        }
                    });
                break;
            
            
            case R.id.layout_qq://QQ分享
            	// A new QQLogin is made for each share; the context cast fails with
            	// ClassCastException if it is not an Activity.
            	if(playModel == null){
            		QQLogin qqlogin = new QQLogin((Activity) context, null);
    				qqlogin.shareMessage( "", "爱音乐出品，具有蒙古草原特色的音乐播放器，快来试试吧！", shareUrl, "", "");
            	}
            	else
            		PlayListMenuUtil.checkResInfoByXC(model, context,
                        playModel.songerName, playModel.contentId, ""+playModel.resID, new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        if(dialog!=null&&dialog.isShowing()){
                            dialog.dismiss();
                        }
                        switch (msg.what) {
                            case 0:
                                // Shares the song's title, singer, share page address, singer
                                // picture and audio link to QQ.
                                QQLogin qqlogin = new QQLogin((Activity) context, null);
                                qqlogin.toShareQQ(model.musicName, model.songerName,
                                        "http://share.example/share/"+model.resID+"", model.singerPic, model.musicUrl, "");
                                break;
                        }

                    }
                });

            	break;
            case R.id.layout_qqzone://QQ空间
            	if(playModel == null){
            		// The app-link share passes the fallback link as the target and no music link.
            		shareToQzone("","爱音乐出品，具有蒙古草原特色的音乐播放器，快来试试吧！",shareUrl,"",null,"");
            	}
            	else
            		PlayListMenuUtil.checkResInfoByXC(model, context,
                            playModel.songerName, playModel.contentId, ""+playModel.resID, new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            if(dialog!=null&&dialog.isShowing()){
                                dialog.dismiss();
                            }
                            switch (msg.what) {
                                case 0:
                                    // Song shares pass the song name as title, the singer as
                                    // summary and the singer picture as the only image.
                                    shareToQzone(model.musicName,model.songerName,"http://share.example/share/"+model.resID+"",model.singerPic,model.musicUrl,"");
                                    break;
                            }
                        }
                    });

            	break;
        }
    }
	
	 /**
	  * Builds the Qzone request bundle and sends it through the static HomeMainAcitivity.mTencent,
	  * which must already be set up before any Qzone row is tapped.
	  */
	 private void shareToQzone(String musicName,String songerName,String url,String singerPic,String musicUrl,String title) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", musicName);// 标题
        params.putString("summary", songerName);// 摘要
        params.putString("targetUrl",url);// 内容地址
        // Qzone takes a list of images; this list always holds exactly the one singerPic value.
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(singerPic);
        params.putStringArrayList("imageUrl", imageUrls);// 图片地址
        
        HomeMainAcitivity.mTencent.shareToQzone((Activity) context, params, new BaseUiListener());
}
	 
	 /**
	  * Every callback returns at once, so the Qzone share's outcome never reaches this dialog.
	  */
	 private class BaseUiListener implements IUiListener {
			@Override
			public void onCancel() {
				
			}

			@Override
			public void onComplete(Object arg0) {
				
			}

			@Override
			public void onError(UiError e) {
				
			}
		}
	 

}
