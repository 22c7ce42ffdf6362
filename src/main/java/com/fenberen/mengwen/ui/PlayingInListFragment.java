/*
 * Shows the music play queue as a removable fragment. onCreateView inflates the panel, wires its
 * close handlers, registers a play-model change listener through initEvents and builds one
 * Ctrl_PlayingInListMusics row per queued song. Tapping a row plays that song, and the first tap
 * after a rebuild also saves the list in the background. Play-model changes come back as a message
 * to mHandler, which updates rows kept in vState by index. onDestroy unregisters the listener.
 */
package com.fenberen.mengwen.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.ui.groupitem.Ctrl_PlayingInListMusics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayingInListFragment extends Fragment implements
		android.view.View.OnClickListener, OnHttpPostListener {
	/**
	 * Message code sent by the change listener and handled by mHandler to run refresh.
	 */
	private static final int UPDATE_PLAYLIST = 13;
	private Activity context;
	private View mMenuView;
	private ImageView closelist_img;
	private ImageView freshlist_img;
	private LinearLayout playing_list;
	private LinearLayout playlist_menu_bg;
	private MusicPlayManager musicPlayManager;
	private List<PlayModel> newsongs;
	private Handler handler = new Handler();
	/**
	 * Set to true each time the rows are rebuilt and reset by the next row tap, so only that first
	 * tap saves the list.
	 */
	private boolean changList = false;
	private CallBackFreshPlayList mCallBackFreshPlayList;
	private MusicPlayManager.PlayModelChangeListener playModelChangeListener;
	private Handler mHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View mMenuView = inflater.inflate(R.layout.playinglist_popwindow_ll,
				container, false);
		closelist_img = (ImageView) mMenuView.findViewById(R.id.closelist_img);
		freshlist_img = (ImageView) mMenuView.findViewById(R.id.freshlist_img);
		playing_list = (LinearLayout) mMenuView.findViewById(R.id.playing_list);
		playlist_menu_bg = (LinearLayout) mMenuView
				.findViewById(R.id.playlist_menu_bg);

		closelist_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dissMissFragment();
			}
		});

		freshlist_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		playlist_menu_bg.setOnClickListener(this);

		// Rows call callBacks with their song when it is deleted; the song is removed from the
		// manager and every row is rebuilt from the updated play list.
		mCallBackFreshPlayList = new CallBackFreshPlayList() {
			@Override
			public void callBack(long m) {
			};

			@Override
			public void callBacks(PlayModel m) {
				MusicPlayManager.getInstance(context).removePlaySong(m);
				// 点击删除后刷新播放列表
				InitPlayingMusic(MusicPlayManager.getInstance(context)
						.getPlayList());
			}
		};

		// initEvents must run first because it assigns musicPlayManager, which the following null
		// check dereferences.
		initEvents();
		// 初始化播放列表
		if (musicPlayManager.getPlayList() != null) {
			InitPlayingMusic(musicPlayManager.getPlayList());
		}
		return mMenuView;
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {

	}

	@Override
	public void onException(int what, Exception e) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playlist_menu_bg:
			dissMissFragment();
			break;
		default:
			break;
		}
	}

	/**
	 * Maps a row index to its row view; InitPlayingMusic fills it and refresh reads it, and a
	 * rebuild overwrites entries under the same index keys.
	 */
	private HashMap<Integer, Ctrl_PlayingInListMusics> vState = new HashMap<Integer, Ctrl_PlayingInListMusics>();

	/**
	 * Passes the current play model to each stored row whose index is below the play list size, so
	 * each row updates its own state; it returns early when there is no manager, no current model
	 * or an empty list.
	 */
	private void refresh() {
		if (musicPlayManager == null || musicPlayManager.getPlayModel() == null) {
			return;
		}
		PlayModel playModel = musicPlayManager.getPlayModel();
		newsongs = musicPlayManager.getPlayList();

		if (newsongs == null || newsongs.size() == 0) {
			return;
		}
		for (int j = 0; j < newsongs.size(); j++) {
			if (vState.get(j) != null) {
				vState.get(j).fresh(playModel);
			}
		}
	}

	public interface CallBackFreshPlayList {
		public void callBack(long m);

		public void callBacks(PlayModel m);
	}

	/**
	 * Each row gets its song, its index and the playing model, plus the shared click listener, the
	 * whole list as its tag and the delete callback; for example, a list of three songs gives rows
	 * 0 to 2, stored under keys 0 to 2.
	 */
	private void InitPlayingMusic(List<PlayModel> newsongs) {
		PlayModel playing = null;
		changList = true;
		if (musicPlayManager.getPlayModel() != null) {
			playing = musicPlayManager.getPlayModel();
		}
		// The shown rows are cleared first, so an empty or null list leaves the list empty.
		playing_list.removeAllViews();
		if (newsongs == null || newsongs.size() == 0) {
			return;
		}

		for (int j = 0; j < newsongs.size(); j++) {
			Ctrl_PlayingInListMusics newMusicCtrl = new Ctrl_PlayingInListMusics(
					context);
			newMusicCtrl.SetData(newsongs.get(j), j, playing);
			newMusicCtrl.setOnClickListener(newsongPlay);
			newMusicCtrl.setTag(newsongs);
			newMusicCtrl.setIsPlayList(mCallBackFreshPlayList);
			playing_list.addView(newMusicCtrl);

			vState.put(j, newMusicCtrl);
		}

	}

	/**
	 * The row's m_currentindex selects its song from the list stored in the tag; play receives the
	 * value returned by clone, with isPlaying set.
	 */
	View.OnClickListener newsongPlay = new View.OnClickListener() {
		public void onClick(View v) {
			Ctrl_PlayingInListMusics ctrl = (Ctrl_PlayingInListMusics) v;
			if (ctrl == null) {
				return;
			}

			ArrayList<PlayModel> songList = (ArrayList<PlayModel>) v.getTag();
			if (songList == null || songList.size() <= 0) {
				return;
			}

			PlayModel model = songList.get(ctrl.m_currentindex).clone();
			model.isPlaying = true;
			MusicPlayManager.getInstance(getActivity()).play(model);

			if (changList) {
				changList = false;
				playAftSave(songList, ctrl.m_currentindex, model);
			}

		}
	};

	/**
	 * Posts to the main-thread handler, which then starts a worker thread; only the entry at
	 * position is marked playing, so position 1 of three songs gives false, true, false, and the
	 * entries are copied into a new list before saving.
	 */
	private void playAftSave(final ArrayList<PlayModel> songList, final int position,
			PlayModel model) {

		if (songList == null || songList.size() < 1) {
			return;
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				new Thread() {
					public void run() {
						for (int i = 0; i < songList.size(); i++) {
							songList.get(i).isPlaying = i == position;
						}

						ArrayList<PlayModel> list = new ArrayList<PlayModel>();
						list.addAll(songList);
						if (list.size() > 0) {
							MusicPlayManager.getInstance(getActivity())
									.saveToPlayModelList(list);
						}
					}
				}.start();
			}
		});

	}

	// 退出Fragment
	public void dissMissFragment() {
		// Hides the soft keyboard, then removes this fragment in a committed transaction.
		AppUtils.hideInputKeyboard(getActivity());
		getFragmentManager().beginTransaction().remove(this).commit();
	}

	private void initHandler() {
		// A Handler created without a Looper binds to the current thread, here the one running
		// onCreateView, so refresh runs on that thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case UPDATE_PLAYLIST:
					refresh();
					break;
				default:
					break;
				}

			}
		};
	}

	private void initEvents() {
		musicPlayManager = MusicPlayManager.getInstance(context);
		initHandler();
		playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {

			@Override
			public void playModelChange(PlayModel playModel) {
				mHandler.sendEmptyMessage(UPDATE_PLAYLIST);

			}
		};
		musicPlayManager.addPlayModelChangeListener(playModelChangeListener);
	}

	@Override
	public void onDestroy() {
		// Unregistering before the manager field is cleared stops the manager from calling back
		// into this destroyed fragment.
		if (playModelChangeListener != null) {
			musicPlayManager.removePlayModelChangeListener(playModelChangeListener);
		}
		musicPlayManager = null;
		playModelChangeListener = null;
		System.gc();
		super.onDestroy();
	}
}
