/*
 * Drives the coloured-ring purchase flow. purchaseCRBT checks the network, the phone number and
 * membership before calling purchaseProduct. purchaseProduct posts an order and, on a success
 * result, schedules setDefaultRing one second later to make the bought tone the default.
 * queryRingStatus is a separate lookup that hands the raw response body to a
 * GetRingStatusCallBack. Each request goes through the application's shared controller, and
 * results reach the user only as toasts.
 */
package com.fenberen.mengwen.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.net.util.JSONUtil;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.HttpComm;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.communication.request.OrderRingRequest;
import com.fenberen.mengwen.model.ColourRingProduct;
import com.fenberen.mengwen.view.CommonTextDialog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 彩铃相关业务逻辑
 * 
 * 
 */
public class ColourRingBussnesUtil {

	/**
	 * Checks run in a fixed order and stop at the first failure: no network, null phone, empty
	 * phone, not a member (dialog instead of purchase), then null playModel. playModel is only
	 * tested for null; the product ordered comes from mColourRingProduct.
	 */
	public static void purchaseCRBT(final Activity mContext, PlayModel playModel, ColourRingProduct mColourRingProduct) {
		if (!HttpComm.isNetworkAvailable(mContext)) {
			AppUtils.showToast(mContext, "请检查网络连接设置！");
		} else {
			if (ZXUserUtil.getLastUser().getPhone() == null) {
				AppUtils.showToast(mContext, "请您使用电信号码卡使用该业务");
				return;
			} else {
				if (ZXUserUtil.getLastUser().getPhone().equals("")) {
					AppUtils.showToast(mContext, "请您使用电信号码卡使用该业务");
					return;
				} else {
					if (!ZXUserUtil.getLastUser().isCRBTUser()) {
						// Both buttons end the flow here. OK only calls openCRBTUser, and no
						// purchase follows.
						DialogUtil.showNotCrbtDialog(mContext, playModel, new CommonTextDialog.DialogCallBack() {
							@Override
							public void callBackOk() {
								Log.i("123aaa", "有没有到这里来showNotCrbtDialog");
								openCRBTUser();
							}
							@Override
							public void callBackCancel() {
							}
						});
						return;
					} else {
						if (playModel != null) {
							// purchaseProduct runs only when EventHelper.isRubbish returns false
							// for this event key with the 1000 ms value. When it returns true, the
							// tap is ignored without a message.
							if (!EventHelper.isRubbish(mContext, "Player_CRBT_click", 1000L)) {
								// 彩铃点播
								purchaseProduct(mContext, mColourRingProduct);
							}
						} else {
							AppUtils.showToast(mContext, "暂无歌曲，去在线音乐找找");
						}
					}
				}
			}
		}
	}

	/**
	 * 查询音乐是否允许订购彩铃
	 * 
	 * @param mContext
	 * @param playModel
	 * @param mGetRingStatusCallBack
	 */
	public static void queryRingStatus(final Activity mContext, PlayModel playModel, final GetRingStatusCallBack mGetRingStatusCallBack) {
		// Any exception while building the parameters is caught below and only printed, so the
		// callback is never called and no toast appears. Examples are a null playModel or null
		// names passed to URLEncoder.encode.
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("contentId", new StringBuilder(String.valueOf(playModel.contentId)).toString());
			// The one-argument URLEncoder.encode uses the platform default charset.
			params.put("singerName", URLEncoder.encode(playModel.songerName));
			params.put("songName", URLEncoder.encode(playModel.musicName));
			params.put("bizType", "1");
			params.put("channelId", Constants.CHANNELID);
			params.put("portal", Constants.PORTAL);
			ImusicApplication.getInstance().getController().QueryRingStatus(params, new OnHttpPostListener() {
				@Override
				public void onHttpRespondContent(int what, int code, String content) {
					// The body is passed on whatever the HTTP code, so the caller must parse and
					// judge it.
					mGetRingStatusCallBack.getRingStatus(content);
				}
				@Override
				public void onException(int what, Exception e) {
					// On a transport error the callback is not invoked.
					AppUtils.showToast(mContext, "该资源不支持彩铃订购！");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 开通彩铃会员
	public static void openCRBTUser() {
		System.out.println("非彩铃会员，开通");
	}

	public interface GetRingStatusCallBack {
		public void getRingStatus(String content);
	}

	public void showColorRingDialog() {
		
	}

	// 彩铃点播
	public static void purchaseProduct(final Activity mContext, final ColourRingProduct mColourRingProduct) {
		// Orders the tone for the last user's phone, sending the product's mdmcId as toneId and
		// its price, turned into a string, as the fee.
		OrderRingRequest mOrderRingRequest = new OrderRingRequest();
		mOrderRingRequest.mobile = ZXUserUtil.getLastUser().getPhone();
		mOrderRingRequest.toneId = mColourRingProduct.mdmcId;
		mOrderRingRequest.toneFee = new StringBuilder(String.valueOf(mColourRingProduct.price)).toString();
		ImusicApplication.getInstance().getController().OrderColourRing(mOrderRingRequest, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				if (code != 200) {
					AppUtils.showToast(mContext, "彩铃购买失败,请您再试！");
					return;
				}
				try {
					if (JsonParser.isSuccessMGPResult(content)) {
						// 订购彩铃成功后，延时自动设置为默认彩铃
						 new Handler().postDelayed(new Runnable() {
		           			@Override
		           			public void run() {
		           				setDefaultRing(mContext,mColourRingProduct.mdmcId);
		           			}
		           		 }, 1000);
						AppUtils.showToast(mContext, "彩铃购买成功，请留意稍后短信！");
					} else {
						// The server's description field is shown. optString gives an empty string
						// if it is absent, and a body that is not JSON falls to the catch.
						JSONObject jo = new JSONObject(content);
						AppUtils.showToast(mContext, jo.optString("description"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showToast(mContext, "彩铃购买失败,请您再试！");
				}
			}

			@Override
			public void onException(int what, Exception e) {
				AppUtils.showToast(mContext, "彩铃购买失败,请您再试！");
			}
		});
	}
	
	/**
	 * Asks the server to make the given tone the default ring for the last user's phone, and
	 * reports the outcome as a toast.
	 */
	public static void setDefaultRing(final Context mContext,String coloringID) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());
		params.put("toneId", coloringID);
		params.put("portal", Constants.PORTAL);
		ImusicApplication.getInstance().getController().setDefaultCrbt(params, new OnHttpPostListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				Log.i("Tag_PlayerAdapter", "content:" + content);
				try {
					JSONObject json = new JSONObject(content);
					// A missing returnCode defaults to "-1" and so counts as failure. Only exactly
					// "0000" gives the success toast.
					String returnCode = JSONUtil.getString(json, "returnCode", "-1");
					if (returnCode.equals("0000")) {
						AppUtils.showToast(mContext, "设置默认彩铃成功");
					} else {
						AppUtils.showToast(mContext, "设置默认彩铃失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showToast(mContext, "设置默认彩铃异常");
				}
			}

			@Override
			public void onException(int what, Exception e) {
				e.printStackTrace();
				AppUtils.showToast(mContext, "设置默认彩铃异常");
			}
		});

	}

}
