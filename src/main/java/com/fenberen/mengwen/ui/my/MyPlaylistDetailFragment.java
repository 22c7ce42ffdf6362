package com.fenberen.mengwen.ui.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.util.JsonParser;
import com.fenberen.mengwen.util.ZXUserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌单详情：type 0 本地歌单（歌曲由setData传入），type 1 在线歌单（按albumId向服务器查询）
 */
public class MyPlaylistDetailFragment extends BaseFragment {
	private int type;
	private int albumId;
	private String title;
	private List<PlayModel> data = new ArrayList<PlayModel>();
	private LocalMusicAdapter adapter;

	public void setType(int type) {
		this.type = type;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setData(List<PlayModel> data, String name, int albumId) {
		this.data = data;
		this.title = name;
		this.albumId = albumId;
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titlebar) {
		titlebar.setTitle(title);
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_playlist_detail, null);
		ListView listView = (ListView) view.findViewById(R.id.playlist_detail_listview);
		adapter = new LocalMusicAdapter(getActivity(), 0);
		adapter.setData(data);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				for (PlayModel model : data) {
					model.isPlaying = false;
				}
				data.get(position).isPlaying = true;
				MusicPlayManager.getInstance(getActivity()).playAll(data, true);
				adapter.notifyDataSetChanged();
			}
		});
		if (type == 1) {
			initData();
		}
		return view;
	}

	private void initData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());
		params.put("albumId", albumId + "");
		params.put("channelId", Constants.CHANNELID);
		ImusicApplication.getInstance().getController().queryPlaylistDetail(params, new OnHttpPostListener() {

			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				List<PlayModel> list = new ArrayList<PlayModel>();
				try {
					if (JsonParser.isSuccessResult(content)) {
						JSONObject json = new JSONObject(content);
						if (!json.isNull("albumMusicInfoList")) {
							JSONArray array = json.getJSONArray("albumMusicInfoList");
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								PlayModel model = new PlayModel();
								model.contentId = item.getString("contentId");
								model.musicName = item.getString("musicName");
								model.songerName = item.getString("singerName");
								model.musicUrl = item.getString("fileUrl");
								model.musicType = 0;
								list.add(model);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dataHandler.obtainMessage(0, list).sendToTarget();
			}

			@Override
			public void onException(int what, Exception e) {
				dataHandler.obtainMessage(0, new ArrayList<PlayModel>()).sendToTarget();
			}
		});
	}

	private Handler dataHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			data = (List<PlayModel>) msg.obj;
			if (data.size() == 0) {
				AppUtils.showToast(getActivity(), "没有歌曲信息");
			}
			adapter.setData(data);
			adapter.notifyDataSetChanged();
		}
	};
}
