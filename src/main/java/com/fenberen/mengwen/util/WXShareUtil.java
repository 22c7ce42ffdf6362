/*
 * Builds WeChat share requests for music, web pages, text and images and sends them through one
 * static IWXAPI handle shared by every method. Each share method first makes sure that handle
 * exists and is registered through getWXAPI and registerApp. It then fills a WXMediaMessage whose
 * thumbnail comes from Bitmap2Bytes or setThumbImage, tags it with a timestamped transaction from
 * buildTransaction, and calls sendReq. Music and album shares fetch their cover through
 * NetworkDrawable and finish inside a Handler callback, with a progress dialog shown until then.
 * Where a scene integer is taken, 0 picks the timeline and any other value picks a one-to-one
 * session.
 */
package com.fenberen.mengwen.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.HttpDownloader;
import com.telmerex.imusic.utils.NetworkDrawable;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetClientShareUrl;
import com.fenberen.mengwen.R;
import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WXShareUtil {
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	/**
	 * Created lazily and shared by all methods; it is never set back to null, so unregisterApp
	 * keeps the same object and a later registerApp reuses it.
	 */
	static IWXAPI wxApi;

	/**
	 * Uses the Context exactly as passed, while registerApp uses the application context;
	 * whichever of the two runs first decides which context the shared handle keeps.
	 */
	public static IWXAPI getWXAPI(Context context) {
		if (wxApi == null)
			wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
		return wxApi;
	}

	public static void registerApp(Context context) {
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(),
					WX_APP_ID, true);
		}
		// Registration runs on every call, even when the handle already existed.
		wxApi.registerApp(WX_APP_ID);
	}

	public static void unregisterApp() {
		if (wxApi != null) {
			wxApi.unregisterApp();
		}
	}

	public static void shareMusic(final Context context,
			final String musicUrl, final String song, final String singer,
			final String shareUrl, final int SceneTime,String musicPicPath) {
		// Forces a fresh registration: the handle is created if needed, unregistered, then
		// registered again on the same object.
		getWXAPI(context);
		unregisterApp();
		registerApp(context);  
		// The dialog is built on the application context rather than an Activity, which is why its
		// window type is set to a system alert before show().
		final ProgressDialog mpDialog = new ProgressDialog(context.getApplicationContext());
	    mpDialog.setMessage("加载中,请稍后...");
	    mpDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	    mpDialog.show();
		// A null, empty or literal "null" cover path skips the download, uses the bundled default
		// album art as the thumbnail and sends at once.
		if(musicPicPath == null || "null".equals(musicPicPath) || "".equals(musicPicPath)){
			final WXMusicObject music = new WXMusicObject();
			// The share page goes into musicUrl and the audio link into musicDataUrl; the callback
			// branch below fills them the same way.
			music.musicUrl = shareUrl;
			music.musicDataUrl = musicUrl;

			WXMediaMessage WXmsg = new WXMediaMessage();
			WXmsg.mediaObject = music;
			WXmsg.title = song;
			WXmsg.description = singer;
			WXmsg.thumbData = Bitmap2Bytes(((BitmapDrawable) context.getResources().getDrawable(R.drawable.player_album_default)).getBitmap());
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("music");
			req.message = WXmsg;
			// Only 0 selects the timeline; every other value, negatives included, selects a
			// session.
			if(SceneTime == 0){
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}else{
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			wxApi.sendReq(req);
			if (mpDialog != null && mpDialog.isShowing()) {
		    	   mpDialog.dismiss();
	        }		
		}else{
			// The Handler is bound to the calling thread's Looper, so this method must be called
			// on a thread that has one, such as the main thread; the send and the dialog dismissal
			// happen when NetworkDrawable posts to it.
			NetworkDrawable.getNetworkDrawable(context, musicPicPath, new Handler() {
				  @Override
				  public void handleMessage(Message msg) {
					  final WXMusicObject music = new WXMusicObject();
					  music.musicUrl = shareUrl;
					  music.musicDataUrl = musicUrl;

					  WXMediaMessage WXmsg = new WXMediaMessage();
					  WXmsg.mediaObject = music;
					  WXmsg.title = song;
					  WXmsg.description = singer;
					  // what 0 carries a BitmapDrawable in obj; any other value falls back to the
					  // default art, so both branches still send the request.
					  if(msg.what == 0){
						  Bitmap bm = ((BitmapDrawable) msg.obj).getBitmap();    
			              // Squashes the cover to 100x100 whatever its aspect ratio;
			              // createScaledBitmap can return the same object when the size already
			              // matches, so the source is recycled only when a new bitmap was made.
			              Bitmap thumbBmp= Bitmap.createScaledBitmap(bm, 100, 100, true);            	
			              if (thumbBmp != bm) {
			            	  bm.recycle();
			              }
			              System.out.println("=================NetworkDrawable success============");
						  // Bitmap2Bytes may shrink this thumbnail further if its PNG exceeds 36
						  // KB.
						  WXmsg.thumbData = Bitmap2Bytes(thumbBmp);
					  }else{
						  System.out.println("=================NetworkDrawable false============");
						  WXmsg.thumbData = Bitmap2Bytes(((BitmapDrawable) context.getResources().getDrawable(R.drawable.player_album_default)).getBitmap());
					  }
					  SendMessageToWX.Req req = new SendMessageToWX.Req();
					  req.transaction = buildTransaction("music");
					  req.message = WXmsg;
					  if(SceneTime == 0){
						  req.scene = SendMessageToWX.Req.WXSceneTimeline;
					  }else{
						  req.scene = SendMessageToWX.Req.WXSceneSession;
					  }
					  wxApi.sendReq(req);
					  if (mpDialog != null && mpDialog.isShowing()) {
				      	   mpDialog.dismiss();
				         }
				  }
			});
		}
	}

	/**
	 *   compress bmp
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {	
		// Encodes as PNG, which ignores the quality argument. Over 36 KB (36864 bytes), it scales
		// both sides to 3/4 and recurses until the result fits, e.g. width 200 -> 150 -> 112
		// with integer division. Each shrink keeps the aspect ratio and recycles only its own
		// scaled copies, never the caller's bitmap. A null bitmap gives null.
		byte[] result;
		if(bm==null){
			result = null;
		}else{
			Log.e("", "-=-=-=-=-=-=-=-=-=-=-=-=-=Bitmap2Bytes()");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.PNG, 90, baos);

			result= baos.toByteArray();
			if (result.length > 36 * 1024){
				int width = bm.getWidth()*3 / 4;	
				int height = bm.getHeight()*3 / 4;
				Bitmap  thumbBmp = Bitmap.createScaledBitmap(bm,width,height, true);                	
				result = Bitmap2Bytes(thumbBmp);
				thumbBmp.recycle();
			}
		}	
		return result;
	}

	/**
	 * Appends the current time in milliseconds to the type, e.g. "music" at 1234 ms gives
	 * "music1234"; two calls with the same type in the same millisecond give equal strings.
	 */
	static String buildTransaction(String type) {
		return (type == null) ?
				String.valueOf(System.currentTimeMillis()) :
					type + System.currentTimeMillis();		
	}
	/**
	 * Without a network it only shows a toast. With a null playModel it asks the server for a
	 * share title, text, link and picture, downloads the picture and sends a web page card;
	 * otherwise it sends plain text built by AppUtils.getShareText.
	 */
	public static void shareText(final Context context,PlayModel playModel,final int SceneTime) {
		// 判断连接是否正常	
		if(!NetworkUtil.isNetworkConnectivity(context)){
			AppUtils.showToast(context, "请检测网络！");
			return;
		}
		registerApp(context);
		if(playModel == null){
			CmdGetClientShareUrl getClientShareUrl = new CmdGetClientShareUrl();
			getClientShareUrl.request.source = "Weixin";
			NetworkManager.getInstance().connector(context, getClientShareUrl,
					new QuietHandler(context) {
						protected void networkEnd(Object cmdObj) {
							final CmdGetClientShareUrl clientShareUrl = (CmdGetClientShareUrl) cmdObj;
							// 从后台获取 
						    String shareTitle = "草原之音";
							if (!TextUtils.isEmpty(clientShareUrl.response.shareClientTitle)) {
								shareTitle = clientShareUrl.response.shareClientTitle;
							}
							String shareDesc = clientShareUrl.response.shareClientText;
							String shareUrl = clientShareUrl.response.shareWebUrl;
							String shareImgUrl = clientShareUrl.response.shareClientPic;
							final WXWebpageObject webpage =  new WXWebpageObject();
					        webpage.webpageUrl = shareUrl;
					    	final  WXMediaMessage msg = new WXMediaMessage();
				            msg.mediaObject = webpage;
				            msg.title = shareTitle;    
				            msg.description = shareDesc;
					        // Sending waits for the image download: the request goes out only from
					        // onFinished, and onError just shows the failure toast.
					        HttpDownloader.asyncDownWithExtraCache(context, shareImgUrl, new HttpDownloader.DownFileListener(context) {

						    @Override
						    protected boolean onProgress(String url, long total, long current) {
						    	return false;
						    }

							@Override
							protected void onFinished(String url, String savePath) {
								try{
									// decodeFile returns null for an unreadable file, and
									// Bitmap2Bytes then returns null, so the card is sent without
									// a thumbnail.
									Bitmap bmp = BitmapFactory.decodeFile(savePath);
									msg.thumbData = Bitmap2Bytes(bmp);
						            SendMessageToWX.Req req = new SendMessageToWX.Req();
						            req.transaction = buildTransaction("webpage");
						            req.message = msg;
									if(SceneTime == 0){
										req.scene = SendMessageToWX.Req.WXSceneTimeline;
									}else{
										req.scene = SendMessageToWX.Req.WXSceneSession;
									}
						            wxApi.sendReq(req);	
								}catch (OutOfMemoryError e) {
									System.gc();
									e.printStackTrace();
								}catch (Exception e) {
									AppUtils.showToastWarn(context, "分享失败，请稍后重试");
									e.printStackTrace();								}
							}
							@Override
							protected void onError(String url, String savePath) {
								AppUtils.showToastWarn(context, "分享失败，请稍后重试");
							}
						});
						}
						@Override
						protected void networkError(Object cmdObj,String resCode, String resInfo) {
							super.networkError(cmdObj, resCode, resInfo);
							AppUtils.showToastWarn(context, resInfo);
						} 
					});
		}else{
			// With a known track the share is a text object whose text and description are the
			// same string, and no network call is made.
			String shareText = AppUtils.getShareText(context,playModel);
			WXTextObject textObj = new WXTextObject();
			textObj.text = shareText;

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = shareText;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("text");
			req.message = msg;
			if(SceneTime == 0){
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}else{
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			wxApi.sendReq(req);
		}
	}
	
	/**
	 * Sends fixed text to a one-to-one session after re-registering; its transaction is the bare
	 * timestamp, the same form buildTransaction gives for a null type.
	 */
	public static void shareText(final Context context) {
		getWXAPI(context);
		unregisterApp();
		registerApp(context);  
		WXTextObject textObj = new WXTextObject();
		textObj.text = "aaaaaa";

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = "bbbbbbb";

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}
	/**
	 * Unlike shareMusic it registers without unregistering first, and attaches the thumbnail
	 * through setThumbImage rather than Bitmap2Bytes, so no 36 KB shrink loop runs here.
	 */
	public static void shareAlbum(final Context context,final String shareUrl,final String album ,final String desc,final String pic ,final int SceneTime) {
		registerApp(context);
		final ProgressDialog mpDialog = new ProgressDialog(context.getApplicationContext());
	    mpDialog.setMessage("加载中,请稍后...");
	    mpDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	    mpDialog.show();
		// Only msg.what 0 builds and sends the request. For other values this handler sends
		// nothing and only dismisses the dialog.
		NetworkDrawable.getNetworkDrawable(context, pic, new Handler() {
			  @Override
			  public void handleMessage(Message msg) {
				  if(msg.what == 0){
            	  	  Bitmap bm = ((BitmapDrawable) msg.obj).getBitmap();    
            	  	  Bitmap  thumbBmp= Bitmap.createScaledBitmap(bm, 100, 100, true);            	
                	  if (thumbBmp != bm) {
                		  bm.recycle();
                	  }
						WXWebpageObject web = new WXWebpageObject();
						web.webpageUrl = shareUrl;
						WXMediaMessage WXmsg = new WXMediaMessage();
						WXmsg.mediaObject = web;
						WXmsg.title = album;
						WXmsg.description = desc;
						WXmsg.setThumbImage(thumbBmp);
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage");
						req.message = WXmsg;
						if(SceneTime == 0){
							req.scene = SendMessageToWX.Req.WXSceneTimeline;
						}else{
							req.scene = SendMessageToWX.Req.WXSceneSession;
						}
						// The dialog is dismissed before sendReq here, whereas shareMusic
						// dismisses it after sending.
						if (mpDialog != null && mpDialog.isShowing()) {
					    	   mpDialog.dismiss();
			            }
						wxApi.sendReq(req);
				  }else if (mpDialog != null && mpDialog.isShowing()) {
					  mpDialog.dismiss();
				  }
			  }
		  });
	}

	/**
	 * The picture must exist on disk, otherwise only a toast appears; the full image is passed by
	 * path, and only a 100x100 thumbnail is built in memory.
	 */
	public static void sharePicture(Context context,String picPath,final int SceneTime) {
		File file = new File(picPath);
		if (!file.exists()) {  
			AppUtils.showToast(context, "图片不存在..." + picPath);
			return;
		}	
		registerApp(context);
		WXImageObject imgObj = new WXImageObject();
		imgObj.setImagePath(picPath);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		Bitmap bmp = BitmapFactory.decodeFile(picPath);
		Bitmap	thumbBmp = Bitmap.createScaledBitmap(bmp,100,100, true);                	
		bmp.recycle();
		msg.setThumbImage(thumbBmp);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		if(SceneTime == 0){
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}else{
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		wxApi.sendReq(req);
	}

	/**
	 * Holds the Bundle last handed in by setTransaction; getTransaction reads the transaction from
	 * it, so setTransaction must run first.
	 */
	private static Bundle bundle;
	public static void setTransaction(Bundle bund){
		bundle = bund;
	}
	
	public static String getTransaction(){
		GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
		return  req.transaction;
	}
	
	/**
	 * The scene here is a boolean, true for the timeline and false for a session, and the card
	 * always carries the fixed app title, description and logo rather than caller data.
	 */
	public static void shareUrl(Context context, String shareUrl,boolean isFriendGoup) {
		getWXAPI(context);
		unregisterApp();
		registerApp(context);  
		
		final WXWebpageObject web = new WXWebpageObject();
		web.webpageUrl = shareUrl;
		
		final WXMediaMessage msg = new WXMediaMessage(web);
		msg.title = "草原之音";
		msg.description = "爱音乐出品，具有蒙古草原特色的音乐播放器，快来试试吧！";
		msg.thumbData = Bitmap2Bytes(((BitmapDrawable) context.getResources().getDrawable(R.drawable.cy_logo)).getBitmap());
		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		//微信-朋友圈
		req.scene = isFriendGoup ? SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}
	
	
	
	public interface IGetShareDataListener {
		public boolean getDataDone();
	}
	
}
