/*
 * Shows the music library's singer categories as a two-column grid of tappable cells. The
 * constructor first draws any server response cached in shared preferences (preLoad), then asks
 * the controller for fresh data (getPlaylist). Both paths parse the same JSON shape into
 * SingerBillBoard items held in catalogList, and initData rebuilds the grid from them. A
 * successful response replaces the grid and is stored as the new cache. Tapping a cell opens
 * MusicLib_Singer_List with that category's singers, and failures hide the loading panel and show
 * a language-specific "no music" image.
 */
package com.fenberen.mengwen.ui.musiclib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.imusic.element.SingerBillBoard;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.ui.MusicLibraryMain;
import com.fenberen.mengwen.ui.groupitem.MusicLib_Item;
import com.fenberen.mengwen.util.JsonParser;
import com.fenberen.mengwen.util.SharedPreferencesUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**** 音乐库-歌手列表页面 ****/ 

public class MusicLib_Singer extends LinearLayout implements View.OnClickListener {
	private Activity mContext;

	public static boolean iscanDo = true;
	private boolean isHasLoad = false;
	private String cacheKey = Constants.RINGKING_BILLBORD_ID;
	private int page = 1; // 当前页面
	private int pageSize = 20; // pageSize
	private List<SingerBillBoard> catalogList = new ArrayList<SingerBillBoard>();

	private MusicLibraryMain.CallBackFresh mCallBackFresh;

	public MusicLibraryMain.CallBackFresh getCallBackFresh() {
		return mCallBackFresh;
	}

	/**
	 * The view lookups must come before preLoad, because preLoad and initData use loading_layout
	 * and layout_main_singer; preLoad runs before the request so cached cells appear while the
	 * network call is in flight.
	 */
	public MusicLib_Singer(Activity context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.musiclib_singer, this);

		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		layout_main_singer = (LinearLayout) findViewById(R.id.layout_singer);
		imageview_no_music = (ImageView) findViewById(R.id.imageview_no_music);
		imageview_no_music_meng = (ImageView) findViewById(R.id.imageview_no_music_meng);

		preLoad();
		getPlaylist(1);
	}

	/**
	 * The page argument shadows the field and only decides whether results replace or extend
	 * catalogList; the request parameters are the same for every page.
	 */
	private void getPlaylist(final int page) {
		Map<String,String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("compenentId", "1806");
		params.put("channelId", "");
		ImusicApplication.getInstance().getController().querySingerCatalogList(params, new OnHttpPostListener() {
			
			@Override
			public void onHttpRespondContent(int requestId, int errorCode, String responseUrl) {
				// Any status other than 200 falls through without touching the UI, so the loading
				// panel keeps whatever state it had.
				if (errorCode == 200) {
					try {
						if (JsonParser.isSuccessResult(responseUrl)) {
							JSONObject dataJsonObj = new JSONObject(responseUrl);
							JSONArray resultObj = dataJsonObj
									.getJSONArray("singerBillBoardList");
							Integer.parseInt(dataJsonObj
									.getString("result"));

							List<SingerBillBoard> list = JsonParser
									.parseSingerCatalogInfoList(resultObj);
							// && binds tighter than ||, so this reads (non-empty list) or (page
							// not 1): page 1 with an empty list goes to the empty-state branch,
							// while page 2 with an empty list takes the append path.
							if (list != null && list.size() != 0 || page != 1) {
								if (page == 1) {
									catalogList = list;
									initData(catalogList);
								} else {
									catalogList.addAll(list);
								}
								System.out.println("singerCataloglist==="
										+ list.size());
							} else {
								loading_layout.setVisibility(View.GONE);
								// The language setting "chinese" selects imageview_no_music; any
								// other value selects the _meng variant, and the two are always
								// set to opposite visibilities.
								if (SettingManager.getInstance()
										.getLanguageKind(mContext).equals("chinese")) {
									imageview_no_music.setVisibility(View.VISIBLE);
									imageview_no_music_meng.setVisibility(View.GONE);
								} else {
									imageview_no_music.setVisibility(View.GONE);
									imageview_no_music_meng.setVisibility(View.VISIBLE);
								}
							}
							// Cache the response so preLoad can show it next time
							SharedPreferencesUtil.saveString(
									Constants.LIB_SINGER_FLAG, responseUrl);
						} else {
							// A result that JsonParser rejects is shown to the user as its raw
							// response text, or as loading_fail_tips when the response is null.
							AppUtils.showToast(
									mContext,
									responseUrl == null ? getResources()
											.getString(
													R.string.loading_fail_tips)
											: responseUrl);
						}
					} catch (JSONException e) {
						loading_layout.setVisibility(View.GONE);
						AppUtils.showToast(mContext, "");
						return;
					}
				}
				
			}
			
			@Override
			public void onException(int requestId, Exception e) {
				// A transport failure shows the same empty state as an empty first page, but any
				// cells already drawn from the cache stay in place.
				loading_layout.setVisibility(View.GONE);
				if (SettingManager.getInstance().getLanguageKind(mContext)
						.equals("chinese")) {
					imageview_no_music.setVisibility(View.VISIBLE);
					imageview_no_music_meng.setVisibility(View.GONE);
				} else {
					imageview_no_music.setVisibility(View.GONE);
					imageview_no_music_meng.setVisibility(View.VISIBLE);
				}
				return;
			}
		});
	}

	/**
	 * Returning false leaves key-up events unconsumed, so they pass on to other handlers.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reloading_btn: // 重新加载
			getPlaylist(page);
			break;
		default:
			break;
		}
	}

	private LinearLayout loading_layout;
	private LinearLayout layout_main_singer;
	private ImageView imageview_no_music;
	private ImageView imageview_no_music_meng;

	// Shows the cached list, if any, before the network request returns
	private void preLoad() {

		// The loading panel stays visible unless initData runs, which hides it; with no usable
		// cache it waits for the network response.
		loading_layout.setVisibility(View.VISIBLE);
		String content = SharedPreferencesUtil.getString(
				Constants.LIB_SINGER_FLAG, "");
		// The empty-string default from SharedPreferencesUtil means nothing has been cached yet.
		boolean isEmpty = content.equals("");
		try {
			if (!isEmpty) {

				JSONObject dataJsonObj = new JSONObject(content);
				JSONArray resultObj = dataJsonObj
						.getJSONArray("singerBillBoardList");
				Integer.parseInt(dataJsonObj
						.getString("result"));

				List<SingerBillBoard> list = JsonParser
						.parseSingerCatalogInfoList(resultObj);
				if (list != null && list.size() != 0 || page != 1) {
					if (page == 1) {
						catalogList = list;
						initData(catalogList);
					} else {
						catalogList.addAll(list);
					}
					System.out.println("singerCataloglist===" + list.size());
				}
			}
		} catch (JSONException e) {
			// A corrupt cache is only logged; the constructor still goes on to request fresh data.
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the grid from scratch, pairing items into horizontal rows with weightSum 2 and
	 * weight 1 per cell; each row is attached when its first item is placed. For example, five
	 * items make rows at i = 0, 2 and 4, giving three rows with a single cell in the last one.
	 * Even and odd cells differ only in SetData's last flag.
	 */
	private void initData(List<SingerBillBoard> list) {
		LinearLayout layout = null;
		layout_main_singer.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			if (i % 2 == 0) {
				layout = new LinearLayout(mContext);
				layout.setWeightSum(2.0f);
				layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
				layout.setOrientation(LinearLayout.HORIZONTAL);
			}
			MusicLib_Item item = new MusicLib_Item(mContext);
			if (i % 2 == 0) {
				item.SetData(i, list.get(i).image, list.get(i).billBoardName,list.get(i).mongolianBillBoardName,
						true, true, false, false);
			} else {
				item.SetData(i, list.get(i).image, list.get(i).billBoardName,list.get(i).mongolianBillBoardName,
						true, true, false, true);
			}

			item.setTag(list.get(i));
			item.setOnClickListener(singerCatalog_itemClick);
			layout.addView(item);
			((LinearLayout.LayoutParams) item.getLayoutParams()).weight = 1.0f;
			if (i % 2 == 0) {
				layout_main_singer.addView(layout);
			}
		}
		
		loading_layout.setVisibility(View.GONE);
	}

	/**
	 * Each cell's tag holds its SingerBillBoard, set in initData, so the listener needs no index
	 * lookup.
	 */
	OnClickListener singerCatalog_itemClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			SingerBillBoard data = (SingerBillBoard) v.getTag();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();// 创建Bundle对象
			// The receiving screen must read the bundle stored under "singerList" and then the
			// list under "singerData"; the cast requires data.singerList to be Serializable at
			// runtime.
			bundle.putSerializable("singerData", (Serializable) data.singerList);
			intent.putExtra("singerList", bundle);
			intent.setClass(mContext, MusicLib_Singer_List.class);
			mContext.startActivity(intent);

		}
	};
}
