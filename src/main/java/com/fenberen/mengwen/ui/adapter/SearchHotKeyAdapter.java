package com.fenberen.mengwen.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telmerex.imusic.service.SettingManager;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;

import java.util.List;

/**
 * Live suggestions under the search box, one search_hotword_item per key.
 */
public class SearchHotKeyAdapter extends BaseAdapter {

	private Context context;
	private List<String> data;

	public SearchHotKeyAdapter(Context context, List<String> data) {
		this.context = context;
		this.data = data;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotKeyViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.search_hotword_item, null);
			viewHolder = new HotKeyViewHolder();
			viewHolder.textview_key_name = (VerticalHorTextView) convertView.findViewById(R.id.textview_key_name);
			viewHolder.textview_key_meng_name = (VerticalTextView) convertView.findViewById(R.id.textview_key_meng_name);
			viewHolder.textview_key_meng_name.setTypeface(ImusicApplication.fontFace);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HotKeyViewHolder) convertView.getTag();
		}

		String key = data.get(position);
		viewHolder.textview_key_name.setText(key);
		viewHolder.textview_key_meng_name.setText(key);
		if (SettingManager.getInstance().getLanguageKind(context).equals("chinese")) {
			viewHolder.textview_key_name.setVisibility(View.VISIBLE);
			viewHolder.textview_key_meng_name.setVisibility(View.GONE);
		} else {
			viewHolder.textview_key_name.setVisibility(View.GONE);
			viewHolder.textview_key_meng_name.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
