/*
 * Turns SearchSong search results into singer rows. Each row shows a round picture loaded by URL
 * through ImageCacheManager, or a default background when the URL is empty. The singer string is
 * parsed as HTML into two name views, and only one of them is visible, depending on the language
 * setting. Child views are cached in a holder stored in the row's tag.
 */
package com.fenberen.mengwen.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.telmerex.imusic.imagecache.ImageCacheManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.view.CricleNetworkImageView;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.model.SearchSong;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;

import java.util.List;

public class SearchSingerListAdapter extends BaseAdapter {

	Context context;
	List<SearchSong> data;
	LayoutInflater inflate;

	public SearchSingerListAdapter( Context context, List<SearchSong> list) {
		this.context = context;
		data = list;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// With no list, the item is null instead of an exception.
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SingerListHolder holder;

		// Inflates only when there is no recycled row to reuse; otherwise it takes the cached
		// holder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.search_singer_list_item, null);
			holder = new SingerListHolder();
			getHolder(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (SingerListHolder) convertView.getTag();
		}
	
		SearchSong info = data.get(position);

		// getSingerPic must not be null. An empty string falls back to the default background
		// instead of starting an image load.
		if (info.getSingerPic().length() > 0) {
			ImageCacheManager.getInstance().setImageUrl(holder.circleImageView,
					info.getSingerPic());
		} else {
			holder.circleImageView.setBackgroundResource(R.drawable.default_list_img_bg);
		}

		// Html.fromHtml renders any markup in the singer string as styled text instead of showing
		// the tags; both views get the same text.
		holder.textview_singer_name.setText(Html.fromHtml(info.getSinger()));
		holder.textview_singer_meng_name.setText(Html.fromHtml(info.getSinger()));

		
		// Only the exact value "chinese" shows the horizontal name; every other setting shows the
		// vertical name in the app font.
		if (SettingManager.getInstance().getLanguageKind(context)
				.equals("chinese")) {
			holder.textview_singer_name.setVisibility(View.VISIBLE);
			holder.textview_singer_meng_name.setVisibility(View.GONE);
		} else {
			holder.textview_singer_name.setVisibility(View.GONE);
			holder.textview_singer_meng_name.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	void getHolder(View view, SingerListHolder holder) {
		holder.layout_singer = (RelativeLayout) view.findViewById(R.id.layout_singer);
		
		holder.circleImageView = (CricleNetworkImageView) view.findViewById(R.id.circleImageView);
		holder.textview_singer_name = (VerticalHorTextView) view.findViewById(R.id.textview_singer_name);
		
		holder.textview_singer_meng_name = (VerticalTextView) view.findViewById(R.id.textview_singer_meng_name);
		// The font is applied once, when the holder is built, so recycled rows keep it.
		holder.textview_singer_meng_name.setTypeface(ImusicApplication.fontFace);
		
		holder.line_right = view.findViewById(R.id.line_right);
		holder.line_bottom = view.findViewById(R.id.line_bottom);

	}

	/**
	 * Child views of one row, looked up once in getHolder and reused on every later bind.
	 */
	class SingerListHolder {
		RelativeLayout layout_singer;
		
		CricleNetworkImageView circleImageView;
		VerticalHorTextView textview_singer_name;
		
		VerticalTextView textview_singer_meng_name;
		View line_bottom;
		View line_right;
	}

}
