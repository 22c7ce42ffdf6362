/*
 * Runs the app's user actions as one lazily created instance: ringback-tone ordering, resource
 * purchase, notification handling, ring deletion and setting a default ringtone. The network
 * actions send a request, often with a progress dialog whose key is kept in an AtomicReference.
 * The reply callback checks that key and shows a result dialog only if the progress dialog is
 * still open. Setting a ringtone finds a file path first, from musicUrl, a download-URL query or a
 * download into the ring folder, and then records a Ring row before asking RingUtil to apply it.
 * Outcomes go back to the caller's Handler as message codes, and the code values differ between
 * methods.
 */
package com.telmerex.imusic.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.util.FileUtil;
import com.telmerex.globalLibrary.util.RingUtil;
import com.fenberen.mengwen.util.DialogManager;
import com.telmerex.imusic.model.CRBTInfo;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.model.Notification;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.model.Ring;
import com.telmerex.imusic.service.InformationService;
import com.telmerex.net.Log;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetRingbox;
import com.telmerex.net.imusic.CmdReadNotify;
import com.telmerex.net.imusic.CmdResPurchaseLocal;
import com.telmerex.net.imusic.crbt.CmdCrPurchaseLocal;
import com.telmerex.net.imusic.crbt.CmdCrSetDefault;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.RingBox;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.communication.request.OrderRingRequest;
import com.fenberen.mengwen.communication.response.MusicTrackResponse;
import com.fenberen.mengwen.model.TrackModel;
import com.fenberen.mengwen.util.JsonParser;
import com.fenberen.mengwen.util.PhoneUtil;
import com.fenberen.mengwen.util.RingAbilityUtil;
import com.fenberen.mengwen.view.TwoSimCardDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 服务模块:确定点击效果；获取下载连接；彩铃\包月读取动作
 */
public final class ServiceManager {

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static ServiceManager getInstance() {
		if (serviceManager == null) {
			serviceManager = new ServiceManager();
		}
		return serviceManager;
	}

	private ServiceManager() {

	}

	/**
	 * Shared by every caller, so the lastClickCTBTTime stamp below is shared by every ordering
	 * call too.
	 */
	private static ServiceManager serviceManager;

	/**
	 * 彩铃推荐
	 * 
	 * @param activity
	 * @param playModel
	 */
	public void commendCrbt(Activity activity, PlayModel playModel) {
		// Acts only when NetUnits reports a usable network and both arguments are non-null. The
		// only visible result is a toast, shown when resID is 0 or the flag check rejects the
		// model.
		if (NetUnits.checkNetworkState(activity, 0)
				&& activity != null && playModel != null) {
			// allowCRBTListen returns true for a model with an empty flag, so only a zero resID or
			// a flag-based refusal shows the toast.
			if (playModel.resID == 0
					|| !allowCRBTListen(playModel)) {
				Toast.makeText(activity, "当前资源不支持彩铃推荐", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * 资源推荐
	 * @param activity
	 * @param playModel
	 * @param isRing
	 */
	public void commendRes(Activity activity, PlayModel playModel, boolean isRing) {
		// Same guard as commendCrbt; the toast appears only when resID is 0, and isRing is not
		// read.
		if (NetUnits.checkNetworkState(activity, 0)
				&& activity != null && playModel != null) {
			if (playModel.resID == 0) {
				Toast.makeText(activity, "当前资源不支持推荐", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 请求本地资源购买
	 * 
	 * @param resID 资源ID
	 * @param parentId 目录ID
	 * @param type
	 * @param purchaseType 
	 */
	public void purchaseResLocal(final Context context, final long resID, final long parentId, int type, int purchaseType) {
		//加载进度
		final AtomicReference<String> localProgressFlag = new AtomicReference<String>();
		// showProgressDialog returns a String key. It is stored in an AtomicReference so the
		// anonymous handler can read it later and test whether the user closed the dialog before
		// the reply came.
		localProgressFlag.set(DialogManager.showProgressDialog(context, "正在请求数据,请您稍等...", null));
		//回调
		final AtomicReference<String> localDialogFlag = new AtomicReference<String>();

		// Each request field is copied straight from the arguments before the command is handed to
		// NetworkManager.
		final CmdResPurchaseLocal cmdResPurchase = new CmdResPurchaseLocal();
		cmdResPurchase.request.resId = resID;
		cmdResPurchase.request.parentId = parentId;
		cmdResPurchase.request.resType = type;
		cmdResPurchase.request.purchaseType = purchaseType;
		NetworkManager.getInstance().connector(context, cmdResPurchase, new QuietHandler(context){

			@Override
			protected void networkEnd(Object cmdObj) {
				// If the progress dialog was dismissed while waiting, the reply is dropped and no
				// result dialog opens.
				if (DialogManager.isProgressShowing(localProgressFlag.get())) {

					CmdResPurchaseLocal crPurchaseLocal = (CmdResPurchaseLocal) cmdObj;

					// Both callbacks are empty, so finishing or failing the result dialog starts
					// no further work.
					DialogManager.LocalCallInterface mLocalCallInterface = new DialogManager.LocalCallInterface() {
						@Override
						public void onFinished(String result) {
						}
						@Override
						public void onFailed() {

						}
					};
					// The result dialog is opened before the progress dialog is closed, with the
					// fourth flag set to true on this path.
					localDialogFlag.set(DialogManager.showLocalDialog(this.context, crPurchaseLocal.response.result, false, true, mLocalCallInterface));
					DialogManager.closeDialog(localProgressFlag.get());
				}				
			}

			@Override
			protected void networkError(Object cmdObj, String address,
					String exceptionString) {
				if (DialogManager.isProgressShowing(localProgressFlag.get())) {
					// The response may be missing on error, so the cast and field read are
					// wrapped. Any exception falls back to a toast with exceptionString, or with
					// "request failed" when that is empty.
					try {
						CmdResPurchaseLocal crPurchaseLocal = (CmdResPurchaseLocal) cmdObj;
						localDialogFlag.set(DialogManager.showLocalDialog(this.context, crPurchaseLocal.response.result, false, true, null));
					} catch (Exception e) {
						AppUtils.showToast(this.context, TextUtils.isEmpty(exceptionString)?"请求失败":exceptionString);
						e.printStackTrace();
					}
					DialogManager.closeDialog(localProgressFlag.get());
				}

			}

		});

	}
	
	
	/**
	 *  清除通知
	 * 
	 * @param context
	 */
	public void clearNotification(Context context){		
	    // A null selection deletes every Notification row. delete returns the row count, so an
	    // already empty table is also logged as a failure.
	    DefaultDAO dao = new DefaultDAO(context);
		if(dao.delete(Notification.class, null, null) > 0){
			Log.debug(">>>>>My message clear successed！");			
		}else{
			Log.debug(">>>>>My message clear failed！");
		}
	}
	/**
	 * 删除振铃
	 * @param context
	 * @param playModel
	 * @param handler
	 */
	public void delRingInfo(final Context context,final PlayModel playModel,final Handler handler) {
		// isDefault is read before the dialog opens. The confirm handler therefore uses the state
		// at prompt time, even if the default ringtone changes while the dialog is shown.
		final boolean isDefault = RingUtil.isDefault(context, playModel.downloadUrl);
		com.fenberen.mengwen.util.DialogManager.showAlertDialog(context,
				"提示", RingUtil.isDefault(context, playModel.downloadUrl) ? "该振铃为默认振铃，确定删除？" : "是否要删除当前振铃？",
				"确定", new com.fenberen.mengwen.util.DialogManager.IClickListener() {
					@Override
					public boolean click(Dialog dlg, View view) {
						DefaultDAO dao = new DefaultDAO(context);
						// Removes the app's Ring rows whose path equals downloadUrl. Only a
						// positive count runs the MediaStore, refresh and default-reset steps.
						long result = dao.delete(Ring.class, "path=?", new String[]{playModel.downloadUrl});
						if(result > 0){ 
							ContentValues mContentValues = new ContentValues();// 内容适配器
							// Clears the is_ringtone flag on MediaStore external audio rows whose
							// _data column equals the same path.
							mContentValues.put("is_ringtone", false);
							Uri base_uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
							ContentResolver mContentResolver = context.getContentResolver();
							int deleteCount = mContentResolver.update(base_uri, mContentValues,
									"_data=?",
									new String[] { playModel.downloadUrl });
							LogUtil.d("imusic", "delete " + deleteCount + " ring");
							// Refreshes the music info for that path, then calls
							// MusicInfoManager.update once the refresh posts its message.
							MusicInfoManager.updateFromSystemDB(context, playModel.downloadUrl, new Handler(){
								@Override
								public void handleMessage(Message msg) {
									MusicInfoManager.update(context);
								}
							});
							Toast.makeText(context, "振铃删除成功", Toast.LENGTH_SHORT).show();
							
							// When the deleted ring was the default, the default ringtone becomes
							// the first entry of RingtoneManager's list. This is done only if the
							// cursor is non-null and has at least one row, and the cursor is
							// closed in both cases.
							if (isDefault ) {
								RingtoneManager mRingtoneManager = new RingtoneManager(context);
								Cursor cursor = mRingtoneManager.getCursor();
								if(cursor != null){
									if( cursor.getCount() > 0 ){
										RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, mRingtoneManager.getRingtoneUri(0));
									}
									cursor.close();
								}
								
							}
						}else{
							Toast.makeText(context, "振铃删除失败", Toast.LENGTH_SHORT).show();
						}
						if(handler != null){
							// The caller's handler gets what 1 on success and 0 on failure, the
							// reverse of the codes sendSetDefaultRingHandler uses.
							handler.obtainMessage(result>0?1:0).sendToTarget();
						}
						return true;
					}
				}, "取消", null);
	}
	
	/**
	 * 是否允许彩铃试听
	 * @param  playModel
	 */
	private boolean  allowCRBTListen(PlayModel playModel) {
		// Models with an empty flag are allowed; otherwise the model's own allowCRBTListen
		// decides.
		boolean  allown = true;
		if (!TextUtils.isEmpty(playModel.flag)) {
			allown = playModel.allowCRBTListen();
		}
		return allown;
	}

	/**
	 * 资源赠送
	 * 
	 * @param activity
	 * @param playModel
	 * @param isRing
	 */
	public void presentRes(final Activity activity, PlayModel playModel, boolean isRing) {
		// Same pattern as commendRes: a toast when resID is 0, and isRing is unused.
		if (NetUnits.checkNetworkState(activity, 0)
				&& activity != null && playModel != null) {
			if (playModel.resID == 0) {
				AppUtils.showToast(activity, " 当前资源不支持赠送");
			}

		}
	}

	/**
	 * 彩铃订购
	 * 
	 * @param context
	 * @param playModel
	 */
	public void purchaseCRBT(Context context, PlayModel playModel) {
	    // Uses isSys false, autoCloseSecond 0 (so the progress-dialog path), no callback and
	    // source "SongList".
	    purchaseCRBTLocal(context, playModel.resID, playModel.parentId, true, false,0, null,"SongList");		
	}

	/**
	 * 彩铃订购
	 * 
	 * @param activity
	 * @param playModel
	 * @param source 来源
	 */
	public void purchaseCRBT(Activity activity, PlayModel playModel,
			String source) {
	    purchaseCRBTLocal(activity, playModel.resID, playModel.parentId, true, false,0, null,source);		
	}
	
    /**
     * 彩铃订购
     *  
     * @param context
     * @param resId 资源ID
     * @param parentId 目录ID
     * @param showToast
     * @param autoCloseSecond 自动关闭dialog的时间(单位:秒),如果为0，则使用进度条
     * @param localCall
     */
    public void purchaseCRBTLocal(final Context context, final long resId, final long parentId, boolean showToast, final int autoCloseSecond, final com.fenberen.mengwen.util.DialogManager.LocalCallInterface localCall) {
        // Forwards to the full overload with isSys false and source "SongList".
        purchaseCRBTLocal(context, resId, parentId, showToast, false,autoCloseSecond,localCall, "SongList");
    }
 /**
  * Both ordering methods compare the current time with this stamp at entry. A call less than 1000
  * ms after it returns at once and moves the stamp to now.
  */
 private   long 	 lastClickCTBTTime;
    /**
     * Same entry checks as purchaseCRBTLocal, but the tone id comes from the request object and
     * the order goes through the application controller's OrderColourRing. Neither listener
     * callback contains code.
     */
    public void purchaseCRBTLocalByXC(final Context context,final OrderRingRequest mOrderRingRequest, boolean showToast,final boolean isSys, final int autoCloseSecond, final com.fenberen.mengwen.util.DialogManager.LocalCallInterface localCall, final String source) {
      if (System.currentTimeMillis()-lastClickCTBTTime<1000) {
    	  lastClickCTBTTime = System.currentTimeMillis();
    	  return;
      }
        if (!NetUnits.checkNetworkState(context, 0) ) {
        	return;
        }
		// Integer.parseInt throws NumberFormatException when toneId is null or not a decimal
		// integer. Values of 0 or less stop with a toast.
		if (Integer.parseInt(mOrderRingRequest.toneId) <= 0) {
			AppUtils.showToast(context, "该资源不支持彩铃订购！");
			return;
		}
		//加载进度
		final AtomicReference<String> localProgressFlag = new AtomicReference<String>();
		// A progress dialog is shown only when autoCloseSecond is 0; otherwise localProgressFlag
		// stays null.
		if (autoCloseSecond == 0) {
			localProgressFlag.set(com.fenberen.mengwen.util.DialogManager.showProgressDialog(context, "正在加载彩铃数据,请您稍等...", localCall));
		}
	    ImusicApplication.getInstance().getController().OrderColourRing(mOrderRingRequest,new OnHttpPostListener() {
			
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				
			}
			
			@Override
			public void onException(int what, Exception e) {
				
			}
		} );
    }
	/**
	 * Full ordering flow: the debounce, network and resId checks, an optional progress dialog,
	 * then a CmdCrPurchaseLocal request. The reply opens a result dialog that may close itself
	 * after autoCloseSecond seconds.
	 */
	public void purchaseCRBTLocal(final Context context, final long resId,
			final long parentId, boolean showToast, final boolean isSys,
			final int autoCloseSecond, final com.fenberen.mengwen.util.DialogManager.LocalCallInterface localCall,
			String source) {
        if (System.currentTimeMillis()-lastClickCTBTTime<1000) {
      	  lastClickCTBTTime = System.currentTimeMillis();
      	  return;
        }
        if (!NetUnits.checkNetworkState(context, 0) ) {
        	return;
        }

		// A zero or negative resource id cannot be ordered and stops with a toast before any
		// dialog appears.
		if (resId <= 0) {
			AppUtils.showToast(context, "该资源不支持彩铃订购！");
			return;
		}
		//加载进度
		final AtomicReference<String> localProgressFlag = new AtomicReference<String>();
		if (autoCloseSecond == 0) {
			localProgressFlag.set(com.fenberen.mengwen.util.DialogManager.showProgressDialog(context, "正在加载彩铃数据,请您稍等...", localCall));
		}
		//回调
		final AtomicReference<String> localDialogFlag = new AtomicReference<String>();
		
		final CmdCrPurchaseLocal crPurchaseLocal = new CmdCrPurchaseLocal();
		crPurchaseLocal.request.resId = resId;
		crPurchaseLocal.request.parentId = parentId;
		// source tells the server where the order started, for example "SongList" or
		// "PlayingPopup" from the wrappers.
		crPurchaseLocal.request.source = source;
		NetworkManager.getInstance().connector(context, crPurchaseLocal, new QuietHandler(context){
			@Override
			protected void networkEnd(Object cmdObj) {
				// In progress-dialog mode (autoCloseSecond 0), a reply that arrives after the user
				// closed the progress dialog is ignored. In auto-close mode there is no progress
				// dialog, so every reply goes on.
				if (autoCloseSecond == 0&& !com.fenberen.mengwen.util.DialogManager.isProgressShowing(localProgressFlag.get())) {
					return;
				}
				CmdCrPurchaseLocal crPurchaseLocal = (CmdCrPurchaseLocal) cmdObj;
				// isSys and localCall are passed through to the result dialog unchanged.
				localDialogFlag.set(com.fenberen.mengwen.util.DialogManager.showLocalDialog(context, crPurchaseLocal.response.result, false, isSys, localCall));
				// Schedules the close on the main looper after autoCloseSecond*1000 ms; for
				// example, 3 gives 3000 ms.
				if (autoCloseSecond > 0) {
					//自定义关闭
					Handler delayHandler = new Handler(Looper.getMainLooper()){

						@Override
						public void handleMessage(Message msg) {
							// Skips the close if the dialog key has already been cleared, or if
							// the "controllerClicked" flag in the "imusic" preferences is true.
							// After closing, the key is cleared so a second message cannot close
							// it again.
							if(TextUtils.isEmpty(localDialogFlag.get()) == false&&!SharedPreferencesUtil.getBooleanConfig(context, "imusic", "controllerClicked", false)){
								com.fenberen.mengwen.util.DialogManager.closeDialog(localDialogFlag.get());
								localDialogFlag.set(null);
							}						
						}
						
					};
					delayHandler.sendEmptyMessageDelayed(0, autoCloseSecond*1000);
				}						
				// The progress dialog is closed only after the result dialog has been opened.
				com.fenberen.mengwen.util.DialogManager.closeDialog(localProgressFlag.get());
			}
			@Override
			public void networkError(Object cmdObj, String address, String exceptionString) {
				// The error reply may carry no usable response. Failing to read it shows a toast
				// with exceptionString, or "network failed" when that is empty.
				try {
					if (autoCloseSecond == 0&& !com.fenberen.mengwen.util.DialogManager.isProgressShowing(localProgressFlag.get())) {
						return;
					}
					CmdCrPurchaseLocal crPurchaseLocal = (CmdCrPurchaseLocal) cmdObj;
					localDialogFlag.set(com.fenberen.mengwen.util.DialogManager.showLocalDialog(this.context, crPurchaseLocal.response.result, false, isSys, localCall));
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showToast(this.context, TextUtils.isEmpty(exceptionString) ? "联网失败" : exceptionString );

				}
				com.fenberen.mengwen.util.DialogManager.closeDialog(localProgressFlag.get());
			}
			
		});
	}
	
	/**
	 * 彩铃订购（自动处理资源状态界面）
	 * @param activity
	 * @param playModel
	 * @param showToast
	 * @param autoCloseSecond
	 */
	public void purchaseCRBTAuto(final Activity activity,PlayModel playModel,boolean showToast,final int autoCloseSecond) {
	    // Wrapper for the playing popup: isSys false, no callback, source "PlayingPopup". A
	    // non-zero autoCloseSecond skips the progress dialog.
	    purchaseCRBTLocal(activity, playModel.resID, playModel.parentId, showToast,false, autoCloseSecond, null, "PlayingPopup");
	}
	
	/**
	 * 彩铃订购（自动处理资源状态界面）
	 * @param activity
	 * @param playModel
	 * @param showToast
	 * @param autoCloseSecond
	 * @param localCall 订购流程回调
	 */
	public void purchaseCRBTAuto(final Activity activity, PlayModel playModel, boolean showToast, final int autoCloseSecond, final com.fenberen.mengwen.util.DialogManager.LocalCallInterface localCall) {		
	    // Same as the previous overload, but passes the caller's callback through to both dialogs.
	    purchaseCRBTLocal(activity, playModel.resID, playModel.parentId, showToast,false, autoCloseSecond,localCall, "PlayingPopup");	
	}

	/**
	 * 通知消息操作
	 * 
	 * @param context
	 * @param notification
	 */
	public void replyNotification(final Context context, Notification notification) {
		// Does nothing when either argument is null.
		if (notification != null && context != null) {
			// The first reply marks the notification read and saves it by primary key. Only a
			// positive notificationId also tells the server, with no handler, so the server reply
			// is not used.
			if (notification.isRead != true) {
				notification.isRead = true;
			    DefaultDAO dao = new DefaultDAO(context);
				dao.updateByPrimaryKey(notification);// 更新状态为已读
				if (notification.notificationId > 0) {
					CmdReadNotify cmdReadNotify = new CmdReadNotify();
					cmdReadNotify.request.id = String.valueOf(notification.notificationId);
					NetworkManager.getInstance().connector(context, cmdReadNotify, null);
				}
			}

			// Builds a play model from the notification. The kind then sets musicType, or starts a
			// ring-box request.
			final PlayModel playModel = new PlayModel();
			playModel.resID = notification.resID;
			playModel.type = notification.type;
			playModel.isPlaying = true;
			playModel.musicName = notification.resName;
			playModel.musicUrl = notification.url;
			// Kinds 1 and 4 give musicType 2, kinds 2 and 5 give 3, and kinds 3, 6 and 8 give 0.
			// Kinds 9 and 10 request a ring box, and any other kind leaves musicType at its
			// default.
			switch (notification.kind) {
			case 1:
			case 4: {
				if (notification.kind == 4) {
					// Only kind 4 also stores the resource as a CRBTInfo row through
					// insertOrUpdate before the shared musicType assignment.
					CRBTInfo defaultCrbt = new CRBTInfo();
					defaultCrbt.resID = notification.resID;
					defaultCrbt.type = notification.type;
					defaultCrbt.name = notification.resName;

					DefaultDAO daoCrbt = new DefaultDAO(context);					
					daoCrbt.insertOrUpdate(defaultCrbt,
							new String[] { "resID", "name", "type" }, "resID=? and type=? and imsi=?", new String[] {"resID","type", "imsi" });
				}
				playModel.musicType = 2;
			}
				break;
			case 2:
			case 5: {
				playModel.musicType = 3;
			}
				break;
			case 3:
			case 6:
			case 8: {
				playModel.musicType = 0;
			}
				break;
			case 9:
			case 10: {
				// Asks the server for the ring box of this resource; the reply is handled in the
				// QuietHandler below.
				CmdGetRingbox cmdGetRingbox = new CmdGetRingbox();
				cmdGetRingbox.request.resId = playModel.resID;
				NetworkManager.getInstance().connector(context,
						cmdGetRingbox, new QuietHandler(context) {
							@Override
							protected void networkEnd(Object cmdObj) {
								if (cmdObj instanceof CmdGetRingbox) {
									CmdGetRingbox getRingbox = (CmdGetRingbox) cmdObj;
									RingBox ringBox = getRingbox.response.result;
									// Stops when the box is missing, not usable, or has no ring
									// list.
									if (ringBox == null || !ringBox.canUse
											|| ringBox.colorRingList == null) {
										return;
									}

									List<PlayModel> modelList = new ArrayList<PlayModel>();
									// One model per ColorRing, each with musicType 2. Only the
									// first is marked playing; with three rings, index 0 gets
									// isPlaying true and the other two stay false.
									for (ColorRing ring : ringBox.colorRingList) {
										PlayModel playModelCr = new PlayModel();
										playModelCr.resID = ring.resId;
										playModelCr.type = ring.resType;
										playModelCr.musicName = ring.resName;
										playModelCr.songerName = ring.singer;
										playModelCr.price = ring.price;
										playModelCr.musicType = 2;
										if (modelList.isEmpty())
											playModelCr.isPlaying = true;
										modelList.add(playModelCr);
									}
								}
							}

							@Override
							protected void networkError(Object cmdObj,
									String address, String exceptionString) {
								// After the base handler runs, a non-empty error text is also
								// shown as a toast.
								super.networkError(cmdObj, address,
										exceptionString);								
								if (!TextUtils.isEmpty(exceptionString)) {
									AppUtils.showToast(this.context, exceptionString);
								}
							}
						});

			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 设置彩铃为默认彩铃
	 * 
	 * @param activity
	 * @param playModel
	 * @param handler
	 */
	public void setDefaultCRBT(final Activity activity,
			final PlayModel playModel, final Handler handler) {
		// Null arguments return without any dialog or handler message.
		if (activity == null || playModel == null) {
			return;
		}
		// Only musicType 2 models get a dialog; any other type returns silently, and the handler
		// gets no message.
		if (playModel.musicType == 2) {
			String typeName = "彩铃";
			// Type 33 changes the label shown in the prompt text; every other type uses the
			// default label.
			if (playModel.type == 33) {
				typeName = "音乐盒";
			}

			String title = "提示";
			String desc = String.format("是否将当前%s设置为默认彩铃？", typeName);
			// With musicName "A" and songerName "B", the title is "A-B" and the text quotes "A-B".
			// With no singer, both use "A" alone, and with no name the generic title and text
			// stay.
			if (playModel.musicName != null) {
				title = playModel.musicName;				
				if( playModel.songerName != null ){
					title += "-"+playModel.songerName;
					desc = "是否将\"" + playModel.musicName+"-"+playModel.songerName
					+ "\"设置为默认彩铃？";
				}else{
					desc = "是否将\"" + playModel.musicName
					+ "\"设置为默认彩铃？";
				}
				

			}
			com.fenberen.mengwen.util.DialogManager.showAlertDialog(activity, title,
					desc, "确定", new com.fenberen.mengwen.util.DialogManager.IClickListener() {

						@Override
						public boolean click(Dialog dlg, View view) {
							// The server request is sent only after the user confirms the dialog.
							NetworkManager.getInstance().cmdCrSetDefault(
									activity, playModel.resID,
									new QuietHandler(activity) {
										@Override
										protected void networkEnd(Object cmdObj) {
											if (cmdObj instanceof CmdCrSetDefault) {
												CmdCrSetDefault cmdCrSetDefault = (CmdCrSetDefault) cmdObj;

												// A reply with a non-empty nextHtml skips every step
												// below, so no toast and no handler message are
												// produced.
												if (TextUtils
														.isEmpty(cmdCrSetDefault.response.nextHtml)) {
													String msg = cmdCrSetDefault.response.resInfo;
													// An empty resInfo is replaced by a success or
													// failure text based on whether resCode equals "0".
													if( TextUtils.isEmpty(msg)){
														if ("0".equals(cmdCrSetDefault.response.resCode)) 
															msg = "设置默认彩铃成功";
														else 
															msg = "设置默认彩铃失败";														
													}
													AppUtils.showToast(activity,msg);
													// A successful set also starts InformationService
													// with argument 1.
													if ("0".equals(cmdCrSetDefault.response.resCode)) {
														InformationService
																.start(activity,
																		1);
													}
													if(handler != null){
														// The handler receives 1 for resCode "0" and 0
														// otherwise; the network error path below also sends
														// 0.
														handler.sendEmptyMessage("0".equals(cmdCrSetDefault.response.resCode)?1:0);
													}
												}

											}
										}

										@Override
										protected void networkError(
												Object cmdObj, String address,
												String exceptionString) {
											AppUtils.showToast(activity, exceptionString);
											if(handler != null){
												handler.sendEmptyMessage(0);
											}
										}

									});
							return true;
						}
					}, "取消", null);
		}
	}
	

	// 查询下载链接
	@SuppressWarnings("deprecation")
	private   void queryDownUrl(final Context context, final PlayModel model, final Handler handler,final int ringType) {
		// Asks the server for an mp3 download address for resID; the channel and portal come from
		// Constants.
		Map<String, String> param=new HashMap<String, String>();
		param.put("mdmcMusicId", model.resID+"");
		param.put("format", "mp3");
		param.put("addressType", "2");
		param.put("bizType", "2");
		param.put("channelId", Constants.CHANNELID);
		param.put("portal", Constants.PORTAL);
		ImusicApplication.getInstance().getController().getDwonLoadUrl(param, new OnHttpPostListener() {
			
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				// Only HTTP 200 replies are processed; any other code ends with no toast and no
				// handler message.
				if (code== 200) {
					MusicTrackResponse rsp=new MusicTrackResponse();
					if (JsonParser.parse(content, rsp)!=255 || !"0000".equals(rsp.code)) {
					   PlayModel ringModel = new PlayModel();
					   ringModel.musicName = model.musicName;
					   ringModel.songerName = model.songerName;
					   ringModel.resID = model.resID;
					   // Uses the last track in the list; with three entries, index 2's sourceUrl
					   // becomes the download URL.
					   if (rsp.modelList!=null && rsp.modelList.size()>0) {
						   TrackModel ml= rsp.modelList.get(rsp.modelList.size()-1);
						   ringModel.downloadUrl=ml.sourceUrl;
					   }
					   


						// With a URL, RingAbilityUtil applies the ring for ringType. Without one,
						// a warning toast is shown and failure is sent to the handler.
						if (!TextUtils.isEmpty(ringModel.downloadUrl)) {
							RingAbilityUtil.setByTypeRing(ringModel, context, ringType);
						} else {
							AppUtils.showToastWarn(context, "振铃地址获取失败");
							sendSetDefaultRingHandler(handler, false);
						}
					}
				}
			}
			
			@Override
			public void onException(int what, Exception e) {
				// Network exceptions only show a toast; the caller's handler receives no message
				// on this path.
				AppUtils.showToastWarn(context, "网络异常，请稍后重试");
			}
		});
		
	}

	/**
	 * 设置默认铃声（来电铃声且为双卡手机时先选择卡）
	 * 
	 * @param context
	 * @param model
	 * @param handler
	 * @param ringType
	 */
	public void setDefaultRingImpl(final Context context,
			final PlayModel model, final Handler handler, final int ringType) {
		// Only an incoming-call ring (type 1) on a dual-SIM phone asks which card to use. Choice 2
		// switches to type 5, which showSettingState reports like type 1; any other choice keeps
		// type 1.
		if (ringType == 1 && PhoneUtil.isDoubleTelephone(context)) {
			TwoSimCardDialog twoSimCardDialog = new TwoSimCardDialog(context,
					new TwoSimCardDialog.DialogCallBack() {
						@Override
						public void callBackOk(int position) {
							System.out.println("callBackOk");
							if (position == 2) {
								setDefaultRing(context, model, handler, 5);
							}else{
								setDefaultRing(context, model, handler, ringType);
							}
						}

						@Override
						public void callBackCancel() {
							// Cancelling only prints a line, so the handler gets no message and no
							// ring is set.
							System.out.println("callBackOk");
						}
					});
			twoSimCardDialog.show();
		} else {
			setDefaultRing(context, model, handler, ringType);
		}
	}
	

	/**
	 * 设置默认铃声
	 * 
	 * @param context
	 * @param model
	 * @param handler
	 * @param ringType
	 */
	public void setDefaultRing(final Context context, final PlayModel model,
			final Handler handler, final int ringType) {
		// Null arguments return with no handler message.
		if (context == null || model == null) {
			return;
		}
		// Without a download URL, musicType 1 reuses musicUrl and calls itself once, now with a
		// URL. musicType 0 asks the server for a URL. Any other musicType returns with no message.
		if (TextUtils.isEmpty(model.downloadUrl)) {
			if (model.musicType == 1) {
				model.downloadUrl = model.musicUrl;
				if (!TextUtils.isEmpty(model.downloadUrl)) {
					setDefaultRing(context, model, handler, ringType);
				} else {
					AppUtils.showToastWarn(context, "振铃地址获取失败");
					sendSetDefaultRingHandler(handler, false);
				}
			} else if (model.musicType == 0) {
				queryDownUrl(context, model, handler, ringType);	
			}

		} else {
			// A network URL is first turned into a local file under the ring folder; the recursion
			// or the download callback then finishes the set.
			if (URLUtil.isNetworkUrl(model.downloadUrl)) {
				String path = context.getResources().getString(R.string.ring_path);
				// The resource path's "sdcard" text is replaced with the external storage path.
				// For example, a path "sdcard/ring" with storage "/mnt/x" becomes "/mnt/x/ring".
				path = path.replaceAll("sdcard", Environment.getExternalStorageDirectory().getPath());
				// The file is named "musicName_songerName.mp3"; a null singer adds the text "null"
				// through string concatenation.
				final String savePath = path + "/" + model.musicName + "_"	+ model.songerName + ".mp3";
				// Names that resolve outside the ring folder are refused, such as a musicName
				// containing "../".
				if (!isInsideFolder(path, savePath)) {
					AppUtils.showToastWarn(context, "振铃设置失败");
					sendSetDefaultRingHandler(handler, false);
					return;
				}

				// An existing file is reused. Setting downloadUrl to the local path sends the
				// recursive call into the local-file branch instead of downloading again.
				if (FileUtil.fileAvaliable(savePath)) {
					model.downloadUrl = savePath;
					setDefaultRing(context, model, handler, ringType);
				} else {
					// The download dialog saves to savePath. Its message on the main looper
					// records the Ring row and then applies the ring for ringType.
					com.fenberen.mengwen.util.DialogManager.showDownloadDlg(context, model.musicName, model.downloadUrl, savePath, true, new Handler(context.getMainLooper()){
						@Override
						public void handleMessage(Message msg) {
							AppUtils.showToast(context, "振铃设置中...");
							saveRingInfo(context, model, savePath);
							if (RingUtil.setDefaultRing(context, savePath, model, ringType)) {
								showSettingState(context, ringType);
								sendSetDefaultRingHandler(handler, true);
							} else {
								AppUtils.showToastWarn(context, "振铃设置失败");
								sendSetDefaultRingHandler(handler, false);
							}
						}
					});
				}

			} else {
				// A local path must exist as a file; otherwise a warning toast is shown and
				// failure is reported.
				if (FileUtil.fileExists(model.downloadUrl)) {
					boolean isDefault = false;
					if (isDefault) {
						AppUtils.showToast(context, "当前歌曲已设置为默认振铃，无需重复设置");
						sendSetDefaultRingHandler(handler, false);
					} else {
						AppUtils.showToast(context, "振铃设置中...");
						// The Ring row is written before RingUtil is called, so it stays in place
						// even when setting the ring fails.
						saveRingInfo(context, model, model.downloadUrl);
						if (RingUtil.setDefaultRing(context,
								model.downloadUrl, model,ringType)) {
							showSettingState(context, ringType);
							sendSetDefaultRingHandler(handler, true);
						} else {
							AppUtils.showToastWarn(context, "振铃设置失败");
							sendSetDefaultRingHandler(handler, false);
						}
					}
				} else {
					AppUtils.showToastWarn(context, "振铃文件不存在");
					sendSetDefaultRingHandler(handler, false);
				}
			}
		}
	}

	/**
	 * 保存振铃信息（不存在时插入）
	 * @param context
	 * @param playModel
	 * @param savePath
	 */
	private void saveRingInfo(Context context, PlayModel playModel, String savePath) {
		DefaultDAO dao = new DefaultDAO(context);
		// Looks up existing rows by path, so the same file is never inserted twice.
		List<Ring> items = dao.queryToModel(Ring.class, true, "path=?", new String[]{savePath}, null);
		if( items == null || items.size() == 0 ){
			Ring item = new Ring();
			item.resID= playModel.resID;
			// Rows written here always get type 2, whatever the model's own type is.
			item.type = 2;
			item.musicName = playModel.musicName;
			item.songerName = playModel.songerName;
			item.path = savePath;
			dao.insert(item);		
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The base gets a trailing
	 * separator so that folder "/a/ring" does not accept "/a/ringtones/x.mp3". Any IOException
	 * counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String filePath) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Sends what 0 for success and 1 for failure, the reverse of the codes delRingInfo and
	 * setDefaultCRBT send.
	 */
	private void sendSetDefaultRingHandler(Handler handler, boolean isSuccess) {
		if (handler != null) {
			handler.obtainMessage(isSuccess?0:1).sendToTarget();
		}
	}

	private void showSettingState(Context context, int type) {
		System.out.println("showSettingState====" + type);
		// Types 1 and 5 share the incoming-call toast, and types 2 and 4 have their own toasts.
		// Any other type, such as 3, shows nothing.
		switch (type) {
			case 1:// 来电铃声
			case 5:
				AppUtils.showToast(context, "来电铃声设置成功");
				break;
			case 2:// 通知铃声
				AppUtils.showToast(context, "通知铃声设置成功");
				break;
			case 4:// 闹钟铃声
				AppUtils.showToast(context, "闹钟铃声设置成功");
				break;
			default:
				break;
		}

	}

}
