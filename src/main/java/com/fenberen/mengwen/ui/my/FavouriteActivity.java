/*
 * Shows the logged-in user's favourite songs as a horizontal strip, and lets the user play them
 * all, play from a tapped item, or open batch management. When the last user has an account,
 * onCreate and onResume both call initData, which sends a FavMusic request. Its listener parses
 * the userCollectItem entries into PlayModel objects and passes the list to dataHandler in a
 * Message. The handler replaces dataList, builds a fresh PlayerAdapter and installs it on the
 * HorizontalLayout, which reports taps back through onItemClickListener.
 */
package com.fenberen.mengwen.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.playerpage.PlayerAdapter;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.ListenHistoryService;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.util.JSONUtil;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.ui.controls.CustomHorizonScrollView;
import com.fenberen.mengwen.util.DialogManager;
import com.fenberen.mengwen.util.ZXUserUtil;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteActivity extends BaseActivity implements View.OnClickListener, HorizontalLayout.OnHorizontalItemClickListener{

	private TitleBar title;

	private ImageView ivPlay, ivBatch;

	private HorizontalLayout contentContainer;

	private PlayerAdapter playerAdapter;

	private CustomHorizonScrollView horizontalScrollView;
	
	/**
	 * Key returned by DialogManager.showProgressDialog; the same key is needed to close that
	 * dialog.
	 */
	private String dialogFlag;
	/**
	 * Index of the item last marked as playing. It is reset to 0 for each new list so
	 * onItemClickListener can clear that item's isPlaying flag before setting the new one.
	 */
	private int lastPostion = 0;
	/**
	 * Starts empty so onClick's size check works before any data has loaded; dataHandler replaces
	 * the whole reference rather than editing it.
	 */
	private List<PlayModel> dataList = new ArrayList<>();
	/**
	 * Item views from the adapter keyed by position and held through soft references; refreshed
	 * after each new adapter is installed.
	 */
	private HashMap<Integer, SoftReference<PlayerAdapter.ViewHolder>> viewMap = new HashMap<>();
	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titlebar) {
		this.title = titlebar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listen_history);
		initViews();
		// Loading needs an account on the last user; without one the strip stays empty and both
		// buttons only show the warning toast.
		if (ZXUserUtil.getLastUser().getAccount() != null) {
			initData();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Fetches the list again each time the activity returns to the foreground.
		if (ZXUserUtil.getLastUser().getAccount() != null) {
			initData();
		}
	}

	private void initViews() {
		title.showPlayingIcon();
		title.setTitle("", "" , true);
		horizontalScrollView = (CustomHorizonScrollView) findViewById(R.id.hs_container);
		contentContainer = (HorizontalLayout) findViewById(R.id.ll_listen_history_container);	
		ivPlay = (ImageView) findViewById(R.id.iv_play);
		ivBatch = (ImageView) findViewById(R.id.iv_batch);	
		ivPlay.setOnClickListener(this);
		ivBatch.setOnClickListener(this);
		
	}

	/**
	 * Both buttons need at least one item, so with an empty list only the warning toast appears.
	 * Play-all hands the whole list to the player, then refreshes the view of whichever model the
	 * player reports as current.
	 */
	public void onClick(View v) {
		if (dataList.size() < 1) {
			AppUtils.showToastWarn(this, "");
		} else {
			switch (v.getId()) {
			case R.id.iv_play:
				if (dataList.size() >= 1) {
					MusicPlayManager.getInstance(this).playAll(dataList);
					PlayModel tempPlayerModel = MusicPlayManager.getInstance(this).getPlayModel();
					playerAdapter.upDateSingleViewByModelResid(tempPlayerModel, PlayerAdapter.AdapterType.DOWNLOADED);
				}
				break;
			case R.id.iv_batch:
				// setClass below replaces the class given here, so the intent targets
				// BatchManagementActivity. classType tells that screen the list came from
				// favourites. The Serializable cast holds because dataList is always an ArrayList
				// here.
				Intent intent = new Intent(FavouriteActivity.this,FavouriteActivity.class);
				intent.putExtra("classType", "FavouriteActivity");
				intent.putExtra("data", (Serializable) dataList);
				intent.setClass(FavouriteActivity.this, BatchManagementActivity.class);
                startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	MusicPlayManager.PlayModelChangeListener playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {

		@Override
		public void playModelChange(PlayModel playModel) {
			if (playModel != null) {
				ListenHistoryService.getInstance(FavouriteActivity.this).addMusicToListenHistory(playModel, null);
			}
		}
	};

	/**
	 * Moves the playing flag from lastPostion to the tapped position, plays the list with the
	 * extra true argument, and refreshes only the tapped view. Example: tapping item 3 after item
	 * 0 clears dataList[0].isPlaying, sets dataList[3].isPlaying, and lastPostion becomes 3.
	 * Tapping the same item again clears and then sets its flag, so it stays true.
	 */
	@Override
	public void onItemClickListener(int position) {
		dataList.get(lastPostion).isPlaying = false;
		dataList.get(position).isPlaying = true;
		MusicPlayManager.getInstance(this).playAll(dataList, true);
		lastPostion = position;
		playerAdapter.upDateSingleViewByModelResid(dataList.get(position), PlayerAdapter.AdapterType.MY_FAVOURITE);
	}

	private void initData() {
		// The request asks for items starting at index 0 with maxNum 10000, so up to 10000
		// favourites come back in one page.
		dialogFlag = DialogManager.showProgressDialog(this, "", null);	
		Map<String, String>params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);		
		// mobile falls back to an empty string when there is no last user.
		params.put("mobile", ZXUserUtil.getLastUser()== null?"":ZXUserUtil.getLastUser().getPhone());
		params.put("startNum", "0");
		params.put("maxNum", "10000");
        ImusicApplication.getInstance().getController().FavMusic(params, new OnHttpPostListener(){

			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				try {
					Log.i("TAG_FavouriteActivity", "content:"+content);
					List<PlayModel> tempList = new ArrayList<>();
					JSONObject object = new JSONObject(content);
					
					// code defaults to -1 when absent. 0000 builds the item list, and 0001 sends
					// an empty list. Any other code sends no message, so the list already on
					// screen stays.
					String returnCode = JSONUtil.getString(object, "code", "-1");
					if (returnCode.equals("0000")) {
						JSONArray ansList = object.getJSONArray("userCollectItem");
						int arrayLength = ansList.length();
						for (int i = 0; i < arrayLength; i++) {
							PlayModel playModel = new PlayModel();
							// Each field re-parses the array element into a new JSONObject.
							// getString throws JSONException when a key is missing, and because
							// the catch sits outside the loop, that discards the whole list. An
							// empty mdmcMusicId maps to resID 0; otherwise it must parse as a
							// long.
							String id = new JSONObject(ansList.get(i).toString()).getString("mdmcMusicId");
							playModel.resID = id == null || "".equals(id)?0:Long.parseLong(id);
							playModel.type = 1;
							playModel.contentId = new JSONObject(ansList.get(i).toString()).getString("contentId");
							playModel.musicName = new JSONObject(ansList.get(i).toString()).getString("song");
							playModel.songerName = new JSONObject(ansList.get(i).toString()).getString("singerName");
							playModel.musicType = 0;
							playModel.isPlaying = false;
							tempList.add(playModel);
						}
						Message message = new Message();
						message.obj = tempList;
						// The list goes through dataHandler so that the adapter and view work
						// happen in handleMessage, not in this callback.
						dataHandler.sendMessage(message);
					}else if (returnCode .equals("0001")){
						Message message = new Message();
						message.obj = tempList;
						dataHandler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			

			@Override
			public void onException(int what, Exception e) {
				e.printStackTrace();
			}
        	
        });
        DialogManager.closeDialog(dialogFlag);
    }  
    
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the activity,
	 * and handleMessage runs on that thread.
	 */
	private Handler dataHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			try {

				 // The list object from the message becomes dataList itself, so the new adapter,
				 // the click handlers and the batch intent all share one list.
				 dataList = (List<PlayModel>) msg.obj;
				lastPostion = 0;
				playerAdapter = new PlayerAdapter(FavouriteActivity.this,
						dataList);
				playerAdapter.setAdapterType(PlayerAdapter.AdapterType.MY_FAVOURITE);
				playerAdapter.setParentLayout(contentContainer);
				// Registers this layout for the scroll view's border callbacks. Those callbacks
				// add later pages after the first page, which setAdapter posts.
				contentContainer.setHorizonScrollView(horizontalScrollView);
				contentContainer.setOnItemClickListener(FavouriteActivity.this);
				contentContainer.setAdapter(playerAdapter);
				// Read after setAdapter so the map matches the adapter just installed.
				viewMap = playerAdapter.getAllViews();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};
}
