/*
 * Lists ranking billboards two per row and opens a details activity when one is tapped. The
 * constructor shows the loading layout and fills rows from a cached JSON reply, if present, then
 * requests page 1. A good reply parses "listItems": page 1 replaces sfList and rebuilds the rows,
 * while later pages only append to sfList. Each successful reply is cached for the next preload,
 * and a failure shows a toast or a no-music image picked by the language setting.
 */
package com.fenberen.mengwen.ui.musiclib;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.ui.MusicLibraryMain;
import com.fenberen.mengwen.ui.groupitem.MusicLib_Item;
import com.fenberen.mengwen.util.JsonParser;
import com.fenberen.mengwen.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicLib_Ranking extends LinearLayout implements View.OnClickListener {

	private Activity mContext;
	private LinearLayout layout_ranking;
	private LinearLayout loading_layout;//加载动画

	/**
	 * Not read or written in these methods.
	 */
	private boolean isHasLoad = false; // 是否已经加载过 true：已加载过 false：尚未加载
	public static boolean iscanDo = true;
	public List<SongForm> sfList;
	private MusicLibraryMain.CallBackFresh mCallBackFresh;

	private String cacheKey = Constants.RINGKING_BILLBORD_ID;
	/**
	 * Stays at 1 here, because getPlaylist takes its own page parameter. onClick reloads with this
	 * field.
	 */
	private int page = 1;
	private int pageSize = 20;
	
	private ImageView imageview_no_music;
	private ImageView imageview_no_music_meng;
	
	public MusicLib_Ranking(Activity context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.musiclib_ranking, this);
		loading_layout = (LinearLayout)findViewById(R.id.loading_layout);
		layout_ranking = (LinearLayout) findViewById(R.id.layout_ranking);
		
		imageview_no_music = (ImageView)findViewById(R.id.imageview_no_music);
		imageview_no_music_meng = (ImageView)findViewById(R.id.imageview_no_music_meng);
		
		preLoad();
		// Runs after preLoad, so cached rows show until the network reply rebuilds them.
		getPlaylist(1);
	}
	
	public MusicLibraryMain.CallBackFresh getCallBackFresh() {
		return mCallBackFresh;
	}

	/**
	 * The page parameter shadows the field, and the checks in the callback use the parameter.
	 */
	private void getPlaylist(int page) {
		Map<String, String> taps = new HashMap<String, String>();
		taps.put("cacheKey", "1781");
		taps.put("portal", Constants.PORTAL);
		taps.put("pageNo", page + "");
		taps.put("pageSize", pageSize + "");
		ImusicApplication.getInstance().getController().QueryBillBord(taps, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int id, int status, String content) {
				if (status == 200) {
					// A status of 200 hides the loading layout whatever the body holds.
					loading_layout.setVisibility(View.GONE);
					try {
						if (JsonParser.isSuccessResult(content)) {
							JSONObject obj = new JSONObject(content);
							JSONArray array = obj.getJSONArray("listItems");
							obj.optInt("billboardItemTotal");
							List<SongForm> list = JsonParser.parseBillBordRadioInfoList(array, 1);
							// An empty first page shows the no-music image. An empty later page
							// just appends nothing.
							if ((list == null || list.size() == 0) && page == 1) {
								loading_layout.setVisibility(View.GONE);
								if(SettingManager.getInstance().getLanguageKind(mContext).equals("chinese")){
									imageview_no_music.setVisibility(View.VISIBLE);
									imageview_no_music_meng.setVisibility(View.GONE);
								}else{
									imageview_no_music.setVisibility(View.GONE);
									imageview_no_music_meng.setVisibility(View.VISIBLE);
								}
							} else {
								if (page == 1) {
									sfList = list;
									initData(sfList);
								} else {
									// Needs sfList set by an earlier page-1 load, from the cache
									// or the network. The added items are not drawn, because
									// initData is not called again.
									sfList.addAll(list);
								}
								System.out.println("sfList===" + sfList.size());
							}
							// The reply is cached whenever isSuccessResult passes, even if its
							// list was empty.
							SharedPreferencesUtil.saveString(Constants.LIB_RANKING_FLAG, content);
						} else {
							AppUtils.showToast(
									mContext,
									content != null ? content : getResources().getString(R.string.loading_fail_tips));
						}
					} catch (JSONException e) {
						loading_layout.setVisibility(View.GONE);
						AppUtils.showToast(mContext, "数据解析错误");
					}
				} else {
					// A non-200 status goes through the same no-music display as an exception,
					// with a null exception passed in.
					onException(id, null);
				}
			}

			public void onException(int id, Exception ex) {
				loading_layout.setVisibility(View.GONE);
				if(SettingManager.getInstance().getLanguageKind(mContext).equals("chinese")){
					imageview_no_music.setVisibility(View.VISIBLE);
					imageview_no_music_meng.setVisibility(View.GONE);
				}else{
					imageview_no_music.setVisibility(View.GONE);
					imageview_no_music_meng.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Reports the key as not handled and skips the superclass handling.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reloading_btn:
			getPlaylist(page);
			break;
		default:
			break;
		}
	}
	
	View.OnClickListener ranking_itemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the SongForm set in initData, and its resid is passed on as "resId".
			SongForm model = (SongForm) v.getTag();
			Intent intent = new Intent();
			intent.putExtra("resId", model.resid);
			intent.setClass(mContext,MusicLib_Ranking_Details.class);
			mContext.startActivity(intent);
		}
	};
	
	/**
	 * 预加载
	 */
	private void preLoad() {
		loading_layout.setVisibility(View.VISIBLE);
		String msg = SharedPreferencesUtil.getString(Constants.LIB_RANKING_FLAG, "");
		// An unparsable cache only prints the exception, and an empty cached list does nothing. In
		// both cases the loading layout stays visible until the network reply.
		if (!msg.equals("")) {
			try {
				JSONObject obj = new JSONObject(msg);
				JSONArray array = obj.getJSONArray("listItems");
				List<SongForm> list = JsonParser.parseBillBordRadioInfoList(array, 1);
				if ((list == null || list.size() == 0) && page == 1) {

				} else {
					if (page == 1) {
						sfList = list;
						initData(sfList);
					} else {
						sfList.addAll(list);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initData(List<SongForm> list){
		LinearLayout layout = null;
		layout_ranking.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			// Each even index starts a new two-slot row. With 5 items, the rows start at i=0, 2
			// and 4, so items 0-1, 2-3 and 4 share rows. Item 4 alone takes half the width,
			// because the weight sum is 2 and each item's weight is 1.
			if (i % 2 == 0) {
				layout = new LinearLayout(mContext);
				layout.setWeightSum(2);
				layout.setLayoutParams(new LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				layout.setOrientation(LinearLayout.HORIZONTAL);
			}
			MusicLib_Item item = new MusicLib_Item(mContext);
			if (i % 2 == 0) {
				item.SetData(i, list.get(i).pic_url, list.get(i).songlistname,list.get(i).mongolianTitle,true, true, false, false);
			} else {
				// Odd-index items sit in the right-hand slot and differ only in the last flag.
				item.SetData(i, list.get(i).pic_url, list.get(i).songlistname,list.get(i).mongolianTitle,true, true, false, true);
			}
			item.setTag(list.get(i));
			item.setOnClickListener(ranking_itemClick);
			layout.addView(item);
			((android.widget.LinearLayout.LayoutParams) item.getLayoutParams()).weight = 1;
			if (i % 2 == 0) {
				// The row is attached as soon as it is created, so the odd item added on the next
				// pass still appears inside it.
				layout_ranking.addView(layout);
			}
		}
		// An empty list simply clears the rows and hides the loading layout.
		loading_layout.setVisibility(View.GONE);
	}
}
