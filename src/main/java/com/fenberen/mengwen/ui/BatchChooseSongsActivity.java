/*
 * Lets the user tick songs from a copy of Constants.mMySongList, then add them to a playlist,
 * download them or play them. onCreate copies the list, wires the three action buttons and the
 * select-all box, and then InitData builds one row control per song. Each row's check listener
 * keeps checkedList in step. The select-all box and the row listeners update each other, and the
 * isCanDoall flag stops the select-all listener from re-ticking every row when a row sets the box.
 * Each action shows a toast and stops when nothing is ticked.
 */
package com.fenberen.mengwen.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.ui.groupitem.BatchSongList_Ctrl;
import com.fenberen.mengwen.util.PlayUtil;
import com.fenberen.mengwen.util.PlaylistUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BatchChooseSongsActivity extends BaseActivity {
	private Activity m_context;
	private ArrayList<MySong> batchsongs;
	private LinearLayout lincontainer;
	/**
	 * Songs currently ticked, in the order they were ticked. Every button action reads this list.
	 */
	private ArrayList<MySong> checkedList = new ArrayList<MySong>();
	private String fromAct;
	private CheckBox rbcheck;
	private Button btndownload;
	private Button btnaddto;
	private Button btnplay;

	/**
	 * With an empty song list the container gets no rows.
	 */
	private void InitData() {
		if (batchsongs == null || batchsongs.size() == 0)
			return;

		for (final MySong songitem : batchsongs) {
			BatchSongList_Ctrl newMusicCtrl = new BatchSongList_Ctrl(m_context);
			newMusicCtrl.SetData(songitem.song_name, songitem.singer_name,
					String.valueOf(songitem.favorite_count));
			// The row keeps its song so the select-all handler can add it to checkedList or remove
			// it.
			newMusicCtrl.song = songitem;
			newMusicCtrl.SetCheckCliker(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
					if(isChecked){
						checkedList.add(songitem);
					}
					else {
						checkedList.remove(songitem);
					}
					// Unticking any row clears the select-all box. The flag is lowered around
					// setChecked so the box's listener does not change every other row in turn.
					if(!isChecked) {
						isCanDoall=false;
						rbcheck.setChecked(false);
						isCanDoall=true;
					}
					// When the selection reaches the full list size, for example 3 of 3, the
					// select-all box is ticked, again with the flag lowered so the rows are left
					// alone.
					if(checkedList.size()==batchsongs.size()){
						isCanDoall=false;
						rbcheck.setChecked(true);
						isCanDoall=true;
					}
				}
			});
			lincontainer.addView(newMusicCtrl);

		}
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("批量管理");
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.batchchoosesongs_act);
		m_context = this;
		batchsongs=new ArrayList<MySong>();
		// Rows are built from this copy, so later changes to the shared list do not alter them.
		batchsongs.addAll(Constants.mMySongList);
		lincontainer = (LinearLayout) findViewById(R.id.lincontainer);
		fromAct = getIntent().getStringExtra("fromAct");
		rbcheck = (CheckBox) findViewById(R.id.rbcheck);
		btndownload = (Button) findViewById(R.id.btndownload);
		btnaddto = (Button) findViewById(R.id.btnaddto);
		btnplay = (Button) findViewById(R.id.btnplay);
		btnaddto.setOnClickListener(clickLister);
		btndownload.setOnClickListener(clickLister);
		btnplay.setOnClickListener(clickLister);
		rbcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Acts only when isCanDoall is true; the row listeners lower it before they set
				// this box.
				if(isCanDoall){
					int count=lincontainer.getChildCount();
					if(count>0){
						for(int i=0;i<count;i++){
							BatchSongList_Ctrl ctr=(BatchSongList_Ctrl)lincontainer.getChildAt(i);
							ctr.SetCheck(isChecked);
							if(isChecked){
								if(!ctr.rbtncheck.isChecked()){
									checkedList.add(ctr.song);
								}
							}
							else {
								if(ctr.rbtncheck.isChecked()){
									checkedList.remove(ctr.song);
								}
							}
							
						}
					}
					
					
				}
			}
		});
		InitData();
	}

	View.OnClickListener clickLister = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnaddto:
				if(checkedList==null||checkedList.size()==0){
					AppUtils.showToast(m_context, "请先选择需要添加的歌曲");
					return;
				}
				// Each ticked song is converted to a PlayModel and passed to PlaylistUtil. Unlike
				// download and play, this action leaves the activity open.
				List<PlayModel> pmList = new ArrayList<PlayModel>();
				for (MySong song : checkedList) {
					pmList.add(PlayUtil.convertSongToPlayModel(song));
				}
				PlaylistUtil.getPlaylist(m_context, pmList);
				MobclickAgent.onEvent(m_context, "activity_list_batch_add", fromAct);
				break;
			case R.id.btndownload:
				if(checkedList==null||checkedList.size()==0){
					AppUtils.showToast(m_context, "请先选择需要下载的歌曲");
					return;
				}
				// Builds one DownloadInfo per ticked song from its ids and names and queues them
				// all in one downloadAll call. It then logs the event with the caller tag from the
				// intent and closes the screen.
				List<DownloadInfo> infos=new ArrayList<DownloadInfo>();
				if (checkedList != null && checkedList.size() > 0) {
					for (MySong song : checkedList) {
						DownloadInfo info=new DownloadInfo();
						info.resID=song.resId;
						info.parentId=song.parentId;
						info.resType=5;
						info.musicName=song.song_name;
						info.artist=song.singer_name;
						info.contentId=song.contentId;
						infos.add(info);
					}
					DownloadManager.getInstance().downloadAll(m_context, infos);
					MobclickAgent.onEvent(m_context, "activity_list_batch_download", fromAct);
					finish();
				} 
				break;
			case R.id.btnplay:
				if(checkedList==null||checkedList.size()==0){
					AppUtils.showToast(m_context, "请先选择需要播放的歌曲");
					return;
				}
				playAllMusic();
				MobclickAgent.onEvent(m_context, "activity_list_batch_later", fromAct);
				finish();
				break;
			}

		}
	};

	public void playAllMusic() {
		List<PlayModel> playModels = new ArrayList<PlayModel>();
		if (checkedList.size() != 0) {
			for (MySong ring : checkedList) {
				PlayModel playModel = new PlayModel();
				playModel.resID = ring.resId;
				playModel.parentId = ring.parentId;
				playModel.type = ring.resType;
				playModel.contentId = ring.contentId;
				playModel.musicName = ring.song_name;
				playModel.songerName = ring.singer_name;
				// Uses the first entry of m_qqlist as the stream URL, or an empty string when the
				// song has none.
				playModel.musicUrl = (ring.m_qqlist.size() > 0) ? ring.m_qqlist.get(0).url : "";
				playModel.musicType = 0;
				playModel.isPlaying = false;
				playModels.add(playModel);
			}
			if (playModels.size() == 0) {
				Toast.makeText(m_context, "没有可播放的歌曲!",
						500).show();
				return;
			}
			// 播放
			playModels.get(0).isPlaying = true;
			MusicPlayManager.getInstance(
					m_context).playAll(playModels,
					false);
		} else
			AppUtils.showToastWarn(m_context,
					"没有选择歌曲");
	}
	/**
	 * True except while a row listener is setting the select-all box itself.
	 */
	boolean isCanDoall=true;
}
