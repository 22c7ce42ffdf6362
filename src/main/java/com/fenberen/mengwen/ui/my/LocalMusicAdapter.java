/*
 * Binds a list of PlayModel to rows of my_local_music_item and handles each row's "more" menu. The
 * type given to the constructor selects the behaviour. With type 1, rows show a local icon and
 * alphabetical section headers derived from charList. With type 2, both are hidden and the more
 * button opens PlayListMenuUtil's online menu. Other types use this class's own menu: play next,
 * add to playlist, ringtone and delete. The current song is highlighted by comparing each row with
 * MusicPlayManager's play model. Deletions go through MusicInfoManager or FavoriteUtil behind a
 * confirmation dialog, and removals are made in place on the list the caller passed in.
 */
package com.fenberen.mengwen.ui.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.model.PlaylistInfo;
import com.fenberen.mengwen.playlist.db.IMusicDataBase;
import com.fenberen.mengwen.playlist.db.PlaylistSongTable;
import com.fenberen.mengwen.playlist.db.PlaylistTable;
import com.fenberen.mengwen.util.DialogManager;
import com.fenberen.mengwen.util.FavoriteUtil;
import com.fenberen.mengwen.util.PlayListMenuUtil;
import com.fenberen.mengwen.util.PlayUtil;
import com.fenberen.mengwen.util.PlaylistUtil;
import com.fenberen.mengwen.util.RingAbilityUtil;
import com.fenberen.mengwen.view.GifView;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicAdapter extends BaseAdapter {

    private Context context;
    /**
     * setData stores the caller's list by reference without calling notifyDataSetChanged, so the
     * caller must notify; removals made here also change the caller's list.
     */
    private List<PlayModel> data = new ArrayList<PlayModel>();
    /**
     * Parallel to data: charList.get(i) is the sort string for data.get(i). It is needed whenever
     * type is 1, and each string must be non-empty.
     */
    private List<String> charList;
    /**
     * 1 means the local-music layout with section headers, 2 the online or favourite layout;
     * getView and the menus branch on it.
     */
    private int type = 0;

    public LocalMusicAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void setData(List<PlayModel> data) {
        this.data = data;
    }

    public void setData(List<PlayModel> data, List<String> charList) {
        this.data = data;
        this.charList = charList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows instead of throwing.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder viewHolder = null;
        PlayModel model = data.get(position);
        // Rows are inflated only when there is nothing to recycle; the ViewHolder stored in the
        // tag saves repeating findViewById on reuse.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.my_local_music_item, null);
            viewHolder = new ViewHolder();
            initViews(view, viewHolder);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();

        }

        // Uses PlayModel.equals against the manager's current model. Only the non-playing branch
        // hides the playing gif, and both branches reset the text colours so recycled rows don't
        // keep another row's highlight.
        if (model.equals(MusicPlayManager.getInstance(context).getPlayModel())) {
            viewHolder.song.setTextColor(context.getResources().getColor(R.color.ring_select_red));
            viewHolder.singer.setTextColor(context.getResources().getColor(R.color.ring_select_red));
        } else {
            viewHolder.music_playingicon.setVisibility(View.INVISIBLE);
            viewHolder.song.setTextColor(Color.parseColor("#333333"));
            viewHolder.singer.setTextColor(Color.parseColor("#6e6e6e"));
        }
        viewHolder.song.setText(model.musicName);
        viewHolder.singer.setText(model.songerName);

        // The HQ badge shows only when hasHQ is exactly the string "1"; null or any other value
        // hides it.
        if (model.hasHQ != null && model.hasHQ.equals("1")) {
            viewHolder.is_hq_img.setVisibility(View.VISIBLE);
        } else {
            viewHolder.is_hq_img.setVisibility(View.GONE);
        }

        // The row position is carried in the tag because one shared listener serves every row's
        // more button.
        viewHolder.moreIcon.setTag(position);
        viewHolder.moreIcon.setOnClickListener(OnClickListener);

        if (type == 1) {
            viewHolder.localIcon.setVisibility(View.VISIBLE);
            // 根据position获取分类的首字母的Char ascii值
            int section = getSectionForPosition(position);

            // 如果当前位置等于该分类首字母第一次出现的位置，才把分类显示出来
            if (position == getPositionForSection(section)) {
                // A header appears only on the first row of its letter. For example, with charList
                // ["Apple","Bob","Bea"], row 1 has section 66; the scan finds the first 'B' at 1,
                // so the header "B" shows. Row 2 also gets 66, but the scan returns 1, not 2, so
                // its header is hidden.
                viewHolder.catalog.setVisibility(View.VISIBLE);
                viewHolder.catalog.setText(charList.get(position).substring(0, 1).toUpperCase());
            } else {
                viewHolder.catalog.setVisibility(View.GONE);
            }

        } else if (type == 2) {
            viewHolder.localIcon.setVisibility(View.GONE);
            viewHolder.catalog.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the first character's code in its original case, and throws on an empty string.
        return charList.get(position).charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Linear scan, compared after upper-casing; -1 means no match and never equals a row
        // position, so no header is drawn.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = charList.get(i);
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    private View.OnClickListener OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            switch (v.getId()) {
                case R.id.local_more_icon:
                    if (obj != null) {
                        // Type 2 rows get the shared online-list menu built from the row's model;
                        // all other types use showMenu below.
                        if (type == 2) {
                            PlayListMenuUtil.showMenu((Activity) context, data.get((Integer) obj),
                                    PlayUtil.convertModelToSong(data.get((Integer) obj)),
                                    PlayListMenuUtil.getOnlineListMenuData(data.get((Integer) obj)));
                        } else {
                            showMenu((Integer) obj);
                        }
                    } else {
                        Log.e("LocalMusicAdapter", "showMenu OnClickListener v.getTag is ERROR!");
                    }
                    break;
            }
        }
    };

    /**
     * The context must be a BaseActivity, because both the menu and the playlist sub-menu are
     * shown through it; the item ids come from getMenuData.
     */
    private void showMenu(int pos) {
        final PlayModel model = data.get(pos);

        ((BaseActivity) context).showMenu(model.musicName, getMenuData(), new OnMenuItemClickListener() {

            @Override
            public void onItemClick(MenuDataItem item) {
                switch (item.id) {
                    case 1:
                        MusicPlayManager.getInstance(context).addToNextPlay(model);
                        AppUtils.showToast(context, "成功添加到下一首");
                        break;
                    case 2:
                        // The playlists are read once and captured by the sub-menu. Item id 0
                        // there means "new playlist", and id n ≥ 1 maps to playlistList.get(n -
                        // 1); for example, id 2 selects the second playlist.
                        final List<PlaylistInfo> playlistList = PlaylistTable.queryDBAll(context);

                        ((BaseActivity) context).showMenu(model.musicName, model.songerName, PlaylistUtil.getPlayListMenuData(playlistList),
                                new OnMenuItemClickListener() {
                                    @Override
                                    public void onItemClick(MenuDataItem item) {
                                        if (item.id != 0) {
                                            // Duplicates are detected by musicUrl within the
                                            // chosen playlist, and a duplicate stops the insert
                                            // with a toast.
                                            int exist = PlaylistSongTable.queryIsExistPlaylist(context, playlistList.get(item.id - 1).getAlbumId(), model.musicUrl);
                                            if (exist > 0) {
                                                Toast.makeText(context, model.musicName + "  已经在歌单中", Toast.LENGTH_SHORT).show();
                                                return;
                                            }

                                            long insert = PlaylistSongTable.insert(context, model.musicName, model.songerName, model.musicUrl, playlistList.get(item.id - 1).getAlbumId());

                                            // -1 is treated as a failed insert, in which case the
                                            // stored song count is left untouched.
                                            if (insert != -1) {
                                                AppUtils.showToast(context, "");
                                                // The playlist's SONGCOUNT column is recounted from
                                                // the song table and written back by _id, so it
                                                // stays equal to the real number of rows.
                                                int count = PlaylistSongTable.querySongCount(context, playlistList.get(item.id - 1).getAlbumId());
                                                IMusicDataBase mDataBase = new IMusicDataBase(context);
                                                SQLiteDatabase db = mDataBase.getWritableDatabase();
                                                ContentValues cv = new ContentValues();
                                                cv.put("SONGCOUNT", count);
                                                PlaylistTable.update(db, cv, "_id=?", new String[]{playlistList.get(item.id - 1).getAlbumId() + ""});
                                            }
                                        } else {

                                            // The new-playlist path takes a list, so the single
                                            // model is wrapped in one.
                                            final List<PlayModel> list = new ArrayList<PlayModel>();
                                            list.add(model);

                                            PlaylistUtil.newPlaylistAndAddLocalMusic(context, playlistList, list);
                                        }

                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });

                        break;
                    case 3:
                        showRingMenu(model);
                        break;
                    case 4:
                        final List<PlayModel> list = new ArrayList<PlayModel>();
                        list.add(model);

                        // The same delete item removes local music for type 1 and a favourite for
                        // type 2.
                        if (type == 1) {

                            onDelBtnClick(list);
                        } else if (type == 2) {
                            onDelFavClick(list);
                        }
                        break;

                }
            }

            @Override
            public void onCancel() {

            }

        });
    }

    /**
     * The ids here must match the cases in showMenu's switch: 1 play next, 2 add to playlist, 3
     * ringtone, 4 delete.
     */
    private List<MenuDataItem> getMenuData() {
        List<MenuDataItem> data = new ArrayList<MenuDataItem>();
        data.add(new MenuDataItem(R.drawable.menu_playnext, "", 1));// 下一首播放
        data.add(new MenuDataItem(R.drawable.menu_add_ic, "", 2));// 添加到歌单
        data.add(new MenuDataItem(R.drawable.menu_ordercring, "", 3));// 铃声
        data.add(new MenuDataItem(R.drawable.menu_delete, "", 4));// 删除
        return data;
    }

    /**
     * 铃声设置菜单
     *
     * @param model
     */
    private void showRingMenu(final PlayModel model) {
        ((BaseActivity) context).showMenu(model.musicName, getRingData(), new OnMenuItemClickListener() {
            @Override
            public void onItemClick(MenuDataItem item) {
                switch (item.id) {
                    case 1:// 设为闹钟
                        RingAbilityUtil.setDefaultAlarmRing(model, context);
                        break;
                    case 2:// 设为通知
                        RingAbilityUtil.setDefaultMsgRing(model, context);
                        break;
                    case 3:// 设为来电
                        RingAbilityUtil.setDefaultRing(model, context);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * The ids here must match the cases in showRingMenu: 1 alarm, 3 incoming call.
     */
    private List<MenuDataItem> getRingData() {
        List<MenuDataItem> data = new ArrayList<MenuDataItem>();
        data.add(new MenuDataItem(R.drawable.menu_alarm, "", 1));// 设为闹钟
        data.add(new MenuDataItem(R.drawable.menu_phone, "", 3));// 设为来电
        return data;
    }

    /**
     * Holds a row's looked-up child views so recycled rows can be rebound without searching the
     * view tree again.
     */
    class ViewHolder {
        TextView song;
        TextView singer;
        TextView catalog;
        LinearLayout musicLayout;
        View playingView;
        ImageView moreIcon;
        GifView music_playingicon;
        ImageView is_hq_img;
        ImageView localIcon;
    }

    void initViews(View view, ViewHolder viewHolder) {
        viewHolder.song = (TextView) view.findViewById(R.id.local_song);
        viewHolder.singer = (TextView) view.findViewById(R.id.local_singer);
        viewHolder.catalog = (TextView) view.findViewById(R.id.catalog);
        viewHolder.musicLayout = (LinearLayout) view.findViewById(R.id.local_music_layout);
        viewHolder.playingView = view.findViewById(R.id.local_playing_view);
        viewHolder.moreIcon = (ImageView) view.findViewById(R.id.local_more_icon);
        viewHolder.music_playingicon = (GifView) view.findViewById(R.id.music_playingicon);
        viewHolder.is_hq_img = (ImageView) view.findViewById(R.id.is_hq_img);
        viewHolder.localIcon = (ImageView) view.findViewById(R.id.local_icon);
    }

    private void onDelBtnClick(final List<PlayModel> selectedList) {
        View dialogView = View.inflate(context, R.layout.remove_musicinfo_dialog, null);
        final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.remove_musicinfo_dialog_checkbox);
        TextView dialogContent = (TextView) dialogView.findViewById(R.id.remove_musicinfo_dialog_content);
        dialogContent.setText("" + selectedList.size() + "");
        TextView checkBoxDesc = (TextView) dialogView.findViewById(R.id.remove_musicinfo_dialog_checkbox_desc);
        checkBoxDesc.setText("同时删除本地文件");

        // Deleting the file as well is only offered when PhoneUtil reports an SD card; otherwise
        // the box cannot be ticked.
        checkBox.setEnabled(PhoneUtil.isHaveSDCard());

        DialogManager.showDialog(context, "", dialogView, "", new DialogManager.IClickListener() {
            @Override
            public boolean click(Dialog dialog, View v) {
                // MusicInfoManager.remove takes a List<Object>, so the models are copied into one.
                List<Object> list = new ArrayList<Object>();
                list.addAll(selectedList);
                // Runs once MusicInfoManager reports the removal. It drops the models from data
                // and redraws; if the box was ticked, it also fetches the download list and
                // deletes each download record whose resID matches a removed model.
                Handler okHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        AppUtils.showToastOK(context, "歌曲删除成功");

                        data.removeAll(selectedList);
                        notifyDataSetChanged();
                        if (checkBox.isChecked()) {
                            DownloadManager.getInstance().getDownloadList(context, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    final List<DownloadInfo> lists = new ArrayList<DownloadInfo>((List<DownloadInfo>) msg.obj);
                                    for (int i = 0; i < lists.size(); i++) {
                                        for (PlayModel pm : selectedList) {
                                            // Records are matched by resID. The matched model is
                                            // removed from selectedList so it cannot match a
                                            // second record, and the break leaves the inner loop
                                            // right after that removal so the iteration does not
                                            // continue over the changed list.
                                            if (pm.resID == lists.get(i).resID) {
                                                DownloadManager.getInstance().delDownloadInfo(context, lists.get(i));
                                                selectedList.remove(pm);
                                                break;
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                };
                // The checkbox state tells MusicInfoManager whether the local file should go too.
                MusicInfoManager.remove(context, list, okHandler, checkBox.isChecked());
                return true;
            }
        }, "", null, null);
    }

    private void onDelFavClick(final List<PlayModel> selectedList) {
        View dialogView = View.inflate(context, R.layout.remove_musicinfo_dialog, null);
        final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.remove_musicinfo_dialog_checkbox);
        TextView dialogContent = (TextView) dialogView.findViewById(R.id.remove_musicinfo_dialog_content);
        dialogContent.setText("" + selectedList.size() + "");
        TextView checkBoxDesc = (TextView) dialogView.findViewById(R.id.remove_musicinfo_dialog_checkbox_desc);
        // Favourite removal has no file option, so the checkbox and its label are hidden.
        checkBoxDesc.setVisibility(View.GONE);
        checkBox.setVisibility(View.GONE);


        DialogManager.showDialog(context, "", dialogView, "", new DialogManager.IClickListener() {
            @Override
            public boolean click(Dialog dialog, View v) {
                // The returned string identifies the progress dialog so that either callback can
                // close it later.
                final String dialogProcess = DialogManager.showProgressDialog(context, "", null);
                // Only the first selected model is passed; the menu's delete path always builds a
                // one-element list.
                FavoriteUtil.deleteFavoriteSong((Activity) context, selectedList.get(0), new FavoriteUtil.ResultListener() {
                    @Override
                    public void onSuccess() {
                        if (dialogProcess != null) {
                            DialogManager.closeDialog(dialogProcess);
                        }

                        // The success toast is delivered as a message to a Handler created in this
                        // callback instead of being shown directly.
                        new Handler() {
                            public void handleMessage(Message msg) {
                                AppUtils.showToastOK(context, "歌曲删除成功");
                            }
                        }.sendEmptyMessage(0);

                    }

                    @Override
                    public void onFail(String text) {
                        if (dialogProcess != null) {
                            DialogManager.closeDialog(dialogProcess);
                        }

                        // Copied into a final local so the anonymous Handler can capture the
                        // failure text for its toast.
                        final String network = text;
                        new Handler() {
                            public void handleMessage(Message msg) {
                                AppUtils.showToastOK(context, network);
                            }
                        }.sendEmptyMessage(0);

                    }
                });

                return true;
            }
        }, "", null, null);
    }

}
