/*
 * Shows the user's playlists: local ones from the playlist database appear first, and when a user
 * with a phone number is logged in, the server's playlists are fetched through the app controller
 * and appended. A public static Handler lets other code push a new list (what 0), report a deleted
 * playlist (what 1) or ask for a quiet reload (what 2). The Handler is created in initView and
 * cleared in onDestroyView. The manage button switches the adapter between mode 0 and edit mode 1.
 * Row clicks open a detail page only in mode 0: online entries are opened by album id, and local
 * entries are opened with songs read from the song table.
 */
package com.fenberen.mengwen.ui.my;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.PlayListManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.adapter.PlayListAdapter2;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.model.PlaylistInfo;
import com.fenberen.mengwen.model.ZXUser;
import com.fenberen.mengwen.playlist.db.PlaylistSongTable;
import com.fenberen.mengwen.playlist.db.PlaylistTable;
import com.fenberen.mengwen.ui.HomeMainAcitivity;
import com.fenberen.mengwen.util.JsonParser;
import com.fenberen.mengwen.util.ZXUserUtil;
import com.fenberen.mengwen.view.GifView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPlayListFragment extends BaseFragment implements View.OnClickListener{
	private List<PlaylistInfo> list;
	private PlayListAdapter2 adapter;
	
	private TextView listAdd,listEdit;
	private ListView listView;
	private Context context;
	private View loading_default_ll;
	private View loading_faile_ll;
	private Button reloading_btn;
	GifView loadingdefault;
	private int favCount = 0;
	/** 0 正常显示，1 编辑状态 */
	private int playlistType = 0;
	String dialogProcess = null;
	
	/**
	 * Static, so it is shared by every instance and refers to the one whose initView ran last. It
	 * is null after onDestroyView, so outside senders must null-check it before posting.
	 */
	public static Handler updateUiHandler;
	private View mView;
	@Override
	public boolean isShowTitleBar() {
		return true;
	}
	@Override
	public void initTitleBar(TitleBar titlebar) {
		titlebar.setTitle("我的歌单");
	}
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			context = getActivity();
			mView = inflater.inflate(R.layout.my_play_list, null);
			initView();
			initData(true);
		} catch (Exception e) {
			Log.e("MyPlaylistFragment", e.getMessage());
		}
		return mView;
	}
	private void initView(){
		listAdd = (TextView) mView.findViewById(R.id.play_list_add);
		listEdit = (TextView) mView.findViewById(R.id.play_list_edit);
		listAdd.setOnClickListener(this);
		listEdit.setOnClickListener(this);
		
		listView = (ListView) mView.findViewById(R.id.play_list_listview);
		adapter = new PlayListAdapter2(context);
		listView.setAdapter(adapter);
		loading_default_ll = mView.findViewById(R.id.loading_default_ll);
		loadingdefault = (GifView) mView.findViewById(R.id.default_loading_gif);
		loadingdefault.setMovieResource(R.drawable.loading);
		loading_faile_ll = mView.findViewById(R.id.loading_faile_ll);
		reloading_btn = (Button) mView.findViewById(R.id.reloading_btn);
		reloading_btn.setOnClickListener(this);
		listView.setOnItemClickListener(itemClickListener);
			
		// Looper.myLooper() binds the handler to the thread running initView, so list and view
		// changes posted from elsewhere run on that thread.
		updateUiHandler = new Handler(Looper.myLooper()){
			public void handleMessage(android.os.Message msg) {
				switch(msg.what){
				case 0://更新列表数据
					// msg.obj must be a List<PlaylistInfo>. Receiving a new list always leaves
					// edit mode and restores the manage button.
					list = (List<PlaylistInfo>) msg.obj;
					adapter.setData(list, 0);
					adapter.notifyDataSetChanged();
					playlistType = 0;
					listEdit.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.nav02));
		    		listEdit.setText("管理歌单");
		    		listEdit.setTextColor(Color.BLACK);
					break;
				case 1://更新列表数据
					// 判断是否登录了
					if (ZXUserUtil.getLastUser() != null && !TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone())) {
						// 已登录，从当前列表中移除该歌单
						PlaylistInfo info = (PlaylistInfo) msg.obj;
						// Removes the first element that equals info by PlaylistInfo.equals, which
						// keeps any server entries that are already in the list.
						list.remove(info);
					} else {
						// 未登录，重新从本地数据库查询歌单
						list = PlaylistTable.queryDBAll(context);
					}
					
					// Stays in edit mode here, but the what 0 message posted below resets the list
					// and button to mode 0 once it is handled.
					adapter.setData(list, 1);
					adapter.notifyDataSetChanged();
					// 删除后的歌单数，没有数据了。
					if (list == null || list.size() == 0) {
						listEdit.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.nav02));
			    		listEdit.setText("管理歌单");
			    		listEdit.setTextColor(Color.BLACK);
					}
					//刷新列表并通知我的页面更新歌单数量
					if(updateUiHandler!=null)
						updateUiHandler.obtainMessage(0,list).sendToTarget();
					if(MyFragment.MyMainHander != null)
					MyFragment.MyMainHander.obtainMessage(MyFragment.PLAYLIST_COUNT_INF, list.size()).sendToTarget();
					break;
				case 2://重新加载歌单
					// false skips the loading view and toasts, so the reload happens without
					// visible feedback.
					initData(false);
					break;
				}
				
			};
		};
	}
	/**
	 * These three helpers show exactly one of the loading view, the failure view or the list.
	 */
	private void setStatusLoading(){
		loading_default_ll.setVisibility(View.VISIBLE);
		loading_faile_ll.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}
	private void setStatusLoadFaile(){
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}
	private void setStatusLoadSuccess(){
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
	
    @SuppressWarnings("unchecked")
	private void initData(final boolean tip){
    	// loadedList records which list instance this request filled. If list is replaced before
    	// the response arrives, the response is dropped. For example, if reload is pressed twice,
    	// the first response finds list != loadedList and returns, so its rows are not added
    	// twice.
    	list = PlaylistTable.queryDBAll(context);
    	final List<PlaylistInfo> loadedList = list;
    	if(list!=null && list.size()>0){
        	for(int i=0;i<list.size();i++){
        		// Database rows are marked offline so that a row click loads their songs from
        		// PlaylistSongTable.
        		list.get(i).setOnline(false);
        	}
        }
    	adapter.setData(list, 0);
		adapter.notifyDataSetChanged();
    	ZXUser user = ZXUserUtil.getLastUser();
    	// With no user or no phone number, only the local list is shown, and the empty toast
    	// appears only when tip is set.
    	if (user == null || TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone())) {
    		if(list.size()==0 && tip){
            	AppUtils.showToast(context, "没有歌单信息");
            }
    		return;
    	}
    	// Only calls with tip replace the list with the loading view, so background reloads keep
    	// the current list visible.
    	if(tip){
    		setStatusLoading();
    	}
    	Map<String, String> params = new HashMap<String,String>();
    	params.put("portal", Constants.PORTAL);
    	params.put("mobile", user.getPhone());
    	params.put("channelId", Constants.CHANNELID);
    	ImusicApplication.getInstance().getController().queryPlaylist(params, new OnHttpPostListener() {

			@Override
			public void onHttpRespondContent(int what, int error, String content) {
				if (list != loadedList) {
					return;
				}
				try {
		    		boolean isS = JsonParser.isSuccessResult(content);
		    		if(!isS){
		    			// On a non-success result, the failure view appears only when there are no
		    			// local playlists; otherwise the current view is kept.
		    			if(list.size()==0){
		        			setStatusLoadFaile();
		        		}
		    			return;
		    		}
		    		setStatusLoadSuccess();
		    		
		    		JSONObject json = new JSONObject(content);
		    		// A missing albumInfoList ends the load, and the server's desc text is shown
		    		// as a toast only when tip is set.
		    		if(json.isNull("albumInfoList")){
		    			if(tip){
		    				messageHandler.obtainMessage(0,json.getString("desc")).sendToTarget();
	            		}
		    			return;
		    		}
		    		JSONArray array = json.getJSONArray("albumInfoList");
		    		if(array==null)
		    			return;
		    		// Each server album is appended after the local rows. For example, totalSong
		    		// 12 becomes the description "12首歌曲". The name is URL-decoded as UTF-8, and if
		    		// decoding throws it is left unset.
		    		for(int i=0;i<array.length();i++){
		    			PlaylistInfo info = new PlaylistInfo();
			    		JSONObject json1 = new JSONObject(array.get(i).toString());
			    		info.setAlbumId(json1.getInt("albumId"));
			    		try {
							info.setAlbumName(URLDecoder.decode(json1.getString("albumName"), "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
			    		info.setDescription(json1.getInt("totalSong")+"首歌曲");
			    		info.setImage(json1.getString("image"));
			    		info.setOnline(true);
			    		list.add(info);
		    		}
		    		
		    		adapter.setData(list, 0);
					adapter.notifyDataSetChanged();
		            // This toast appears only when both the local and the server lists are empty.
		            if(list.size()==0 && tip){
		            	messageHandler.obtainMessage(0,"没有歌单信息").sendToTarget();
		            }
		    	} catch (JSONException e) {
		    		e.printStackTrace();
		    		// A parse error shows a toast only when tip is set. Rows appended before the
		    		// error stay in list, but the adapter is not refreshed with them.
		    		if(tip){
		    			messageHandler.obtainMessage(0,"获取歌单失败").sendToTarget();
            		}
		    	}
			}

			@Override
			public void onException(int what, Exception e) {
				// A network exception shows the failure view only when there is nothing local to
				// display.
				if(list.size()==0){
    				setStatusLoadFaile();
    			}
			}
		});
    }
    @Override
    public void onClick(View v) {
    	switch(v.getId()){
    	case R.id.reloading_btn:
    		// Retry is user-initiated, so the loading view and toasts are shown again.
    		initData(true);
    		break;
    	case R.id.play_list_add:
    		NewPlayListFragment newFragment = new NewPlayListFragment();
    		newFragment.setPlaylist(list);
    		((HomeMainAcitivity) context).addFragment(newFragment);
    		break;
    	case R.id.play_list_edit:
    		// Edit mode can only be entered with at least one playlist. Pressing the button again
    		// returns to mode 0 and the normal button look.
    		if (list != null && list.size() != 0) {
    			if (playlistType == 0) {
    				if (list != null) {
    					playlistType = 1;
                        listEdit.setBackgroundColor(Color.parseColor("#ec407a"));
                        listEdit.setText("完成");
                        listEdit.setTextColor(Color.WHITE);
                        adapter.setData(list, 1);
												adapter.notifyDataSetChanged();
    				}else{
    					AppUtils.showToast(context, "请先新建歌单");
    				}
    			} else {
    				playlistType = 0;
    				listEdit.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.nav02));
    				listEdit.setText("管理歌单");
    				listEdit.setTextColor(Color.BLACK);
    				if (list != null) {
    					adapter.setData(list, 0);
    					adapter.notifyDataSetChanged();
    				}
    			}
    		}else{
    			AppUtils.showToast(context, "请先新建歌单");
    		}
    		break;
    	}
    }
    
	@Override
	public void onDestroyView() {
		if (updateUiHandler != null) {
			// Pending messages are dropped and the field is nulled, so later senders skip posting
			// to a fragment whose views are destroyed.
			updateUiHandler.removeCallbacksAndMessages(null);
			updateUiHandler = null;
		}
		super.onDestroyView();
	}
	
	private PlayListManager.OnPlayListChangeListener playListChangeListener = new PlayListManager.OnPlayListChangeListener() {
		@Override
		public void change() {
			initData(false);
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// In edit mode row clicks are ignored, so taps there do not navigate.
			if (playlistType == 0) {//不可编辑状态下才跳转界面
				MyPlaylistDetailFragment fragment = new MyPlaylistDetailFragment();
				// Online entries pass only the album id and name, with type 1. Local entries pass
				// their songs queried by album id, with type 0.
				if(list.get(position).isOnline()){
					fragment.setType(1);
					fragment.setAlbumId(list.get(position).getAlbumId());
					fragment.setTitle(list.get(position).getAlbumName());
				}else{
					List<PlayModel> pmList = PlaylistSongTable.queryDBAll(context, list.get(position).getAlbumId());
					fragment.setData(pmList, list.get(position).getAlbumName(),list.get(position).getAlbumId());
					fragment.setType(0);
				}

				((HomeMainAcitivity) context).addFragment(fragment);
			}
		}
	};
    
    /**
     * The network callback posts its toasts here instead of showing them itself. msg.obj must be
     * non-null, since toString is called on it.
     */
    private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AppUtils.showToast(context, msg.obj.toString());
		}
	};

}
