/*
 * Builds a two-column grid of category tiles, first from a JSON reply cached in shared preferences
 * and then from a billboard query that the constructor starts. preLoad parses the cached text and
 * getPlaylist parses the network reply. Both pass a first-page list to initData, which rebuilds
 * the grid. On a success result the network path saves the raw reply under the same preferences
 * key for the next construction. sfList holds the list on screen, and tapping a tile opens
 * MusicLib_Classify_Details with that tile's resid as the "resId" extra.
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

public class MusicLib_Classify extends LinearLayout implements View.OnClickListener{

	private LinearLayout layout_classify;
	private LinearLayout loading_layout;
	
    private Activity mContext;
    private MusicLibraryMain.CallBackFresh mCallBackFresh;
	public static boolean iscanDo = true;
	
	private ImageView imageview_no_music;
	private ImageView imageview_no_music_meng;
	private boolean isHasLoad = false;
	private String cacheKey = Constants.RINGKING_BILLBORD_ID;
	private int page = 1;
	private int pageSize = 20;	
    public List<SongForm> sfList;

	/**
	 * The views are looked up before preLoad because both preLoad and the reply callback write to
	 * loading_layout and the grid. Cached tiles appear at once, and page 1 from the network
	 * replaces them when it arrives.
	 */
	public MusicLib_Classify(Activity context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.musiclib_classify, this);
		layout_classify = (LinearLayout) findViewById(R.id.layout_classify);
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		imageview_no_music = (ImageView) findViewById(R.id.imageview_no_music);
		imageview_no_music_meng = (ImageView) findViewById(R.id.imageview_no_music_meng);
		preLoad();
		getPlaylist(1);
	}
	public MusicLibraryMain.CallBackFresh getCallBackFresh() {
		return mCallBackFresh;
	}
	

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Page 1 replaces sfList and rebuilds the grid. Any other page is appended to sfList without
	 * rebuilding, in requests of pageSize (20) items.
	 */
	private void getPlaylist(int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cacheKey", "1782");
		params.put("portal",
				Constants.PORTAL);
		params.put("pageNo", page + "");
		params.put("pageSize", pageSize + "");
		ImusicApplication
				.getInstance()
				.getController()
				.QueryBillBord(params,
						new OnHttpPostListener() {

					@Override
					public void onHttpRespondContent(int what, int code,
							String content) {
						if (code == 200) {
							loading_layout.setVisibility(View.GONE);
							JSONObject obj;
							try {
								if (JsonParser.isSuccessResult(content)) {
									obj = new JSONObject(content);
									JSONArray array = obj.getJSONArray("listItems");
									obj.optInt("billboardItemTotal");
									List<SongForm> list= JsonParser.parseBillBordRadioInfoList(array, 1);
									// && binds tighter than ||, so this reads (list non-empty) or
									// (page is not 1). For example, page 1 with an empty list goes
									// to the no-music branch, while page 2 with an empty list goes
									// to the append branch.
									if (list != null && list.size() != 0 || page != 1) {
										if (page == 1) {						
											sfList = list;
											initData(sfList);
										} else {
											sfList.addAll(list);
										}
										System.out.println("sfList==="+sfList.size());
									} else {
										loading_layout.setVisibility(View.GONE);
										// The language setting picks which empty-state image is
										// shown. The other image is hidden, so only one of the two
										// is ever visible.
										if(SettingManager.getInstance().getLanguageKind(mContext).equals(
												"chinese")){
											imageview_no_music.setVisibility(View.VISIBLE);
											imageview_no_music_meng
													.setVisibility(View.GONE);
										}else{
											imageview_no_music.setVisibility(View.GONE);
											imageview_no_music_meng
													.setVisibility(View.VISIBLE);
										}
									}
									// The reply is saved only after a success result, so preLoad
									// later reads the same "listItems" shape.
									SharedPreferencesUtil.saveString(Constants.LIB_CLASSIFY_FLAG, content);
								} else {
									// The server text itself becomes the toast when it is not
									// null.
									AppUtils.showToast(
											mContext,
											content == null ? getResources()
													.getString(
															R.string.loading_fail_tips)
													: content);
								}
							} catch (JSONException e) {
								loading_layout.setVisibility(View.GONE);
								AppUtils.showToast(mContext, "数据解析错误");
							}
						} else {
							// Non-200 codes get the same empty-state handling as a thrown
							// exception.
							onException(what, null);
						}
					}

					@Override
					public void onException(int what, Exception e) {
						loading_layout.setVisibility(View.GONE);
						if(SettingManager.getInstance().getLanguageKind(mContext).equals(
								"chinese")){
							imageview_no_music.setVisibility(View.VISIBLE);
							imageview_no_music_meng.setVisibility(View.GONE);
						}else{
							imageview_no_music.setVisibility(View.GONE);
							imageview_no_music_meng.setVisibility(View.VISIBLE);
						}
					}

				});
	}
	/**
	 * The page field is 1 here, so a non-empty cached list replaces sfList. An empty default
	 * string or an empty cached list leaves the loading panel up until the network reply.
	 */
	private void preLoad() {
		loading_layout.setVisibility(View.VISIBLE);
		String content = SharedPreferencesUtil.getString(
				Constants.LIB_CLASSIFY_FLAG, "");
		if (!content.equals("")) {
			try {
				List<SongForm> list= JsonParser.parseBillBordRadioInfoList(new JSONObject(content).getJSONArray("listItems"), 1);
				if (list != null && list.size() != 0 || page != 1) {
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
	/**
	 * Items are paired into horizontal rows with weightSum 2. Each row is attached to
	 * layout_classify when its even-index item starts it, so the odd item lands in a row that is
	 * already attached. For example, 5 items give rows 0-1, 2-3 and 4, and the last row holds one
	 * tile at half width.
	 */
	private void initData(List<SongForm> sfList) {
		LinearLayout layout = null;
		
		layout_classify.removeAllViews();
		for (int i = 0; i < sfList.size(); i++) {
			if (i % 2 == 0) {
				layout = new LinearLayout(mContext);
				layout.setWeightSum(2);
				LayoutParams item = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(item);
				layout.setOrientation(LinearLayout.HORIZONTAL);
			}
			MusicLib_Item musiclib_item = new MusicLib_Item(mContext);
			// Left (even) and right (odd) tiles differ only in the last SetData flag.
			if (i % 2 == 0) {
				musiclib_item.SetData(i,sfList.get(i).pic_url,
						sfList.get(i).songlistname,sfList.get(i).mongolianTitle,true,true,false,false);
			} else {
				musiclib_item.SetData(i,sfList.get(i).pic_url,
						sfList.get(i).songlistname,sfList.get(i).mongolianTitle,true,true,false,true);
			}
			// The tag carries the SongForm, so classify_itemClick can read resid without an index
			// lookup.
			musiclib_item.setTag(sfList.get(i));
			musiclib_item.setOnClickListener(classify_itemClick);
			layout.addView(musiclib_item);
			// The params are read after addView, so they belong to the row LinearLayout. A weight
			// of 1 out of weightSum 2 gives each tile half the row.
			LinearLayout.LayoutParams layoutItem = (android.widget.LinearLayout.LayoutParams) musiclib_item
					.getLayoutParams();
			layoutItem.weight = 1;
			
			if (i % 2 == 0) {
				layout_classify.addView(layout);
			}
		}
		loading_layout.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The retry button reloads whatever the page field holds.
		case R.id.reloading_btn:
			getPlaylist(page);
			break;
		}
	}
	View.OnClickListener classify_itemClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// This relies on the SongForm tag that initData set on each tile.
			final SongForm model = (SongForm) v.getTag();

			Intent intent = new Intent();
			intent.putExtra("resId", model.resid);
			intent.setClass(mContext, MusicLib_Classify_Details.class);
			mContext.startActivity(intent);
		}
	};
}
