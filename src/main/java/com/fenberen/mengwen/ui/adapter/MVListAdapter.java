/*
 * Backs a list of MVInfo entries with items inflated from mvlist_normal_item, each showing the
 * singer picture and a song name cut to eight characters. setData must be called before the list
 * asks for views, since getView uses the context and list it stores. Tapping an item whose file
 * URL is non-null calls PlayMv, which pauses music playback and starts VideoPlayerActivity with
 * the MV's name, singer and three URLs chosen by file type; the tap then sets the analytics column
 * name and sends an event.
 */
package com.fenberen.mengwen.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.telmerex.imusic.imagecache.ImageCacheManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.model.MVFileModel;
import com.fenberen.mengwen.model.MVInfo;
import com.fenberen.mengwen.mv.VideoPlayerActivity;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MVListAdapter extends BaseAdapter {
    LayoutInflater inflate;
    List<MVInfo> mvList;
    Context context;

    boolean isSearchData;

    /**
     * Only stores references; getCount and getView read the list live on each call.
     */
    public void setData(Context cont, List<MVInfo> mvList, boolean isSearchData) {
        this.context = cont;
        this.mvList = mvList;
        this.isSearchData = isSearchData;
    }

    @Override
    public int getCount() {
        return mvList == null ? 0 : mvList.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list gives a null item, while getView still expects a list.
        return mvList == null ? null : mvList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mvlist_normal_item, null);
            holder = new Holder();

            getHolder(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final MVInfo info = mvList.get(position);
        // The picture loads only for a non-empty URL containing "http:"; an "https:" URL does not
        // contain that text and takes the else branch.
        if (info.getSinger_picture() != null && !info.getSinger_picture().equals("") && info.getSinger_picture().contains("http:")) {
            ImageCacheManager.getInstance().setImageUrl(context, holder.imageview_mv_pic, info.getSinger_picture());
        } else {
            holder.imageview_mv_pic.setImageUrl(null, null);
        }
        // Names over eight characters show their first eight plus "...", so a 10-character name
        // shows 8 characters and the dots; getSongName must not return null here.
        if (info.getSongName().length() > 8) {
            holder.textview_mv_song_name.setText(info.getSongName().substring(0, 8) + "...");
        } else {
            holder.textview_mv_song_name.setText(info.getSongName());
        }

        // A new listener is set on each getView call, so a recycled row's listener captures the
        // info for its current position.
        holder.layout_mv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any exception from playback or analytics is printed rather than thrown out of
                // the click handler.
                try {
                    if (info.getFileUrl() != null) {
                        PlayMv(info);
                        // Set after PlayMv returns; the event value sent is the singer name held
                        // in tttSongName.
                        Constants.um_column_name = "MV";
                        String tttSongName = info.getSingerName();
                        MobclickAgent.onEvent(context, "page_mv_re", tttSongName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return convertView;
    }

    void getHolder(View convertView, Holder hol) {
        hol.layout_mv = (RelativeLayout) convertView.findViewById(R.id.layout_mv);
        hol.imageview_mv_pic = (NetworkImageView) convertView.findViewById(R.id.imageview_mv_pic);
        hol.textview_mv_song_name = (VerticalHorTextView) convertView.findViewById(R.id.textview_mv_song_name);
    }

    /**
     * Pauses music playback and opens the video player with the MV's file URLs,
     * falling back to the first file for any missing type.
     */
    void PlayMv(MVInfo mv) {
        // A null or empty fileList, or a null first entry, shows the toast instead of starting
        // playback; file 0 is the fallback for any missing type.
        if (mv.fileList != null && mv.fileList.size() > 0) {
            MVFileModel urllist = mv.fileList.get(0);
            if (urllist != null) {
                MusicPlayManager.getInstance(context).pause();
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("mvName", mv.getSongName());
                bundle.putString("mvSinger", mv.getSingerName());

                String mvPath_h = "";
                String mvPath_s = "";
                String mvPath_n = "";
                MVFileModel u;
                // Every entry and its type must be non-null here; a repeated type keeps the last
                // entry's URL, and types other than "4", "5" and "6" are ignored.
                for (int i = 0; i < mv.fileList.size(); i++) {
                    u = mv.fileList.get(i);
                    if (u.type.equals("4")) {
                        mvPath_n = u.fileUrl;
                    }
                    if (u.type.equals("5")) {
                        mvPath_h = u.fileUrl;
                    }
                    if (u.type.equals("6")) {
                        mvPath_s = u.fileUrl;
                    }
                }

                // E.g. files of types "5" and "7": mvPath_h gets the type-5 URL, while mvPath_n
                // and mvPath_s both fall back to file 0's URL, here the type-5 one.
                if (mvPath_n.equals("")) {
                    mvPath_n = urllist.fileUrl;
                }
                if (mvPath_s.equals("")) {
                    mvPath_s = urllist.fileUrl;
                }
                if (mvPath_h.equals("")) {
                    mvPath_h = urllist.fileUrl;
                }
                // mvPath and mvPath_n carry the same URL.
                bundle.putString("mvPath", mvPath_n);
                bundle.putString("mvPath_h", mvPath_h);
                bundle.putString("mvPath_s", mvPath_s);
                bundle.putString("mvPath_n", mvPath_n);

                intent.putExtras(bundle);
                context.startActivity(intent);
            } else {
                AppUtils.showToast(context, "无法播放该资源！");
            }
        } else {
            AppUtils.showToast(context, "无法播放该资源！");
        }

    }

    class Holder {
        RelativeLayout layout_mv;
        NetworkImageView imageview_mv_pic;
        VerticalHorTextView textview_mv_song_name;
    }
}
