/*
 * Adds songs to a playlist that is either picked from a list or given up front. The add_type
 * argument selects the mode: 11 means local songs from setLocalData, and any other value means
 * online songs from setOnlineData. The add_self_list argument names a playlist id to add to at
 * once, with no list shown. Otherwise the local playlists come from the database and the online
 * ones from the server. Both arrive through listHandler, which replaces playlists and refills the
 * adapter, so a clicked position maps back to an album id. Local adds skip songs whose path is
 * already in the playlist and then store a fresh song count. Online adds send a comma-joined id
 * list through PlaylistUtil.
 */
package com.fenberen.mengwen.ui.my;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.model.PlaylistInfo;
import com.fenberen.mengwen.playlist.db.IMusicDataBase;
import com.fenberen.mengwen.playlist.db.PlaylistSongTable;
import com.fenberen.mengwen.playlist.db.PlaylistTable;
import com.fenberen.mengwen.util.JsonParser;
import com.fenberen.mengwen.util.PlaylistUtil;
import com.fenberen.mengwen.util.ZXUserUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加到歌单：add_type 11 把本地歌曲加入本地歌单，12 把在线歌曲加入在线歌单；
 * add_self_list 指定歌单时直接加入
 */
public class PlayListAddFargment extends BaseFragment {
	/**
	 * Online songs to add; iterated without a null check whenever add_type is not 11, so it must
	 * be set in that mode.
	 */
	private List<ResBase> onlineData;
	/**
	 * Local songs to add; must be set whenever add_type is 11.
	 */
	private List<MusicInfo> localData;
	/**
	 * Kept in the same order as the adapter rows, so a click position indexes straight into it.
	 */
	private List<PlaylistInfo> playlists = new ArrayList<PlaylistInfo>();
	private ArrayAdapter<String> adapter;

	public void setOnlineData(List<ResBase> onlineData) {
		this.onlineData = onlineData;
	}

	public void setLocalData(List<MusicInfo> localData) {
		this.localData = localData;
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titlebar) {
		titlebar.setTitle("添加到歌单");
	}

	private boolean isLocal() {
		// Needs non-null arguments; a missing add_type reads as 0 and so counts as online.
		return getArguments().getInt("add_type") == 11;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_playlist_detail, null);
		ListView listView = (ListView) view.findViewById(R.id.playlist_detail_listview);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Relies on playlists and the adapter holding the same entries in the same order,
				// which handleMessage guarantees.
				add(playlists.get(position).getAlbumId());
			}
		});
		// -1 is the default meaning no preselected playlist; a given id is narrowed to int to
		// match add.
		long selfList = getArguments().getLong("add_self_list", -1);
		if (selfList != -1) {
			add((int) selfList);
		} else if (isLocal()) {
			// The local query runs here synchronously but still goes through the handler, so both
			// sources fill the list the same way.
			listHandler.obtainMessage(0, PlaylistTable.queryDBAll(getActivity())).sendToTarget();
		} else if (TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone())) {
			// No list is loaded in this case, so the screen stays empty.
			AppUtils.showToast(getActivity(), "绑定手机号后才可操作");
		} else {
			loadOnlinePlaylists();
		}
		return view;
	}

	private void loadOnlinePlaylists() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());
		params.put("channelId", Constants.CHANNELID);
		ImusicApplication.getInstance().getController().queryPlaylist(params, new OnHttpPostListener() {

			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				// Starts empty so a failed or unparsable reply still reaches the handler and shows
				// the no-playlist toast.
				List<PlaylistInfo> list = new ArrayList<PlaylistInfo>();
				try {
					if (JsonParser.isSuccessResult(content)) {
						JSONObject json = new JSONObject(content);
						if (!json.isNull("albumInfoList")) {
							JSONArray array = json.getJSONArray("albumInfoList");
							for (int i = 0; i < array.length(); i++) {
								PlaylistInfo info = new PlaylistInfo();
								info.setAlbumId(array.getJSONObject(i).getInt("albumId"));
								// Album names arrive URL-encoded as UTF-8; for example a "+"
								// decodes to a space.
								info.setAlbumName(URLDecoder.decode(array.getJSONObject(i).getString("albumName"), "UTF-8"));
								info.setOnline(true);
								list.add(info);
							}
						}
					}
				} catch (Exception e) {
					// Entries parsed before the exception stay in list and are still delivered
					// below.
					e.printStackTrace();
				}
				listHandler.obtainMessage(0, list).sendToTarget();
			}

			@Override
			public void onException(int what, Exception e) {
				// A network failure is shown the same way as having no playlists.
				listHandler.obtainMessage(0, new ArrayList<PlaylistInfo>()).sendToTarget();
			}
		});
	}

	private void add(int albumId) {
		if (isLocal()) {
			for (MusicInfo info : localData) {
				// A result of 0 means the path is not yet in this playlist, so adding the same
				// song twice inserts it once.
				if (PlaylistSongTable.queryIsExistPlaylist(getActivity(), albumId, info.path) == 0) {
					PlaylistSongTable.insert(getActivity(), info.musicName, info.artist, info.path, albumId);
				}
			}
			ContentValues cv = new ContentValues();
			// The count is recomputed from the stored rows rather than incremented, so skipped
			// duplicates do not inflate it.
			cv.put("SONGCOUNT", PlaylistSongTable.querySongCount(getActivity(), albumId));
			PlaylistTable.update(new IMusicDataBase(getActivity()).getWritableDatabase(), cv, "_id=?", new String[] { albumId + "" });
			AppUtils.showToast(getActivity(), "添加成功");
		} else {
			String ids = "";
			for (ResBase res : onlineData) {
				// Builds "id1,id2,id3" with no leading comma; an empty onlineData gives "".
				ids += (ids.length() == 0 ? "" : ",") + res.resId;
			}
			PlaylistUtil.addSongtoPlaylist(getActivity(), albumId + "", ids);
		}
	}

	/**
	 * Created with the fragment, so messages run on that thread's looper; msg.obj must be a
	 * List<PlaylistInfo>.
	 */
	private Handler listHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// The list is replaced, not merged, so each load fully redraws the rows.
			playlists = (List<PlaylistInfo>) msg.obj;
			if (playlists.size() == 0) {
				AppUtils.showToast(getActivity(), "没有歌单信息");
			}
			adapter.clear();
			for (PlaylistInfo info : playlists) {
				adapter.add(info.getAlbumName());
			}
		}
	};
}
