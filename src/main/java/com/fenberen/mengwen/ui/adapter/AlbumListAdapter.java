/*
 * Supplies SongForm rows to a list as album item views inflated from album_list_normal_item, with
 * each new view's child lookups kept in a holder stored in its tag so a recycled view skips them.
 * getView fills the holder's cover image and text views from the row's SongForm, and the
 * isShowSinger flag given at construction decides whether the singer name stays visible.
 * AlbumListHorizontalLayout calls getView with a null convertView, so each view it receives is
 * newly inflated.
 */
package com.fenberen.mengwen.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telmerex.imusic.imagecache.ImageCacheManager;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;
import com.fenberen.mengwen.ui.controls.XCRoundRectImageView;

import java.util.List;

public class AlbumListAdapter extends BaseAdapter {

    /**
     * Rows read by position; a null list counts as empty in getCount, but getItem and getView
     * still index into it.
     */
    private List<SongForm> data;
    private Context context;
    int currentIndex = -1;
    boolean isShowSinger = true;

    /**
     * Keeps the caller's list reference, so later changes to that list change what getCount and
     * getView report.
     */
    public AlbumListAdapter(Context cont, List<SongForm> data, boolean isShowSinger) {
        this.context = cont;
        this.data = data;
        this.isShowSinger = isShowSinger;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list's order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AlbumListHolder holder;
        // Inflation and the holder lookups run only when no recycled view is passed; otherwise the
        // holder is read back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.album_list_normal_item, null);
            holder = new AlbumListHolder();

            getAlbumListHolder(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (AlbumListHolder) convertView.getTag();
        }

        SongForm info = data.get(position);
        // A null or empty pic_url skips the image load and sets the default list background
        // instead.
        if (info.pic_url != null && !info.pic_url.equals("")) {
            ImageCacheManager.getInstance().setImageUrl( holder.imageview_album, info.pic_url);
        } else {
            holder.imageview_album.setBackgroundResource(R.drawable.default_list_img_bg);
        }
        // All four text views get songlistname; only their visibility differs.
        holder.textview_album_name.setText(info.songlistname);
        holder.textview_singer_name.setText(info.songlistname);
        holder.textview_album_meng_name.setText(info.songlistname);
        holder.textview_singer_meng_name.setText(info.songlistname);

        if (isShowSinger) {
            holder.textview_singer_name.setVisibility(View.VISIBLE);
            holder.textview_singer_meng_name.setVisibility(View.VISIBLE);
        } else {
            holder.textview_singer_name.setVisibility(View.GONE);
            holder.textview_singer_meng_name.setVisibility(View.GONE);
        }
        // These lines run after the branch above and decide the final state: album name visible,
        // singer name visible only when isShowSinger, and both meng text views gone whatever the
        // flag.
        holder.textview_album_name.setVisibility(View.VISIBLE);
        holder.textview_singer_name.setVisibility(isShowSinger ? View.VISIBLE : View.GONE);
        holder.textview_album_meng_name.setVisibility(View.GONE);
        holder.textview_singer_meng_name.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Fills the holder from the inflated item and sets ImusicApplication.fontFace on the two meng
     * text views; layout_image is not looked up here and stays null.
     */
    void getAlbumListHolder(View convertView, AlbumListHolder hol) {
        hol.imageview_album = (XCRoundRectImageView) convertView.findViewById(R.id.imageview_album);
        hol.layout_albumName = (RelativeLayout) convertView.findViewById(R.id.layout_albumName);
        hol.layout_singer = (RelativeLayout) convertView.findViewById(R.id.layout_singer);
        hol.layout_content = (LinearLayout) convertView.findViewById(R.id.layout_content);

        hol.textview_album_name = (VerticalHorTextView) convertView.findViewById(R.id.textview_album_name);
        hol.textview_singer_name = (VerticalHorTextView) convertView.findViewById(R.id.textview_singer_name);
        hol.textview_album_meng_name = (VerticalTextView) convertView.findViewById(R.id.textview_album_meng_name);
        hol.textview_singer_meng_name = (VerticalTextView) convertView.findViewById(R.id.textview_singer_meng_name);
        hol.textview_album_meng_name.setTypeface(ImusicApplication.fontFace);
        hol.textview_singer_meng_name.setTypeface(ImusicApplication.fontFace);

        hol.line_right = convertView.findViewById(R.id.line_right);
    }

    class AlbumListHolder {
        XCRoundRectImageView imageview_album;
        RelativeLayout layout_albumName;
        RelativeLayout layout_singer;
        LinearLayout layout_content;
        RelativeLayout layout_image;

        VerticalHorTextView textview_album_name;
        VerticalHorTextView textview_singer_name;
        VerticalTextView textview_album_meng_name;
        VerticalTextView textview_singer_meng_name;
        View line_right;
    }
}
