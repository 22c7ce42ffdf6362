/*
 * Lets the user name a new playlist and create it locally or online. The name is shown with a live
 * count out of 20 as it is typed. A click rejects a blank name, and also a name already in the
 * list given through setPlaylist. It then either inserts a row through PlaylistTable or hands
 * creation to PlaylistUtil. In both cases the fragment then removes itself from its BaseActivity.
 * A user without a bound phone number can only create local playlists.
 */
package com.fenberen.mengwen.ui.my;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.model.PlaylistInfo;
import com.fenberen.mengwen.playlist.db.PlaylistTable;
import com.fenberen.mengwen.util.PlaylistUtil;
import com.fenberen.mengwen.util.ZXUserUtil;

import java.util.List;

/**
 * 新建歌单：本地歌单写入数据库，已绑定手机号时可建在线歌单
 */
public class NewPlayListFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Existing playlists, used only to reject duplicate names and to pass a count for online
	 * creation; null when setPlaylist was never called, in which case both uses fall back.
	 */
	private List<PlaylistInfo> playlist;
	private EditText edit;
	private CheckBox createLocal;

	public void setPlaylist(List<PlaylistInfo> playlist) {
		this.playlist = playlist;
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titlebar) {
		titlebar.setTitle("新建歌单");
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_playlist, null);
		edit = (EditText) view.findViewById(R.id.playlist_input_txt);
		final TextView len = (TextView) view.findViewById(R.id.text_length);
		createLocal = (CheckBox) view.findViewById(R.id.create_local_playlist);
		// With no phone number on the last user, online creation is unavailable, so the local box
		// is forced checked and locked.
		if (TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone())) {
			createLocal.setChecked(true);
			createLocal.setEnabled(false);
		}
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only shows the length against 20, e.g. "5/20" after five characters; nothing
				// here stops longer input.
				len.setText(s.length() + "/20");
			}
		});
		view.findViewById(R.id.new_playlist_ok).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		String name = edit.getText().toString();
		// Whitespace-only names count as empty, but the untrimmed text is what gets compared and
		// stored below.
		if (name.trim().length() == 0) {
			AppUtils.showToast(getActivity(), "歌单名不能为空");
			return;
		}
		if (playlist != null) {
			for (PlaylistInfo pl : playlist) {
				// The match is exact, so "Rock" and "Rock " are treated as different names.
				if (name.equals(pl.getAlbumName())) {
					AppUtils.showToast(getActivity(), "已存在同名歌单");
					return;
				}
			}
		}
		if (createLocal.isChecked()) {
			// -1 from insert is taken as failure; then no refresh message and no toast are sent,
			// but the fragment still closes.
			if (PlaylistTable.insert(getActivity(), name, null, 0) != -1) {
				// Each static handler is checked for null first, so the refresh is skipped for a
				// screen whose handler is unset.
				if (MyPlayListFragment.updateUiHandler != null) {
					MyPlayListFragment.updateUiHandler.sendEmptyMessage(2);
				}
				if (MyFragment.MyMainHander != null) {
					MyFragment.MyMainHander.sendEmptyMessage(MyFragment.PLAYLIST_LOCAL_COUNT_INF);
				}
				AppUtils.showToast(getActivity(), "歌单创建成功");
			}
		} else {
			// The online call gets the number of existing playlists, or 0 when none were supplied.
			PlaylistUtil.createPlaylist(getActivity(), name, false, null, playlist != null ? playlist.size() : 0);
		}
		((BaseActivity) getActivity()).removeFragment(this);
	}
}
