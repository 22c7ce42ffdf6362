/*
 * Shows the lyric page of the player screen, inflating its layout and handing the ScrollLyricView
 * to the hosting PlayerActivity. Button taps are routed to lyric search, the error dialog and a
 * lyric-timing offset panel, and every tap first needs a current PlayModel from MusicPlayManager.
 * A search opens a dialog prefilled with the playing song and singer, then sends a CmdGetLyric
 * request. A non-empty reply is stored in MusicPlayManager and the activity is asked to refresh
 * its lyrics. The context must be a PlayerActivity, since the constructor and several callbacks
 * cast it.
 */
package com.telmerex.imusic.controller.playerpage;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.PlayerPageBase;
import com.fenberen.mengwen.view.lrc.ScrollLyricView;
import com.fenberen.mengwen.util.DialogManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.skin.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.NetUnits;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetLyric;
import com.telmerex.net.imusic.element.Lyric;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.ui.player.PlayerActivity;

import java.util.List;

/**
 * 歌词设置页
 */
public class PlayerRightPageView extends FrameLayout implements PlayerPageBase, View.OnClickListener {
	private Context mContext;
	/**
	 * Step passed to PlayerActivity.setOffsetTime by the plus and minus buttons; reset passes 0
	 * instead.
	 */
	private final static int OFFSET_TIME = 500;
	private View lrcSearchBtn, errorBtn, lrcOffsetBtn, lrcOffsetReduce, lrcOffsetReset, lrcOffsetPlus, lrcOffsetPanel;
	private ScrollLyricView lyricView;
	public ScrollLyricView getLyricView() {
		return lyricView;
	}

	public PlayerRightPageView(Context context) {
		super(context);
		mContext = context;
		inflate(mContext, R.layout.player_page_right, this);
		// initViews must run before initEvents and before the lyric view is handed to the
		// activity, since both use the views it looks up.
		initViews();
		initEvents();
		((PlayerActivity) mContext).setRightPageScrollLyricView(lyricView);
	}

	/** 初始化UI相关 */
	private void initViews() {
		lrcSearchBtn = findViewById(R.id.player_lyricSearch_btn);
		errorBtn = findViewById(R.id.player_error_btn);
		lrcOffsetBtn = findViewById(R.id.player_lyricOffset_btn);
		lrcOffsetPanel = findViewById(R.id.player_lyricOffset_panel);
		lrcOffsetReduce = findViewById(R.id.lyric_offset_reduce);
		lrcOffsetReset = findViewById(R.id.lyric_offset_reset);
		lrcOffsetPlus = findViewById(R.id.lyric_offset_plus);

		lyricView = (ScrollLyricView) findViewById(R.id.player_page_right_lyricView);
		lyricView.setLineSpacing(5, 2.0f);
	}

	/** 初始化事件处理 */
	private void initEvents() {
		lrcSearchBtn.setOnClickListener(this);
		errorBtn.setOnClickListener(this);
		lrcOffsetBtn.setOnClickListener(this);
		lrcOffsetPlus.setOnClickListener(this);
		lrcOffsetReset.setOnClickListener(this);
		lrcOffsetReduce.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		PlayModel playModel = MusicPlayManager.getInstance(mContext).getPlayModel();
		// Every button, including the offset panel toggle, only shows this toast when nothing is
		// loaded.
		if (playModel == null) {
			AppUtils.showToast(mContext, "暂无歌曲，去在线音乐找找");
			return;
		}
		switch (v.getId()) {
		case R.id.player_lyricSearch_btn:
			searchLyric(mContext);
			break;
		case R.id.player_error_btn:
			AppUtils.showMusicErrorDialog(mContext);
			break;
		case R.id.player_lyricOffset_btn:
			toggleOffSetPanel();
			break;
		// Each press sends a fixed step, so repeated presses go to the activity one step at a
		// time; whether they accumulate is decided there.
		case R.id.lyric_offset_plus:
			((PlayerActivity) mContext).setOffsetTime(OFFSET_TIME, true);
			break;
		case R.id.lyric_offset_reset:
			((PlayerActivity) mContext).setOffsetTime(0, true);
			break;
		case R.id.lyric_offset_reduce:
			((PlayerActivity) mContext).setOffsetTime(-OFFSET_TIME, true);
			break;
		default:
			break;
		}
	}
	
	//隐藏和显示歌词控制面板
	private void toggleOffSetPanel(){
		// Any state other than INVISIBLE, including GONE, switches to INVISIBLE, so a panel that
		// starts GONE needs two taps to appear.
		if(lrcOffsetPanel.getVisibility()==View.INVISIBLE){
			lrcOffsetPanel.setVisibility(View.VISIBLE);
		}else{
			lrcOffsetPanel.setVisibility(View.INVISIBLE);
		}
	}
	
	public void searchLyric(Context context) {
		// Returns without opening a dialog when the network check fails.
		if (!NetUnits.checkNetworkState(context, 2)) {
			return;
		}
		// Empty defaults leave both fields blank when no song is loaded.
		String musicName = "";
		String singerName = "";
		PlayModel playModel = MusicPlayManager.getInstance(context).getPlayModel();
		if (playModel != null) {
			musicName = playModel.musicName;
			singerName = playModel.songerName;
		}
		View contentView = SkinManager.getInstance().layoutInflate(context, R.layout.search_lyric);
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
		contentView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
		final EditText edtMusicName = (EditText) contentView.findViewById(R.id.edtMusicName);
		edtMusicName.setBackgroundColor(context.getResources().getColor(R.color.dlg_edittext_bg));
		edtMusicName.setTextColor(context.getResources().getColor(R.color.dialogMsg));
		edtMusicName.setText(musicName);
		// Typed names are capped at 50 characters; the same cap applies to the singer field.
		edtMusicName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
		// Puts the cursor after the prefilled name so the user can append or delete from the end.
		if (!TextUtils.isEmpty(musicName))
			edtMusicName.setSelection(musicName.length());

		final EditText edtSingerName = (EditText) contentView.findViewById(R.id.edtSingerName);
		edtSingerName.setBackgroundColor(context.getResources().getColor(R.color.dlg_edittext_bg));
		edtSingerName.setTextColor(context.getResources().getColor(R.color.dialogMsg));
		edtSingerName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
		if (singerName != null && singerName.length() > 0) {
			edtSingerName.setText(singerName);
			edtSingerName.setSelection(singerName.length());
		}
		DialogManager.showDialog(context, "搜索歌词", contentView, "搜索", new DialogManager.IClickListener() {
			@Override
			public boolean click(Dialog dlg, View view) {
				String musicName = edtMusicName.getText().toString();
				String singerName = edtSingerName.getText().toString();
				// The song name is checked before the singer, so only one missing-field toast
				// shows per press.
				if (TextUtils.isEmpty(musicName)) {
					AppUtils.showToast(context, "请输入歌曲名");
				} else if (TextUtils.isEmpty(singerName)) {
					AppUtils.showToast(context, "请输入歌手名");
				} else {
					AppUtils.showToast(context, "歌词搜索中，请稍候...");
					CmdGetLyric cmdGetLyric = new CmdGetLyric();
					cmdGetLyric.request.song_name = musicName;
					cmdGetLyric.request.singer_name = singerName;
					// The result arrives in the QuietHandler callbacks below, which show toasts
					// through the handler's own context field rather than mContext.
					NetworkManager.getInstance().connector(mContext, cmdGetLyric, new QuietHandler(mContext) {
						@Override
						protected void networkEnd(Object cmdObj) {
							try {
								if (cmdObj instanceof CmdGetLyric) {
									CmdGetLyric getLyric = (CmdGetLyric) cmdObj;
									String lyric = getLyric.response.lyric;
									String msg = getLyric.response.resInfo;// 状态码信息
									// With no lyric text, the server's message is shown, or a
									// fallback when that is empty too.
									if (TextUtils.isEmpty(lyric)) {
										if (TextUtils.isEmpty(msg)) {
											msg = "手气不好，没有搜到，T_T";
										}
										AppUtils.showToast(this.context, msg);
									} else {
										// The lyric is stored in the manager first so that
										// updateLyric on the activity can read it from there.
										MusicPlayManager.getInstance(this.context).setLyricString(lyric);
										((PlayerActivity) this.context).updateLyric();
										if (TextUtils.isEmpty(msg)) {
											msg = "搜到歌词啦，^_^";
										}
										AppUtils.showToast(this.context, msg);
									}
								}
							} catch (Exception e) {
								// Any exception here, including a failed cast of the handler's
								// context to PlayerActivity, is only printed.
								e.printStackTrace();
							}
						}

						@Override
						protected void networkError(Object cmdObj, String resCode, String resInfo) {
							String msg = resInfo;
							// Code "3" always gets the generic failure text, whatever message came
							// with it.
							if (TextUtils.isEmpty(msg) || resCode.equals("3")) {
								msg = "歌词搜索失败";
							}
							AppUtils.showToast(this.context, msg);
						}
					});
				}
				// Reports whether both fields were filled, the same condition under which the
				// request was sent.
				return !TextUtils.isEmpty(musicName) && !TextUtils.isEmpty(singerName);
			}
		}, "取消", null, null);
	}

	@SuppressWarnings("unused")
	private void selectLyric(Context context, final List<Lyric> list) {
		// A null or empty result list shows a toast and opens no dialog.
		if (list == null || list.isEmpty()) {
			AppUtils.showToast(context, "未找到歌词");
			return;
		}
		ListView listView = new ListView(context);
		listView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
		listView.setAdapter(new ArrayAdapter<Lyric>(context, android.R.layout.simple_list_item_1, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Lyric item = getItem(position);
				View view = super.getView(position, convertView, parent);
				TextView text1 = (TextView) view.findViewById(android.R.id.text1);
				// Each row reads "song --- singer"; String.valueOf turns a null song into the text
				// "null".
				text1.setText(new StringBuilder(String.valueOf(item.song)).append(" --- ").append(item.singer).toString());
				text1.setTextColor(context.getResources().getColor(R.color.dialogMsg));
				return view;
			}
		});
		// The dialog has no buttons, and the returned id is kept so a row tap can close it.
		final String dlg = DialogManager.showDialog(context, "搜索歌词", listView, null, null, null, null, null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Lyric lyric = list.get(position);
				// Picking a row stores that entry's lyric text in the manager, then closes the
				// dialog.
				MusicPlayManager.getInstance(context).setLyricString(lyric.lyric);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
					}
				}, 1000);
				DialogManager.closeDialog(dlg);
			}
		});
	}
	
	@Override
	public void PlayModelChange(PlayModel playModel) {
		
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
		// Drops the view and context references so the page holds nothing after destruction.
		if (lyricView != null) {
			lyricView = null;
		}
		mContext = null;
	}

}
