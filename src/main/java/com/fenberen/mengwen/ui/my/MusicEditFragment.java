/*
 * Shows an editable, checkable list of songs handed in through the intent, and lets the user play,
 * delete or add the checked songs to a playlist. The list and a mode value come from the launching
 * bundle, and the title and bottom buttons are set up from that mode. Checked rows are kept as
 * positions in selectIndexList, which is shared by the row clicks in MyAdapter, the select-all
 * header and the bottom buttons. getSelectedList turns those positions into songs at the moment a
 * button is pressed.
 */
package com.fenberen.mengwen.ui.my;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.MenuDataItem;
import com.telmerex.imusic.controller.base.OnMenuItemClickListener;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.model.PlaylistInfo;
import com.fenberen.mengwen.playlist.db.IMusicDataBase;
import com.fenberen.mengwen.playlist.db.PlaylistSongTable;
import com.fenberen.mengwen.playlist.db.PlaylistTable;
import com.fenberen.mengwen.util.DialogManager;
import com.fenberen.mengwen.util.FavoriteUtil;
import com.fenberen.mengwen.util.PlaylistUtil;

import java.util.ArrayList;
import java.util.List;

public class MusicEditFragment extends BaseActivity implements View.OnClickListener {
	private MyAdapter adapter;
	private Context context;
	private ListView listView;
	private View mView;
	private PopupWindow popupWindow;
	private List<PlayModel> data = new ArrayList<PlayModel>();
	/**
	 * Mode value read from the bundle: 2 is the favorites mode (other title, no add button, delete
	 * clears favorites), 1 leaves the delete button without an action, and any other value deletes
	 * through the confirm dialog.
	 */
	private int type = 0;
	private LinearLayout allSelectLayout;
	private ImageView allSelectIcon;
	/**
	 * Positions into data in the order they were checked, stored as boxed Integers so they can be
	 * removed by value.
	 */
	private List<Integer> selectIndexList =new ArrayList<Integer>();
	/**
	 * True while the header icon shows "all selected", either after the header toggle or after
	 * every row was checked one by one.
	 */
	private boolean isSelectAllIcon = false;
	
	@Override
	public boolean isShowTitleBar() {
		return true;
	}
	@Override
	public void initTitleBar(TitleBar titlebar) {
		// Reads type, so it only gives the right title once onCreate has read the bundle.
		if (type == 2) {
			titlebar.setTitle( "编辑收藏歌曲");
		}else {
			titlebar.setTitle("编辑歌曲");
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_music_edit);
		context = this;
		// The intent must carry a bundle under "Bundle" holding a serialized song list under
		// "Playlist" and an int under "Type"; a missing bundle makes the next line throw.
		Bundle b = getIntent().getBundleExtra("Bundle");
		data = (List<PlayModel>) b.getSerializable("Playlist");
		type = b.getInt("Type");
		// Called again here because type is only known after the bundle is read.
		initTitleBar(getTitleBar());
		initView();
		// The bottom bar is inflated separately and added into buttom_layout before its buttons
		// are wired.
		View localEdit = LayoutInflater.from(this).inflate(R.layout.edit_bottom, null);
		((LinearLayout) findViewById(R.id.buttom_layout)).addView(localEdit);
		initBottomBtn(localEdit);
	}
	
	private void initBottomBtn(View view){
		View bottomAdd = view.findViewById(R.id.bottom_add);
		TextView bottomDel = (TextView) view.findViewById(R.id.bottom_del);
		// Favorites mode has no add-to-playlist action and relabels delete as clearing favorites.
		if (type == 2) {
			bottomAdd.setVisibility(View.GONE);
			bottomDel.setText("清除收藏");
		}else {
			bottomAdd.setOnClickListener(this);
		}
		bottomDel.setOnClickListener(this);
		
		// The bottom_other slot is reused as the play button.
		TextView bottomPlay = (TextView) view.findViewById(R.id.bottom_other);
		bottomPlay.setText("播放");
		bottomPlay.setOnClickListener(this);
	}


	private void initView() {
		allSelectLayout = (LinearLayout)this.findViewById(R.id.local_edit_all_layout);
		allSelectIcon = (ImageView) this.findViewById(R.id.music_edit_all_icon);
		allSelectLayout.setOnClickListener(this);
		allSelectIcon.setOnClickListener(this);
		listView = (ListView) this.findViewById(R.id.local_edit_listview);
		adapter = new MyAdapter(context);
		listView.setAdapter(adapter);
	}

	/**
	 * Replaces the list and mode and redraws rows; a null list is ignored. The title, the bottom
	 * buttons and the current selection are left as they were.
	 */
	public void setData(List<PlayModel> list, int type) {
		if (list != null) {
			this.data = list;
			this.type = type;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.local_edit_all_layout:
		case R.id.music_edit_all_icon:{
			
			// Cleared first in both branches, so turning select-all on never duplicates positions
			// and turning it off leaves nothing checked.
			selectIndexList.clear();
			if (isSelectAllIcon) {
				isSelectAllIcon = false;
				allSelectIcon.setImageResource(R.drawable.radio_unchecked);
			}else {
				isSelectAllIcon = true;
				allSelectIcon.setImageResource(R.drawable.selected);
				// Adds every position, e.g. a list of 3 songs gives [0, 1, 2].
				for(Integer i = 0;i< this.data.size();i++){
					selectIndexList.add(i);
				}
			}
			adapter.notifyDataSetChanged();
			break;
		}
		case R.id.bottom_other:
			if (selectIndexList.size()<1) {
				AppUtils.showToastWarn(context, "请勾选要播放的歌曲");
				return;
			}
			// Plays the checked songs in the order they were checked.
			MusicPlayManager.getInstance(this).play(getSelectedList());
			break;
		case R.id.bottom_del:
			if ((selectIndexList == null || selectIndexList.size()<1)) {
				AppUtils.showToastWarn(context, "请勾选要删除的歌曲");
				return ;
			}
			final List<PlayModel> ltsts =getSelectedList();
			// type 1 is not deleted here; type 2 (favorites) clears the songs from the favorites
			if (type != 1 && type != 2) {
				onDelBtnClick(ltsts);
			} else if (type == 2) {
				// On success the activity closes; on failure the message is shown and the
				// selection stays.
				FavoriteUtil.batchDeleteFavoriteSong(this, ltsts, new FavoriteUtil.ResultListener() {
					@Override
					public void onSuccess() {
						AppUtils.showToastOK(context, "已清除收藏");
						finish();
					}

					@Override
					public void onFail(String msg) {
						AppUtils.showToast(context, msg);
					}
				});
			}
			break;
		case R.id.bottom_add:
			if(selectIndexList.size()<1){
				 AppUtils.showToastWarn(context,"无选中内容");
				return;
			}
			// Playlists are read before the menu opens; menu item id 0 means a new playlist, and
			// id n maps to playlistList.get(n - 1), e.g. id 3 is the third stored playlist.
			final List<PlaylistInfo> playlistList = PlaylistTable.queryDBAll(context);
			//弹窗显示菜单
			((BaseActivity)context).showMenu("歌曲批量添加到歌单", "", PlaylistUtil.getPlayListMenuData(playlistList), new OnMenuItemClickListener() {
				
				@Override
				public void onItemClick(MenuDataItem menuDataItem) {
					
					List<PlayModel> modelList = getSelectedList();
					if (menuDataItem.id == 0) {
						PlaylistUtil.newPlaylistAndAddLocalMusic(context, playlistList, modelList);
					}else{
						long insert = -1;
						for (PlayModel model : modelList) {
							// A song whose URL is already in the chosen playlist is skipped.
							int count = PlaylistSongTable.queryIsExistPlaylist(context, playlistList.get(menuDataItem.id-1).getAlbumId(), model.musicUrl);
							if (count > 0) {
								
							}else {
								// insert returns -1 when the row could not be written; the toast
								// then shows once per added song.
								insert = PlaylistSongTable.insert(context, model.musicName, model.songerName,
										model.musicUrl, playlistList.get(menuDataItem.id-1).getAlbumId());
								if(insert != -1){
									AppUtils.showToast(context, "添加成功");
									// After each added song the playlist's song count is read
									// again and written into its SONGCOUNT column, keeping the
									// stored count equal to the rows in the playlist.
									count = PlaylistSongTable.querySongCount(context, playlistList.get(menuDataItem.id-1).getAlbumId());
									IMusicDataBase dataBase = new IMusicDataBase(context);
									SQLiteDatabase sqlDB = dataBase.getWritableDatabase();
									ContentValues values = new ContentValues();
									values.put("SONGCOUNT", count);
									// The row to update is picked by _id equal to the playlist's
									// album id.
									PlaylistTable.update(sqlDB, values, "_id="+playlistList.get(menuDataItem.id-1).getAlbumId(), null);
									sqlDB.close();
								}
							}
						}
					}
				}
				
				@Override
				public void onCancel() {}
			});
			break;
		default:
			break;
		}		
	}

	/**
	 * Asks for confirmation before removing the given songs; the "also delete local file" box can
	 * only be ticked when PhoneUtil reports an SD card.
	 */
	private void onDelBtnClick(final List<PlayModel> models) {
		
		View content = View.inflate(context,
				R.layout.remove_musicinfo_dialog, null);
		final CheckBox cb = (CheckBox) content
				.findViewById(R.id.remove_musicinfo_dialog_checkbox);
		TextView remove_musicinfo_dialog_content = (TextView) content.findViewById(R.id.remove_musicinfo_dialog_content);
		remove_musicinfo_dialog_content.setText("已选中"+models.size()+"首歌曲，确定要删除？");
		TextView remove_musicinfo_dialog_checkbox_desc = (TextView) content
				.findViewById(R.id.remove_musicinfo_dialog_checkbox_desc);
		remove_musicinfo_dialog_checkbox_desc.setText("同时删除本地文件");
		cb.setEnabled(PhoneUtil.isHaveSDCard());

		DialogManager.showDialog(context, "提示"
				, content, "确定", new DialogManager.IClickListener() {

					@Override
					public boolean click(Dialog dialog, View v) {
						// MusicInfoManager.remove takes a list of Object, so the songs are copied
						// into one.
						List<Object> list = new ArrayList<Object>();
						list.addAll(models);
						// Runs once the removal is done: confirms, tells LocalMusicSongFragment to
						// reload through its static handler when it exists, optionally clears
						// download records, then closes.
						Handler okHandler = new Handler(){
							@Override
							public void handleMessage(Message msg) {
								AppUtils.showToastOK(context, "歌曲删除成功");
								if (LocalMusicSongFragment.updateSong != null) {
									LocalMusicSongFragment.updateSong.sendEmptyMessage(0);
								}
								//删除缓存下载列表的歌曲
								if(cb.isChecked()){
									// The download list arrives later through this handler's
									// msg.obj, and is copied before it is walked.
									DownloadManager.getInstance().getDownloadList(context, new Handler(){
										@Override
										public void handleMessage(Message msg) {
											List<DownloadInfo> lists = (List<DownloadInfo>) msg.obj;
											List<DownloadInfo> list = new ArrayList<DownloadInfo>();
											list.addAll(lists);
											for (int i = 0;i<list.size();i++) {
												for (PlayModel pm : models) {
													System.out.println("======pm.id= "+ pm.resID +"===========list.get(i)="+i+"=="+list.get(i).resID);
													// Download records are matched to the deleted songs
													// by resID.
													if (pm.resID == list.get(i).resID) {
														DownloadManager.getInstance().delDownloadInfo(context, list.get(i));
														// The break leaves the for-each over models right
														// after the removal, so each download record matches
														// at most one song and the loop never steps on after
														// models changed.
														models.remove(pm);
														break;
													}
												}
											}
										}
									});
								}
								// Closes without waiting for the download records to be cleared.
								finish();
							}
						};
						
						MusicInfoManager.remove(context, list, okHandler, cb.isChecked());
						return true;
					}
				}, "取消", null, null);
		
	}
	
	/**
	 * Resets only the header icon and flag; the row selection is left alone.
	 */
	private void refreshButton(){
		allSelectIcon.setImageResource(R.drawable.radio_unchecked);
		isSelectAllIcon = false;
	}
	
	/**
	 * Maps checked positions to songs in checked order, e.g. selectIndexList [2, 0] gives data[2]
	 * then data[0].
	 */
	private List<PlayModel> getSelectedList(){
		List<PlayModel> list = new ArrayList<PlayModel>();
		for (Integer index : selectIndexList) {
			list.add(this.data.get(index));
		}
		return list;
	}

	/**
	 * Reads the outer data field on every call, so setData followed by notifyDataSetChanged shows
	 * the new list.
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;
		public MyAdapter(Context context) {
			this.context = context;
		}
		@Override
		public int getCount() {
			return MusicEditFragment.this.data == null ? 0 : MusicEditFragment.this.data.size();
		}

		@Override
		public Object getItem(int position) {
			return MusicEditFragment.this.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final PlayModel model = MusicEditFragment.this.data.get(position);
			ViewHolder viewHolder = null;
			
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.music_edit_item, null);
				viewHolder = new ViewHolder();
				initViews(convertView, viewHolder);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.editSong.setText(model.musicName);
			viewHolder.editSinger.setText(model.songerName);
			// The icon is set again by the check below, which decides what the row shows;
			// select-all already fills selectIndexList with every position.
			if (isSelectAllIcon) {
				viewHolder.editIcon.setImageResource(R.drawable.selected);
			}else {
				viewHolder.editIcon.setImageResource(R.drawable.radio_unchecked);
			}
			if (selectIndexList.contains(position)) {
				viewHolder.editIcon.setImageResource(R.drawable.selected);
			}else{
				viewHolder.editIcon.setImageResource(R.drawable.radio_unchecked);
			}
		
			final ViewHolder holder = viewHolder;
			// Rebound on each call, so a recycled row acts on the position it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCheckBoxClick(position,holder.editIcon);
				}
			});
			return convertView;
		}
		
		/**
		 * position is an Integer so that selectIndexList.remove removes that value, not the
		 * element at that index: with [5, 2], removing 2 leaves [5].
		 */
		protected void onCheckBoxClick(Integer position,ImageView editIcon) {
			
			if (selectIndexList.contains(position)) {
				editIcon.setImageResource(R.drawable.radio_unchecked);
				selectIndexList.remove(position);
			}else {
				editIcon.setImageResource(R.drawable.selected);
				selectIndexList.add(position);
			}
			// The header shows "all selected" only when every position is checked; otherwise it is
			// reset.
			if(selectIndexList.size() == MusicEditFragment.this.data.size()){
				isSelectAllIcon = true;
				allSelectIcon.setImageResource(R.drawable.selected);
			}else{
				refreshButton();
			}
		}


		private void initViews(View view,ViewHolder viewHolder) {
			viewHolder.editIcon = (ImageView) view.findViewById(R.id.music_edit_icon);
			viewHolder.editLayout = (LinearLayout) view.findViewById(R.id.music_edit_layout);
			viewHolder.editSong = (TextView) view.findViewById(R.id.music_edit_song);
			// Clears any drawables the layout puts around the song title.
			viewHolder.editSong.setCompoundDrawables(null, null, null, null);
			viewHolder.editSinger = (TextView)view.findViewById(R.id.music_edit_singer);
		}
		class ViewHolder {
			ImageView editIcon;
			LinearLayout editLayout;
			TextView editSong;
			TextView editSinger;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
