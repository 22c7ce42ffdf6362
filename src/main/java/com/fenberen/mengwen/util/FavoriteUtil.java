/*
 * Adds, deletes and lists the user's favourite songs through the app controller, and keeps a
 * static in-memory copy of the server's list. Add, single delete and batch delete each check that
 * the last user has an account, post one request and report back through ResultListener. On a
 * successful result they call refreshFavoriteList, which reloads the whole list into the shared
 * songList and posts its size to MyFragment.MyMainHander. getFavoriteList and isCollectSong read
 * that shared list, so they reflect only the last successful refresh. Without an account, adding
 * and deleting show a login prompt and refreshing just empties the list.
 */
package com.fenberen.mengwen.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.telmerex.imusic.dialog.CommonDialog;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.SettingManager;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.login.LoginActivity;
import com.fenberen.mengwen.login.LoginUtils;
import com.fenberen.mengwen.ui.controls.VerticalEditText;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;
import com.fenberen.mengwen.ui.my.MyFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName FavoriteUtil
 * @Description 用于 收藏歌曲列表的添加、删除与刷新
 * 
 */
public class FavoriteUtil {
	/**
	 * Static text passed to every onFail call, so all requests report the same message.
	 */
	static String failfavoriteText = "";
	/**
	 * Filled only by refreshFavoriteList from inside HTTP callbacks; getFavoriteList hands out
	 * this same instance, so callers see later clears and refills.
	 */
	private static List<PlayModel> songList = new ArrayList<PlayModel>();

	private SettingManager sm;

	/**
	 * 
	 * @Title favoriteSong
	 * @Description 添加歌曲到收藏列表
	 * @param mContext
	 * @param model
	 * @param callback
	 * @return void 返回类型
	 * @throws
	 */
	public static void favoriteSong(final Activity mContext, final PlayModel model, final ResultListener callback) {
		// 若手机号码为空,提醒注册
		if (ZXUserUtil.getLastUser().getAccount() == null) {
			// The confirm button opens LoginActivity and finishes the calling Activity; cancel
			// only dismisses. The callback is not called in this branch.
			DialogUtil.showCommonTextDialog(
							mContext,
							"",
							"",
							"",
							"",
							new CommonDialog.ButtonClickListener() {

								@Override
								public void confirmClick(CommonDialog dialog) {
									Intent intent = new Intent();
									intent.setClass(mContext,
											LoginActivity.class);
									mContext.startActivity(intent);
									mContext.finish();
								}

								@Override
								public void cancelClick(CommonDialog dialog) {
									dialog.dismiss();
								}
							});

		} else {
			// 请求添加收藏接口
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("portal", Constants.PORTAL);
				params.put("mobile", ZXUserUtil.getLastUser()
						.getPhone());
				// resID is a long; concatenating with "" gives its decimal text.
				params.put("mdmcMusicId", model.resID + "");

				String mContent = "";
				if (null != model.songerName) {
					// A null singer name becomes ""; otherwise the name is URL-encoded here and
					// encoded again when put, so "a b" is sent as "a%2Bb".
					mContent = URLEncoder.encode(new String(model.songerName.getBytes("UTF-8")), "UTF-8");
				}
				params.put("singerName", URLEncoder.encode(mContent, "UTF-8"));

				String mSongNameContent = "";
				if (null != model.musicName) {
					mSongNameContent = URLEncoder.encode(new String(model.musicName.getBytes("UTF-8")), "UTF-8");
				}
				params.put("songName", URLEncoder.encode(mSongNameContent));
				
				// The request runs asynchronously; the result arrives later in the listener below.
				ImusicApplication.getInstance().getController()
						.queryCollectMusic(params, new OnHttpPostListener() {

							// 响应内容回调
							@Override
							public void onHttpRespondContent(int requestId,
									int responseCode, String responseContent) {

								Log.i("TAG_FavoriteUtil", "content:" + responseContent);

								// Success needs both HTTP 200 and a success result in the body;
								// any other code, a failed result, a JSON parse error or an
								// exception all end in onFail.
								if (responseCode == 200) {
									try {
										if (JsonParser.isSuccessResult(responseContent)) {
											callback.onSuccess();
											// onSuccess fires before the refresh request
											// completes, so isCollectSong may still return the old
											// state right after the callback.
											refreshFavoriteList();
										} else {
											callback.onFail(failfavoriteText);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										callback.onFail(failfavoriteText);
									}
								} else {
									callback.onFail(failfavoriteText);
								}
							}

							// Http请求异常回调
							@Override
							public void onException(int requestId, Exception e) {
								callback.onFail(failfavoriteText);
								e.printStackTrace();
							}
						});
			} catch (Exception e) {
				callback.onFail(failfavoriteText);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @Title deleteFavoriteSong
	 * @Description 从收藏列表删除某首歌曲
	 * @param mContext
	 * @param model
	 * @param callback
	 * @return void 返回类型
	 * @throws
	 */
	public static void deleteFavoriteSong(final Activity mContext, final PlayModel model, final ResultListener callback) {
		// 若手机号码为空,提醒注册
		if (ZXUserUtil.getLastUser().getAccount() == null) {
			// Unlike favoriteSong, this shows the inline login dialog and does not leave the
			// current Activity; the callback is not called.
			showLoginDialog(mContext);
		} else {
			// 请求取消收藏接口
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("portal", Constants.PORTAL);
				params.put("mobile", ZXUserUtil.getLastUser()
						.getPhone());
				params.put("mdmcMusicId", model.resID + "");

				ImusicApplication.getInstance().getController()
						.queryDeleteCollectMusic(params, new OnHttpPostListener() {

							// 响应内容回调
							@Override
							public void onHttpRespondContent(int requestId,
									int responseCode, String responseContent) {
								if (responseCode == 200) {
									try {
										if (JsonParser.isSuccessResult(responseContent)) {
											callback.onSuccess();
											refreshFavoriteList();
										} else {
											callback.onFail(failfavoriteText);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										callback.onFail(failfavoriteText);
									}
								} else {
									callback.onFail(failfavoriteText);
								}
							}

							// Http请求异常回调
							@Override
							public void onException(int requestId, Exception e) {
								e.printStackTrace();
								callback.onFail(failfavoriteText);
							}
						});
			} catch (Exception e) {
				callback.onFail(failfavoriteText);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @Title batchDeleteFavoriteSong
	 * @Description 根据resId进行批量删除
	 * @param @param mContext
	 * @param @param models
	 * @param @param callback
	 * @return void 返回类型
	 * @throws
	 */
	public static void batchDeleteFavoriteSong(final Activity mContext, final List<PlayModel> models, final ResultListener callback) {
		// The list is fetched from the server again afterwards, not edited locally.
		if (ZXUserUtil.getLastUser().getAccount() == null) {
			showLoginDialog(mContext);
		} else {
			// 请求取消收藏接口
			StringBuilder resIds = new StringBuilder();
			// Joins the ids with commas: resIDs 5, 12 and 40 give "5,12,40" once the trailing
			// comma is removed.
			int size = models.size();
			for (int i = 0; i < size; i++) {
				resIds.append(models.get(i).resID + ",");
			}
			// models must be non-empty: with no ids the length is 0, deleteCharAt(-1) throws, and
			// this happens before the try, so onFail is not called.
			resIds.deleteCharAt(resIds.length() - 1);
			Log.i("", "resId:" + resIds);
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("portal", Constants.PORTAL);
				params.put("mobile", ZXUserUtil.getLastUser()
						.getPhone());
				// Uses the same key as the single delete, carrying the comma-separated list
				// instead of one id.
				params.put("mdmcMusicId", resIds + "");

				ImusicApplication.getInstance().getController()
						.queryDeleteCollectMusic(params, new OnHttpPostListener() {

							// 响应内容回调
							@Override
							public void onHttpRespondContent(int requestId,
									int responseCode, String responseContent) {
								if (responseCode == 200) {
									try {
										if (JsonParser.isSuccessResult(responseContent)) {
											callback.onSuccess();
											refreshFavoriteList();
										} else {
											callback.onFail(failfavoriteText);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										callback.onFail(failfavoriteText);
									}
								} else {
									callback.onFail(failfavoriteText);
								}
							}

							// Http请求异常回调
							@Override
							public void onException(int requestId, Exception e) {
								e.printStackTrace();
								callback.onFail(failfavoriteText);
							}
						});
			} catch (Exception e) {
				callback.onFail(failfavoriteText);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @Title getFavoriteList
	 * @Description 得到收藏歌曲的数据
	 * @return List<PlayModel> 返回类型
	 * @throws
	 */
	public static List<PlayModel> getFavoriteList() {
		// Returns the live shared list, creating it if null.
		if (songList == null) {
			songList = new ArrayList<PlayModel>();
		}
		return songList;
	}

	/**
	 * 
	 * @Title refreshFavoriteList
	 * @Description 刷新收藏列表数据
	 * @return void 返回类型
	 * @throws
	 */
	public static void refreshFavoriteList() {
		// With no account the cache is emptied, no request is sent and no count is posted.
		if (ZXUserUtil.getLastUser().getAccount() == null) {
			songList.clear();
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("portal", Constants.PORTAL);
			params.put("mobile", ZXUserUtil.getLastUser()
					.getAccount()==null ? "" : ZXUserUtil.getLastUser()
					.getPhone());
			// Fetches entries from offset 0 up to 10000 in a single page.
			params.put("startNum", "0");
			params.put("maxNum", "10000");
			
			ImusicApplication.getInstance().getController().FavMusic(params, new OnHttpPostListener() {
				
				@Override
				public void onHttpRespondContent(int requestId, int responseCode, String responseContent) {
					// The HTTP response code is not checked here; only the body decides.
					try {
						if (JsonParser.isSuccessResult(responseContent)) {
							// Cleared only after a success result, so a failed refresh keeps the
							// previous list.
							songList.clear();
							JSONObject json = new JSONObject(responseContent);
							JSONArray ansList = json.getJSONArray("userCollectItem");
							if (null != ansList) {
								for (int i = 0; i < ansList.length(); i++) {
									PlayModel playModel = new PlayModel();
									// getString throws if a key is missing, which stops the loop
									// and leaves the list cleared and only partly filled.
									JSONObject itemJson = new JSONObject(ansList.get(i).toString());
									String id = itemJson.getString("mdmcMusicId");
									// An empty or null id becomes 0; a non-numeric id throws
									// NumberFormatException, which the JSONException catch does
									// not handle.
									playModel.resID = ((id != null && !"".equals(id)) ? Long
											.parseLong(id) : 0);
									playModel.type = 1;
									playModel.contentId = itemJson.getString("contentId");
									playModel.musicName = itemJson.getString("song");
									playModel.songerName = itemJson.getString("singerName");
									playModel.musicType = 0;
									playModel.isPlaying = false;
									songList.add(playModel);
								}
								// A count is posted only for a non-empty list; an empty success
								// result sends nothing, so the fragment keeps its previous count.
								if (null != songList && !(songList.size() == 0) && null != MyFragment.MyMainHander) {
									MyFragment.MyMainHander.obtainMessage(MyFragment.FAV_COUNT_INF, songList.size()).sendToTarget();
								}
							}
						} else {
							if (null != responseContent
									&& !responseContent.equals("")) {
								JSONObject obj = new JSONObject(responseContent);
								String code = obj.getString("code");
								// Only the code "0001" posts a count of zero; any other failure
								// code just logs.
								if (code.equals("0001")) {
									if (null != MyFragment.MyMainHander) {
										MyFragment.MyMainHander.obtainMessage(MyFragment.FAV_COUNT_INF, 0).sendToTarget();
									}
								} else {
									Log.e("FavoriteUtil", "");
								}
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				
				// Transport errors are ignored and the cached list stays as it was.
				@Override
				public void onException(int requestId, Exception e) {
				}
			});
		}
	}
	
	class Holder {
		VerticalEditText vetInputPhoneNumber;
		VerticalEditText vetInputVerificationCode;
		VerticalTextView vtvGetVerificationCode;
		VerticalHorTextView vtvMengGetVerification;
	}

	/**
	 * 是否收藏
	 * @param resId
	 * @return
	 */
	public static boolean isCollectSong(long resId) {
		// Linear scan with no early exit; returns true if any cached song has the same resID.
		boolean isCollect = false;
		if (null != songList && songList.size() > 0) {
			for (PlayModel item : songList) {
				if (resId == item.resID) {
					isCollect = true;
				}
			}
		}
		return isCollect;
	}

	/**
	 * 提示登录的对话框
	 * 
	 * @param context
	 */
	private static void showLoginDialog(final Context context) {
		// Builds the login prompt in place: tapping the verification area asks LoginUtils for a
		// code for the trimmed number typed in the dialog.
		CommonDialog dialog = new CommonDialog(context);
		View containerView = LayoutInflater.from(context).inflate(
				R.layout.dialog_login, null);
		RelativeLayout rlGetVerificationCode = (RelativeLayout) containerView
				.findViewById(R.id.rl_get_verification_code);
		final VerticalEditText vetInputPhoneNumber = (VerticalEditText) containerView
				.findViewById(R.id.vet_input_phone_number);
		VerticalEditText text = (VerticalEditText) containerView
				.findViewById(R.id.vet_input_verification_code);
		VerticalHorTextView vtvGetVerificationCode = (VerticalHorTextView) containerView
				.findViewById(R.id.vtv_get_verification_code);
		VerticalTextView vtvMengGetVerification = (VerticalTextView) containerView
				.findViewById(R.id.vtv_meng_get_verification_code);
		vtvMengGetVerification.setTypeface(ImusicApplication.fontFace);
		rlGetVerificationCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginUtils.getRegisterVerificationCode(context, vetInputPhoneNumber.getText().toString().trim());
			}
		});

		// The language setting picks which of the two verification labels is visible.
		if (SettingManager.getInstance().getLanguageKind(context).equals("chinese")) {
			vtvGetVerificationCode.setVisibility(View.VISIBLE);
			vtvMengGetVerification.setVisibility(View.GONE);
		} else {
			vtvGetVerificationCode.setVisibility(View.GONE);
			vtvMengGetVerification.setVisibility(View.VISIBLE);
		}

		dialog.setDialogTitle("",
				"");
		dialog.setContainerView(containerView);
		dialog.setButtonClickListener(new CommonDialog.ButtonClickListener() {

			@Override
			public void confirmClick(CommonDialog dialog) {
			}

			@Override
			public void cancelClick(CommonDialog dialog) {
				// Only cancel closes this dialog.
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * For each add or delete request sent, one of these is called, from the request's listener or
	 * its catch block.
	 */
	public interface ResultListener{
		public void onSuccess();
		public void onFail(String msg);
	}
}
