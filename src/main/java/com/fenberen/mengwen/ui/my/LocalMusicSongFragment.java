package com.fenberen.mengwen.ui.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.mengwen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地歌曲：按拼音分组列出本地音乐，updateSong收到任何消息即重新加载
 */
public class LocalMusicSongFragment extends BaseFragment {
	public static Handler updateSong;
	private LocalMusicAdapter adapter;
	private List<PlayModel> data = new ArrayList<PlayModel>();

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titlebar) {
		titlebar.setTitle("本地音乐");
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_playlist_detail, null);
		ListView listView = (ListView) view.findViewById(R.id.playlist_detail_listview);
		adapter = new LocalMusicAdapter(getActivity(), 1);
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
		updateSong = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				MusicInfoManager.getAllMusicInfo(getActivity(), true, dataHandler);
			}
		};
		MusicInfoManager.getAllMusicInfo(getActivity(), false, dataHandler);
		return view;
	}

	private Handler dataHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			data = new ArrayList<PlayModel>();
			List<String> charList = new ArrayList<String>();
			for (MusicInfo info : (List<MusicInfo>) msg.obj) {
				PlayModel model = new PlayModel();
				model.musicName = info.musicName;
				model.songerName = info.artist;
				model.musicUrl = info.path;
				model.resID = info.resID;
				model.hasHQ = info.hasHQ;
				model.musicType = PlayModel.TYPE_LOCAL;
				data.add(model);
				charList.add(TextUtils.isEmpty(info.pinyin) ? "#" : info.pinyin.toUpperCase());
			}
			adapter.setData(data, charList);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onDestroyView() {
		updateSong = null;
		super.onDestroyView();
	}
}
