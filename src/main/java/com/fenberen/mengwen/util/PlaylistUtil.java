/*
 * Static helpers that create and fill the user's playlists, either on the server through the
 * application controller or in local SQLite tables. getPlaylist is the usual entry point: it
 * checks that the last user has a phone number, fetches the server playlists and shows a menu
 * built by getPlayListMenuData. Choosing the new-playlist entry leads to newPlaylistAndAddSong,
 * then createPlaylist, then addSongtoPlaylist. Choosing an existing playlist leads to
 * getPlaylistSongList, which drops ids already in that playlist before calling addSongtoPlaylist.
 * Results reach other screens only through the static handlers on MyPlayListFragment and
 * MyFragment, and reach the user through toasts and progress dialogs.
 */
package com.fenberen.mengwen.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.MenuDataItem;
import com.telmerex.imusic.controller.base.OnMenuItemClickListener;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.login.LoginActivity;
import com.fenberen.mengwen.model.PlaylistInfo;
import com.fenberen.mengwen.model.ZXUser;
import com.fenberen.mengwen.playlist.db.IMusicDataBase;
import com.fenberen.mengwen.playlist.db.PlaylistSongTable;
import com.fenberen.mengwen.playlist.db.PlaylistTable;
import com.fenberen.mengwen.ui.my.MyFragment;
import com.fenberen.mengwen.ui.my.MyPlayListFragment;
import com.fenberen.mengwen.view.CommonTextDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌单操作类
 * 
 */
public class PlaylistUtil {
    /**
     * Sends contentId, which may be a comma-separated list of ids, to the playlist given by
     * playlist_id through editPlaylistDetail, with favType fixed at "1". A success toast appears
     * only when JsonParser reports success. A non-success result shows nothing, and only a
     * JSONException or a transport exception shows the failure toast.
     */
    public static void addSongtoPlaylist(final Context context, final String playlist_id, String contentId) {
        // The no-argument Handler binds to the Looper of the calling thread, so the caller must be
        // on a Looper thread. Toasts then run there, whichever thread invokes the listener.
        final Handler h = new Handler() {
            public void handleMessage(Message msg) {
                AppUtils.showToast(context, msg.obj.toString());
            };
        };
        // The returned string is the key that DialogManager.closeDialog uses, so both callbacks
        // close the same progress dialog.
        final String dialogProcess = DialogManager.showProgressDialog(context, "数据加载...", null);
        Map<String, String> params = new HashMap<String, String>();
        params.put("portal", Constants.PORTAL);
        // Requires a last user. The menu path from getPlaylist only reaches this point after
        // checking that such a user with a phone exists.
        params.put("mobile", ZXUserUtil.getLastUser().getPhone());
        params.put("channelId", Constants.CHANNELID);
        params.put("contentId", contentId);
        params.put("albumId", playlist_id);
        params.put("favType", "1");
        ImusicApplication.getInstance().getController().editPlaylistDetail(params, new OnHttpPostListener() {

            @Override
            public void onHttpRespondContent(int taskId, int statusCode, String content) {
                if (dialogProcess != null) {
                    DialogManager.closeDialog(dialogProcess);
                }
                try {
                    // isSuccessResult can throw JSONException on content it cannot parse; that
                    // case falls to the failure toast below.
                    if (JsonParser.isSuccessResult(content)) {
                        h.obtainMessage(0, "添加到歌单成功").sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    h.obtainMessage(0, "添加到歌单失败").sendToTarget();
                }
            }

            @Override
            public void onException(int taskId, Exception exception) {
                if (dialogProcess != null) {
                    DialogManager.closeDialog(dialogProcess);
                }
                h.obtainMessage(0, "添加到歌单失败").sendToTarget();
            }
        });

    }

    /**
     * 新建歌单并添加歌
     * 
     * @param context
     * @param contentId
     *            要添加的歌的conentId
     * @param plList
     *            当前歌单列表
     */
    public static void newPlaylistAndAddSong(final Context context, final String contentId, final List<PlaylistInfo> plList) {
        // Shows a naming dialog for a new server playlist. The local-playlist option in the shared
        // layout is hidden, so this dialog only ever creates a server playlist.
        LayoutInflater inflate = LayoutInflater.from(context);
        View view = inflate.inflate(R.layout.my_new_playlist, null);
        final EditText edit = (EditText) view.findViewById(R.id.playlist_input_txt);
        final TextView len = (TextView) view.findViewById(R.id.text_length);
        view.findViewById(R.id.create_local_playlist).setVisibility(View.GONE);
        edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only displays the current length against 20; typing "abc" shows "3/20". Nothing
                // in this listener stops longer input.
                len.setText(s.length() + "/20");
            }
        });
        DialogManager.showDialog(context, "新建歌单", view, "确定", new DialogManager.IClickListener() {

            @Override
            public boolean click(Dialog dlg, View View) {
                // flag is never changed, so click returns true for an empty name and for a
                // successful create, and returns false only for a duplicate name.
                boolean flag = true;
                // Trimming means a name of only spaces counts as empty. The duplicate check below
                // compares the untrimmed text exactly, so "Mix " and "Mix" count as different
                // names.
                if (edit.getText().toString().trim().length() == 0) {
                    AppUtils.showToast(context, "歌单名不能为空");
                } else {
                    if (plList != null) {
                        for (PlaylistInfo pl : plList) {
                            if (edit.getText().toString().equals(pl.getAlbumName())) {
                                AppUtils.showToast(context, "已存在同名歌单");
                                return false;
                            }
                        }
                    }
                    // Passes the current playlist count, or 0 when no list was given, so
                    // createPlaylist can report the new total to MyFragment.
                    createPlaylist(context, edit.getText().toString(), true, contentId, plList != null ? plList.size() : 0);
                }
                return flag;
            }
        }, "取消", null, null);
    }

    /**
     * 新建歌单
     * 
     * @param context
     * @param playlistName
     *            歌单名称
     * @param addSong
     *            新歌单是否添加歌
     * @param contentId
     *            如果要添加歌，歌的id
     * @param i
     *            当前歌单数量
     */
    public static void createPlaylist(final Context context, String playlistName, final boolean addSong, final String contentId, final int i) {
        // Creates a server playlist named playlistName and, when addSong is true, adds contentId
        // to it. The new total sent to MyFragment is the size of the returned albumInfoList plus
        // i. For example, a returned list of one entry with i = 3 sends 4.
        final Handler h = new Handler() {
            public void handleMessage(Message msg) {
                AppUtils.showToast(context, msg.obj.toString());
            };
        };
        final String dialogProcess = DialogManager.showProgressDialog(context, "正在创建...", null);
        Map<String, String> params = new HashMap<String, String>();
        params.put("portal", Constants.PORTAL);
        params.put("mobile", ZXUserUtil.getLastUser().getPhone());
        try {
            // The name is URL-encoded as UTF-8, and names are decoded the same way when read back.
            // UTF-8 is a required Java charset, so the catch does not run in practice.
            params.put("albumName", URLEncoder.encode(playlistName, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        params.put("channelId", Constants.CHANNELID);
        ImusicApplication.getInstance().getController().createPlaylist(params, new OnHttpPostListener() {
            @Override
            public void onHttpRespondContent(int taskId, int statusCode, String content) {
                // Unlike the other callbacks, this one calls closeDialog without a null check.
                DialogManager.closeDialog(dialogProcess);
                try {
                    if (JsonParser.isSuccessResult(content)) {
                        h.obtainMessage(0, "歌单创建成功").sendToTarget();
                    } else {
                        // A non-success result returns silently: no toast and no UI refresh.
                        return;
                    }
                    JSONObject json = new JSONObject(content);
                    // getJSONArray throws when albumInfoList is missing. The catch below then
                    // shows the failure toast directly rather than through h.
                    JSONArray array = json.getJSONArray("albumInfoList");

                    if (array != null) {
                        List<PlaylistInfo> arrY = new ArrayList<PlaylistInfo>();

                        for (int j = 0; j < array.length(); j++) {
                            PlaylistInfo info = new PlaylistInfo();
                            // Each element is re-parsed from its string form into a fresh
                            // JSONObject before its fields are read.
                            JSONObject jsonObject = new JSONObject(array.get(j).toString());
                            info.setAlbumId(jsonObject.getInt("albumId"));
                            try {
                                // Names come back URL-encoded, matching the encoding used when
                                // creating them.
                                info.setAlbumName(URLDecoder.decode(jsonObject.getString("albumName"), "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // Unlike getPlaylist, a missing description or image here throws
                            // JSONException. That abandons the loop, so the UI refresh and count
                            // update below are skipped.
                            info.setDescription(jsonObject.getString("description"));
                            info.setImage(jsonObject.getString("image"));
                            if (addSong) {
                                // Only the first returned entry receives the song, so the new
                                // playlist is expected at index 0 of albumInfoList.
                                if (j == 0) {
                                    addSongtoPlaylist(context, jsonObject.getInt("albumId") + "", contentId);
                                }
                            }
                            arrY.add(info);
                        }
                        // Both handlers are static and null-checked, because either screen may not
                        // exist when the response arrives.
                        if (MyPlayListFragment.updateUiHandler != null) {
                            MyPlayListFragment.updateUiHandler.sendEmptyMessage(2);
                        }
                        if (MyFragment.MyMainHander != null) {
                            MyFragment.MyMainHander.obtainMessage(MyFragment.PLAYLIST_COUNT_INF, arrY.size() + i).sendToTarget();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToast(context, "创建歌单失败");
                }

            }

            @Override
            public void onException(int taskId, Exception exception) {
                if (dialogProcess != null) {
                    DialogManager.closeDialog(dialogProcess);
                }
                h.obtainMessage(0, "歌单创建失败").sendToTarget();
            }
        });
    }

    /**
     * 获取歌单列表
     * 
     * @param context
     * @param pmList
     *            要操作的歌曲列表
     */
    public static void getPlaylist(final Activity context, final List<PlayModel> pmList) {
        // Decides among three paths. A user with an account but no phone is asked to bind a phone
        // through GetMobileUtil. No user, or a user without an account, is sent to LoginActivity.
        // Only a user with a phone gets the playlist query and menu.
        final ZXUser zuser = ZXUserUtil.getLastUser();
        if (null == zuser || TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone())) {
            if (null != zuser && null != zuser.getAccount()) {
                DialogUtil.showDialog(context, "温馨提示", "绑定手机号后才可操作", "绑定手机号？", new CommonTextDialog.DialogCallBack() {
                    @Override
                    public void callBackOk() {
                        GetMobileUtil.getMobile(context);
                    }

                    @Override
                    public void callBackCancel() {

                    }
                });
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
        } else {
            // pmList must hold at least one item on this path, because the menu title reads
            // pmList.get(0) when there is a single song.
            final String dialogProcess = DialogManager.showProgressDialog(context, "数据加载...", null);
            Map<String, String> params = new HashMap<String, String>();
            params.put("portal", Constants.PORTAL);
            params.put("mobile", zuser.getPhone());
            params.put("channelId", Constants.CHANNELID);
            ImusicApplication.getInstance().getController().queryPlaylist(params, new OnHttpPostListener() {
                @Override
                public void onHttpRespondContent(int taskId, int statusCode, String content) {
                    if (dialogProcess != null) {
                        DialogManager.closeDialog(dialogProcess);
                    }
                    // Created inside the callback, so it binds to the Looper of the thread that
                    // delivers the response.
                    final Handler h = new Handler() {
                        public void handleMessage(Message msg) {
                            AppUtils.showToast(context, msg.obj.toString());
                        };
                    };
                    try {
                        // A non-success result returns without a toast, leaving no menu on screen.
                        if (!JsonParser.isSuccessResult(content)) {
                            return;
                        }

                        JSONObject json = new JSONObject(content);

                        // If albumInfoList is present, the menu lists each playlist plus a
                        // new-playlist entry. If it is absent or null, the menu offers only the
                        // new-playlist entry.
                        if (!json.isNull("albumInfoList")) {
                            JSONArray array = json.getJSONArray("albumInfoList");
                            if (array != null) {
                                final List<PlaylistInfo> arrY = new ArrayList<PlaylistInfo>();
                                for (int i = 0; i < array.length(); i++) {
                                    PlaylistInfo info = new PlaylistInfo();
                                    JSONObject jsonObject = new JSONObject(array.get(i).toString());
                                    info.setAlbumId(jsonObject.getInt("albumId"));
                                    try {
                                        info.setAlbumName(URLDecoder.decode(jsonObject.getString("albumName"), "UTF-8"));
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    // A playlist with no description is shown with the text "0首歌曲"
                                    // in place of one.
                                    if (jsonObject.isNull("description")) {
                                        info.setDescription("0首歌曲");
                                    } else {
                                        info.setDescription(jsonObject.getString("description"));
                                    }
                                    info.setImage(jsonObject.getString("image"));
                                    arrY.add(info);
                                }

                                String songname = "";
                                String albumname = "";
                                // More than one song gives a fixed batch title. Otherwise the menu
                                // shows the first song's name and singer.
                                if (pmList.size() > 1) {
                                    songname = "歌曲批量添加到歌单";
                                } else {
                                    songname = pmList.get(0).musicName;
                                    albumname = pmList.get(0).songerName;
                                }
                                ((BaseActivity) context).showMenu(songname, albumname, getPlayListMenuData(arrY), new OnMenuItemClickListener() {

                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onItemClick(MenuDataItem data) {
                                        System.out.println("-----------item.id----------" + data.id);
                                        String contentIds = "";
                                        // Every id is followed by a comma, so two songs give
                                        // "11,22,". The add-to-playlist path keeps the trailing
                                        // comma: getPlaylistSongList relies on it to remove "id,"
                                        // pairs before it strips the last comma.
                                        for(PlayModel pm: pmList){
                                            contentIds += pm.contentId+",";
                                        }
                                        // Menu ids follow getPlayListMenuData: 0 is the
                                        // new-playlist entry, and n maps to arrY index n - 1. For
                                        // example, id 2 selects arrY.get(1).
                                        if (data.id == 0) {// 新建歌单
                                            // Drops the trailing comma, so "11,22," becomes
                                            // "11,22" before it is sent on to createPlaylist.
                                            newPlaylistAndAddSong(context, contentIds.substring(0, contentIds.length() - 1), arrY);
                                        } else {// 添加到歌单
                                            PlaylistInfo pl = arrY.get(data.id - 1);
                                            
                                            getPlaylistSongList(context, pl.getAlbumId() + "", contentIds);
                                        }

                                    }
                                });
                                // The menu is already shown at this point, so an empty list still
                                // shows the menu with only the new-playlist entry, plus this
                                // toast.
                                if (arrY.size() == 0) {
                                    h.obtainMessage(0, "没有歌单信息").sendToTarget();
                                }
                            }
                        } else {
                            String songname = "";
                            String albumname = "";
                            if (pmList.size() > 1) {
                                songname = "歌曲批量添加到歌单";
                            } else {
                                songname = pmList.get(0).musicName;
                                albumname = pmList.get(0).songerName;
                            }

                            ((BaseActivity) context).showMenu(songname, albumname, getPlayListMenuData(null), new OnMenuItemClickListener() {

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onItemClick(MenuDataItem data) {
                                    String contentIds = "";
                                    for(PlayModel pm: pmList){
                                        contentIds += pm.contentId+",";
                                    }
                                    // Strips the trailing comma left by the loop whenever at least
                                    // one id was appended.
                                    if(!"".equals(contentIds)){
                                        contentIds=contentIds.substring(0, contentIds.length()-1);
                                    }
                                    // A null list means no duplicate-name check, and
                                    // createPlaylist starts the count at 0.
                                    newPlaylistAndAddSong(context, contentIds, null);

                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        h.obtainMessage(0, "获取歌单失败,请稍后再试").sendToTarget();
                    }
                }

                @Override
                public void onException(int taskId, Exception exception) {
                    // A transport failure here only closes the dialog; no toast and no menu
                    // appear.
                    if (dialogProcess != null) {
                        DialogManager.closeDialog(dialogProcess);
                    }
                }
            });
        }

    }

    /**
     * Removes the comma-separated contentIds from playlist_id. The caller's handler receives what
     * = 2 on success and what = 1 on failure, each with a message text. A non-success result
     * without an exception sends nothing.
     */
    public static void deletePlaylistSong(final Context context, final String playlist_id, String contentIds, final Handler h) {
        final String dialogProcess = DialogManager.showProgressDialog(context, "数据加载...", null);
        Map<String, String> params = new HashMap<String, String>();
        params.put("portal", Constants.PORTAL);
        params.put("mobile", ZXUserUtil.getLastUser().getPhone());
        params.put("channelId", Constants.CHANNELID);
        params.put("contentIdArray", contentIds);
        params.put("albumId", playlist_id);
        ImusicApplication.getInstance().getController().deletePlaylistongs(params, new OnHttpPostListener() {

            @Override
            public void onHttpRespondContent(int taskId, int statusCode, String content) {
                if (dialogProcess != null) {
                    DialogManager.closeDialog(dialogProcess);
                }
                try {
                    if (JsonParser.isSuccessResult(content)) {
                        h.obtainMessage(2, "歌曲删除成功").sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    h.obtainMessage(1, "歌曲删除失败").sendToTarget();
                }
            }

            @Override
            public void onException(int taskId, Exception exception) {
                if (dialogProcess != null) {
                    DialogManager.closeDialog(dialogProcess);
                }
                h.obtainMessage(1, "歌曲删除失败").sendToTarget();
            }
        });
    }

    /**
     * Builds the playlist menu entries. Playlists get ids 1 to n in list order, and the
     * new-playlist entry with id 0 is always appended last. For example, two playlists give ids 1,
     * 2, then 0, and a null list gives only the 0 entry.
     */
    public static List<MenuDataItem> getPlayListMenuData(List<PlaylistInfo> arrayList) {
        int id = 0;
        List<MenuDataItem> arrData = new ArrayList<MenuDataItem>();
        if (arrayList != null) {
            for (PlaylistInfo p : arrayList) {
                arrData.add(new MenuDataItem(R.drawable.mini_singer_default, p.getAlbumName(), ++id));
            }
        }
        arrData.add(new MenuDataItem(R.drawable.mini_singer_default, "新建歌单", 0));
        return arrData;
    }

    /**
     * Fetches the songs already in playlist_id and removes their ids from contentIds, which must
     * end with a comma, then adds whatever remains. For example, "11,22," against a playlist
     * holding 1 and 22 becomes "11," and then "11". The 1 does not match inside 11, because the
     * pattern needs a start or a comma before it and a comma after it.
     */
    static void getPlaylistSongList(final Context context, final String playlist_id, final String contentIds) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("portal", Constants.PORTAL);
        params.put("mobile", ZXUserUtil.getLastUser().getPhone());
        params.put("albumId", playlist_id);
        params.put("channelId", Constants.CHANNELID);
        ImusicApplication.getInstance().getController().queryPlaylistDetail(params, new OnHttpPostListener() {
            @Override
            public void onHttpRespondContent(int taskId, int statusCode, String content) {
                String newconIds = contentIds;
                try {
                    if (JsonParser.isSuccessResult(content)) {
                        JSONObject json = new JSONObject(content);
                        if (!json.isNull("albumMusicInfoList")) {
                            JSONArray array = json.getJSONArray("albumMusicInfoList");
                            if (array != null) {

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = new JSONObject(array.get(i).toString());
                                    String songId = jsonObject.getString("contentId");
                                    // indexOf is only a substring pre-check that can match part of
                                    // a longer id. The regex below decides whether a whole "id,"
                                    // token is removed.
                                    int index = newconIds.indexOf(songId);
                                    if (index >= 0) {
                                        // Pattern.quote keeps any regex characters in the id
                                        // literal.
                                        newconIds = newconIds.replaceAll("(?<=^|,)" + Pattern.quote(songId) + ",", "");
                                    }
                                }
                                // Removes the trailing comma. When albumMusicInfoList is absent or
                                // the result is not a success, this step is skipped and the ids go
                                // on with their trailing comma.
                                if(!"".equals(newconIds)){
                                    newconIds=newconIds.substring(0, newconIds.length()-1);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty string means every requested id is already in the playlist, so nothing
                // is sent.
                if (!newconIds.equals("")) {
                    addSongtoPlaylist(context, playlist_id, newconIds);
                } else {
                    AppUtils.showToast(context, "歌曲已在歌单");
                }
            }

            @Override
            public void onException(int taskId, Exception exception) {
                // On a transport failure the duplicate filter is skipped, and all ids, trailing
                // comma included, go to addSongtoPlaylist.
                addSongtoPlaylist(context, playlist_id, contentIds);
            }
        });
    }

    /**
     * Creates a playlist in the local database and inserts each song of pmList into it. The name
     * checks and layout match newPlaylistAndAddSong, but the dialog title is for a local playlist
     * and no server call is made.
     */
    public static void newPlaylistAndAddLocalMusic(final Context context, final List<PlaylistInfo> arrayList, final List<PlayModel> pmList) {
        LayoutInflater inflate = LayoutInflater.from(context);
        View view = inflate.inflate(R.layout.my_new_playlist, null);
        final EditText edit = (EditText) view.findViewById(R.id.playlist_input_txt);
        final TextView len = (TextView) view.findViewById(R.id.text_length);
        view.findViewById(R.id.create_local_playlist).setVisibility(View.GONE);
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
        DialogManager.showDialog(context, "新建本地歌单", view, "确定", new DialogManager.IClickListener() {

            @Override
            public boolean click(Dialog dlg, View View) {
                // An empty name shows a toast but still reaches the final return true.
                if (edit.getText().toString().trim().length() == 0) {
                    AppUtils.showToast(context, "歌单名不能为空");
                } else {
                    if (arrayList != null) {
                        for (PlaylistInfo pl : arrayList) {
                            if (edit.getText().toString().equals(pl.getAlbumName())) {
                                AppUtils.showToast(context, "已存在同名歌单");
                                return false;
                            }
                        }
                    }
                    // A result of -1 is treated as a failed insert, in which case no song is added
                    // and no screen is notified.
                    long plId = PlaylistTable.insert(context, edit.getText().toString(), null, 0);
                    if (plId != -1) {
                        // Both screens are notified before the songs are inserted, so they may
                        // refresh before the song rows exist.
                        if (MyPlayListFragment.updateUiHandler != null) {
                            MyPlayListFragment.updateUiHandler.sendEmptyMessage(2);
                        }
                        if (MyFragment.MyMainHander != null) {
                            MyFragment.MyMainHander.sendEmptyMessage(MyFragment.PLAYLIST_LOCAL_COUNT_INF);
                        }

                        for (PlayModel pm : pmList) {
                            // The row id is narrowed to int to match PlaylistSongTable's playlist
                            // key.
                            long id = PlaylistSongTable.insert(context, pm.musicName, pm.songerName, pm.musicUrl, (int)plId);
                            if (id != -1) {
                                // The count is read again after each successful insert, so the
                                // stored SONGCOUNT ends at the value read after the last one that
                                // succeeded.
                                int songCount = PlaylistSongTable.querySongCount(context, (int) plId);

                                // Each inserted song opens its own writable database handle for
                                // the count update and closes it afterwards.
                                IMusicDataBase idb = new IMusicDataBase(context);
                                SQLiteDatabase db = idb.getWritableDatabase();
                                ContentValues cv = new ContentValues();
                                cv.put("SONGCOUNT", songCount);
                                // The where clause is built from the numeric row id, and no
                                // selection arguments are passed.
                                PlaylistTable.update(db, cv, "_id=" + plId, null);
                                db.close();
                            }
                        }
                        // This toast appears once the playlist row exists, even if some song
                        // inserts returned -1.
                        AppUtils.showToast(context, "添加成功");
                    }
                }
                return true;
            }
        }, "取消", null, null);
    }
}
