/*
 * Backs a list of playlists: each row shows cover, name, description or a zero-song label and a
 * cloud badge for online playlists, and setData switches every row between a play button (type 0)
 * and edit/delete buttons (any other type). Local playlists are played, renamed and deleted
 * straight through PlaylistTable and PlaylistSongTable. Online ones go through the application
 * controller's HTTP calls, whose callbacks close a progress dialog and post text to
 * messageHandler. That handler shows the text as a toast, and for what 1 it also refreshes the
 * list. Deletions also post the new playlist count to MyFragment.MyMainHander.
 */
package com.fenberen.mengwen.adapter;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.imagecache.ImageCacheManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.CricleNetworkImageView;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.model.PlaylistInfo;
import com.fenberen.mengwen.playlist.db.IMusicDataBase;
import com.fenberen.mengwen.playlist.db.PlaylistSongTable;
import com.fenberen.mengwen.playlist.db.PlaylistTable;
import com.fenberen.mengwen.ui.my.MyFragment;
import com.fenberen.mengwen.util.DialogManager;
import com.fenberen.mengwen.util.JsonParser;
import com.fenberen.mengwen.util.ZXUserUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayListAdapter2 extends BaseAdapter {
	/**
	 * Starts empty so getCount returns 0 before setData is called; setData replaces the reference,
	 * so later removals here change the caller's list too.
	 */
	private List<PlaylistInfo> data = new ArrayList<PlaylistInfo>();
	private int type = 0;// 0正常情况，1编辑情况

	/**
	 * Callers must call notifyDataSetChanged afterwards, since this only swaps the fields.
	 */
	public void setData(List<PlaylistInfo> res, int type) {
		this.data = res;
		this.type = type;
	}

	private Context context;

	public PlayListAdapter2(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift when a playlist is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag only
		// when no convertView is offered.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_playlist_item, null);
			viewHolder = new ViewHolder();
			initViews(convertView, viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final PlaylistInfo info = data.get(position);
		// Resets the placeholder and clears or reloads the image on every bind, so a recycled row
		// never keeps a previous playlist's cover.
		viewHolder.img.setBackgroundResource(R.drawable.mini_singer_default);
		if (info.getImage() != null) {
			ImageCacheManager.getInstance().setImageUrl(viewHolder.img, info.getImage());
		} else {
			viewHolder.img.setImageUrl(null, null);
		}
		viewHolder.title.setText(info.getAlbumName());
		if (info.getDescription() != null && !TextUtils.isEmpty(info.getDescription())) {
			viewHolder.subtitle.setText(info.getDescription());
		} else {
			viewHolder.subtitle.setText("0首歌曲");
		}
		if (info.isOnline()) {
			viewHolder.cloud_icon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.cloud_icon.setVisibility(View.GONE);
		}
		// Listeners are reattached on every bind because a recycled row may have held another
		// playlist, and the closures capture this row's info and position.
		if (type == 0) {// 正常情况
			viewHolder.edit_layout.setVisibility(View.GONE);
			viewHolder.play.setVisibility(View.VISIBLE);
			viewHolder.play.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Local playlists read their songs from the database by album id; online ones
					// are fetched asynchronously and played from the callback.
					if (!info.isOnline()) {// 本地查询歌曲
						List<PlayModel> pmlist = PlaylistSongTable.queryDBAll(context, info.getAlbumId());
						MusicPlayManager.getInstance(context).playRandom(pmlist);
					} else {// 请求服务器获取
						getPlaylistSongList(info.getAlbumId());
					}

				}
			});
		} else {// 编辑模式

			viewHolder.edit_layout.setVisibility(View.VISIBLE);
			viewHolder.play.setVisibility(View.GONE);
			viewHolder.playlist_edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					View view = LayoutInflater.from(context).inflate(R.layout.my_new_playlist, null);
					final EditText edit = (EditText) view.findViewById(R.id.playlist_input_txt);
					final TextView len = (TextView) view.findViewById(R.id.text_length);
					view.findViewById(R.id.create_local_playlist).setVisibility(View.GONE);
					// The counter shows the current length against 20 and is refreshed by the
					// watcher below on each edit.
					len.setText(info.getAlbumName().length() + "/20");
					edit.setText(info.getAlbumName());
					edit.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							len.setText(s.length() + "/20");
						}
					});
					DialogManager.showDialog(context, "修改歌单名称", view, "确定",
							new DialogManager.IClickListener() {
								@Override
								public boolean click(Dialog dlg, View view) {
									// Only the emptiness check trims; the saved name keeps any
									// surrounding spaces, e.g. "  Rock " is stored as typed.
									if (edit.getText().toString().trim().length() == 0) {
										AppUtils.showToast(context, "歌单名不能为空");
										return true;
									} else {
										// Online renames update the name only after the server
										// replies; local renames write the title column at once
										// and refresh the row immediately.
										if (info.isOnline()) {
											editPlaylistTitle(edit.getText().toString(), info);
										} else {
											ContentValues cv = new ContentValues();
											cv.put("title", edit.getText().toString());
											// The where clause matches the local row id to the
											// album id, e.g. album 7 gives "_id=7".
											PlaylistTable.update(
													new IMusicDataBase(context).getWritableDatabase(),
													cv, "_id=" + info.getAlbumId(), null);
											AppUtils.showToast(context, "歌单名称修改成功");
											info.setAlbumName(edit.getText().toString());
											notifyDataSetChanged();
											return true;
										}
										return true;
									}

								}
							}, "取消", null, null);
				}

			});
			viewHolder.playlist_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogManager.showAlertDialog(context, "提示", "确定需要删除选中的歌单？", "确定",
							new DialogManager.IClickListener() {
								@Override
								public boolean click(Dialog d, View view) {
									// The id returned by the progress dialog is stored in the
									// shared field so it can be closed at the end of this click
									// handler.
									dialogProcess = DialogManager.showProgressDialog(context, "请稍后...",
											null);
									if (info.isOnline()) {
										deletePlaylist(info, position);
									} else {
										int count = PlaylistTable
												.delete(new IMusicDataBase(context).getWritableDatabase(),
														"_id=" + info.getAlbumId(), null);
										// Songs are removed from PlaylistSongTable only when the
										// playlist row was actually deleted, so a failed delete
										// leaves the songs untouched.
										if (count > 0) {
											PlaylistSongTable.delete(
													new IMusicDataBase(context).getWritableDatabase(),
													"playlist_id=" + info.getAlbumId(),
													null);
											AppUtils.showToast(context, "删除成功");
											// Removal by the captured position relies on the list
											// not having changed since this row was bound.
											data.remove(position);
											if (MyFragment.MyMainHander != null) {
												// The two-argument obtainMessage boxes the remaining
												// count as the message object rather than arg1.
												MyFragment.MyMainHander
														.obtainMessage(42,
																data.size())
														.sendToTarget();// myfragment更新歌单数量
											}
											notifyDataSetChanged();
										}
									}
									DialogManager.closeDialog(dialogProcess);
									return true;
								}
							}, "取消", null);

				}
			});
		}

		return convertView;
	}

	/**
	 * Looks up each row view once so getView can reuse them through the holder; itemLayout is
	 * never assigned here.
	 */
	private void initViews(View convertView, ViewHolder viewHolder) {
		viewHolder.play = (ImageView) convertView.findViewById(R.id.playlist_all);
		viewHolder.playlist_edit = (ImageView) convertView.findViewById(R.id.playlist_edit);
		viewHolder.playlist_delete = (ImageView) convertView.findViewById(R.id.playlist_delete);
		viewHolder.cloud_icon = (ImageView) convertView.findViewById(R.id.cloud_icon);
		viewHolder.img = (CricleNetworkImageView) convertView.findViewById(R.id.playlist_item_img);
		viewHolder.title = (TextView) convertView.findViewById(R.id.playlist_item_title);
		viewHolder.subtitle = (TextView) convertView.findViewById(R.id.playlist_item_subtitle);
		viewHolder.edit_layout = convertView.findViewById(R.id.edit_layout);
	}

	class ViewHolder {
		ImageView play;
		View edit_layout;
		ImageView playlist_edit;
		ImageView playlist_delete;
		ImageView cloud_icon;
		LinearLayout itemLayout;
		CricleNetworkImageView img;
		TextView title;
		TextView subtitle;

	}

	/**
	 * Holds the id of the progress dialog opened by the delete confirmation; the request methods
	 * below use their own local ids instead.
	 */
	String dialogProcess;

	/**
	 * Requests the online playlist's songs with the last user's phone and the portal/channel
	 * constants, then plays them. If the result is not a success, the dialog closes and nothing is
	 * shown.
	 */
	private void getPlaylistSongList(int playlist_id) {
		final String dialogProcess = DialogManager.showProgressDialog(context, "数据加载...", null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());
		params.put("albumId", playlist_id + "");
		params.put("channelId", Constants.CHANNELID);
		ImusicApplication.getInstance().getController().queryPlaylistDetail(params, new OnHttpPostListener() {

			@Override
			public void onHttpRespondContent(int what, int failCode, String info) {
				DialogManager.closeDialog(dialogProcess);
				try {
					if (JsonParser.isSuccessResult(info)) {
						JSONObject json = new JSONObject(info);
						// A missing or null albumMusicInfoList shows the server's desc text
						// instead of playing.
						if (!json.isNull("albumMusicInfoList")) {
							JSONArray array = json.getJSONArray("albumMusicInfoList");
							if (array != null) {
								List<PlayModel> list = new ArrayList<PlayModel>();
								for (int i = 0; i < array.length(); i++) {
									PlayModel info2 = new PlayModel();
									// Each element is parsed again for each field; a missing key
									// throws JSONException, which aborts the whole list and shows
									// the failure toast.
									info2.contentId = new JSONObject(array.get(i).toString())
											.getString("contentId");// 歌曲id
									info2.musicName = new JSONObject(array.get(i).toString())
											.getString("musicName");// 歌名
									info2.songerName = new JSONObject(array.get(i).toString())
											.getString("singerName");// 歌手名
									info2.musicUrl = new JSONObject(array.get(i).toString())
											.getString("fileUrl");// 音乐路径
									// Tracks built from the server response all get music type 0.
									info2.musicType = 0;
									list.add(info2);
								}
								// An empty array shows a toast instead of calling playRandom with
								// no songs.
								if (list.size() == 0) {
									messageHandler.obtainMessage(0, "没有歌曲信息").sendToTarget();
									return;
								}
								MusicPlayManager.getInstance(context).playRandom(list);
							}
						} else {
							messageHandler.obtainMessage(0, json.getString("desc")).sendToTarget();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					messageHandler.obtainMessage(0, "获取歌曲失败").sendToTarget();
				}
			}

			@Override
			public void onException(int what, Exception e) {
				DialogManager.closeDialog(dialogProcess);
				messageHandler.obtainMessage(0, "获取歌曲失败").sendToTarget();

			}
		});
	}

	/**
	 * Deletes an online playlist on the server; the local list is changed only when the response
	 * counts as a success.
	 */
	private void deletePlaylist(final PlaylistInfo info, final int position) {
		final String dialogProcess = DialogManager.showProgressDialog(context, "数据加载...", null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());
		params.put("albumId", info.getAlbumId() + "");
		params.put("channelId", Constants.CHANNELID);
		ImusicApplication.getInstance().getController().deletePlaylist(params, new OnHttpPostListener() {

			@Override
			public void onHttpRespondContent(int what, int failCode, String info) {
				DialogManager.closeDialog(dialogProcess);
				try {
					if (JsonParser.isSuccessResult(info)) {
						JSONObject json = new JSONObject(info);
						// Message what 1 makes messageHandler call notifyDataSetChanged after the
						// toast, which is what makes the removed row disappear.
						messageHandler.obtainMessage(1, json.getString("desc")).sendToTarget();
						data.remove(position);
						if (MyFragment.MyMainHander != null) {
							MyFragment.MyMainHander
									.obtainMessage(42, data.size())
									.sendToTarget();// myfragment更新歌单数量
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					messageHandler.obtainMessage(0, "删除歌单失败").sendToTarget();
				}
			}

			@Override
			public void onException(int what, Exception e) {
				DialogManager.closeDialog(dialogProcess);
				messageHandler.obtainMessage(0, "删除歌单失败").sendToTarget();

			}
		});
	}

	/**
	 * Sends the new name URL-encoded in UTF-8 together with the album id; on success the cached
	 * PlaylistInfo takes the unencoded title.
	 */
	private void editPlaylistTitle(final String title, final PlaylistInfo info) {
		final String dialogProcess = DialogManager.showProgressDialog(context, "正在修改...", null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());

		try {
			// If encoding fails, albumName is never put into the request parameters.
			params.put("albumName", URLEncoder.encode(title, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		params.put("albumId", info.getAlbumId() + "");
		params.put("channelId", Constants.CHANNELID);
		ImusicApplication.getInstance().getController().createPlaylist(params, new OnHttpPostListener() {

			@Override
			public void onHttpRespondContent(int what, int failCode, String info2) {
				DialogManager.closeDialog(dialogProcess);
				try {
					if (JsonParser.isSuccessResult(info2)) {
						messageHandler.obtainMessage(0, "修改歌单名称成功").sendToTarget();
						info.setAlbumName(title);
						notifyDataSetChanged();

					} else {
						messageHandler.obtainMessage(0, "修改歌单名称失败").sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					DialogManager.closeDialog(dialogProcess);
					messageHandler.obtainMessage(0, "修改歌单名称失败").sendToTarget();

				}
			}

			@Override
			public void onException(int what, Exception e) {
				DialogManager.closeDialog(dialogProcess);
				messageHandler.obtainMessage(0, "修改歌单名称失败").sendToTarget();

			}
		});
	}

	/**
	 * A Handler built without a Looper binds to the thread that creates the adapter, so the toasts
	 * and refreshes run there even when HTTP callbacks arrive elsewhere.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message must carry a non-null obj, because its text is always shown as a
			// toast.
			AppUtils.showToast(context, msg.obj.toString());
			if (msg.what == 1) {
				notifyDataSetChanged();
			}
		}

	};
}
