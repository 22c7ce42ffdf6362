/*
 * Backs a list of past search keywords. Each row shows one keyword in one of two text views,
 * chosen by the language setting, and shows a delete icon only when delete mode is on. Tapping the
 * icon removes the keyword from the in-memory list. It then rewrites the comma-separated "keyword"
 * entry in the supplied SharedPreferences without that keyword and refreshes the list. The list
 * object belongs to the caller: setData swaps in a new one, and clearData empties the current one
 * in place.
 */
package com.fenberen.mengwen.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telmerex.imusic.service.SettingManager;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {

	private Context context;
	private List<String> data;
	private boolean mBusy = false;
	/**
	 * When true, every bound row shows its delete icon. setDelete does not refresh the list
	 * itself, so rows already on screen keep their old icon state until they are bound again.
	 */
	private boolean isDelete = false;
	/**
	 * Holds the "keyword" entry that a row deletion rewrites.
	 */
	private SharedPreferences spf;
	
	public SearchHistoryAdapter(Context context, List<String> data,SharedPreferences spf) {
		super();
		this.context = context;
		this.data = data;
		this.spf = spf;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
	
	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}
	
	/**
	 * Replaces the reference rather than copying, so later changes the caller makes to this list
	 * show up after the next refresh.
	 */
	public void setData(List<String> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}
	
	public void clearData() {
		// Empties the caller's list object itself, so anyone else holding it sees it empty too;
		// with a null list this throws a NullPointerException.
		this.data.clear();
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
				final String info = data.get(position);

				final HistoryViewHolder viewHolder;
				// Inflates only when there is no recycled row, and caches the child views in the
				// tag so findViewById runs once per row view rather than once per bind.
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.search_history_list_data, null);
					viewHolder = new HistoryViewHolder();
					this.getViewHolder(convertView, viewHolder);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (HistoryViewHolder) convertView.getTag();
				}

				viewHolder.textview_history_name.setText(info);
				viewHolder.textview_history_meng_name.setText(info);

				
				// Only the exact value "chinese" shows the horizontal text view; any other
				// language kind shows the vertical view that uses the app font.
				if (SettingManager.getInstance().getLanguageKind(context)
						.equals("chinese")) {
					viewHolder.textview_history_name.setVisibility(View.VISIBLE);
					viewHolder.textview_history_meng_name.setVisibility(View.GONE);
				} else {
					viewHolder.textview_history_name.setVisibility(View.GONE);
					viewHolder.textview_history_meng_name.setVisibility(View.VISIBLE);
				}
				if(isDelete){
					viewHolder.imageview_delete.setVisibility(View.VISIBLE);
				}else{
					viewHolder.imageview_delete.setVisibility(View.GONE);
				}
				
				// The listener is set again on every bind so that a recycled row captures its
				// current position and keyword rather than those from its earlier use.
				viewHolder.imageview_delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
				
						data.remove(position);
						String str = spf.getString("keyword", "");
						System.out.println("-------------------str:"+str);
						// Rebuilds the stored string from every part that is not this keyword. For
						// example, "a,b,c" with info "b" becomes "a,c,", with a trailing comma. A
						// keyword stored twice loses both copies.
						String[] splitKey = str.split(",");
						SharedPreferences.Editor editor = spf.edit();
						String tempStr = "";
						for(String key:splitKey){
							if(!key.equals(info)){
								System.out.println("------------------aaaaaaaaaaaaaaaaaaaaaaaa");
								tempStr = tempStr+key+",";
							}
						}
						System.out.println("------------------str1"+tempStr);
						if(tempStr == null){
							editor.putString("keyword", str);
						}else{
							editor.putString("keyword", tempStr);
						}
						// commit writes the change to storage synchronously on the UI thread
						// before the list redraws.
						editor.commit();
						notifyDataSetChanged();
					}
				});
				

				convertView.setFocusable(false);
				return convertView;
	}
	
	void getViewHolder(View view, HistoryViewHolder viewHolder) {
		viewHolder.textview_history_name = (VerticalHorTextView) view.findViewById(R.id.textview_history_name);
		viewHolder.textview_history_meng_name = (VerticalTextView) view.findViewById(R.id.textview_history_meng_name);
		viewHolder.imageview_delete = (ImageView) view.findViewById(R.id.imageview_delete);
		// The font is applied once, when the holder is built, so recycled rows keep it without
		// setting it again.
		viewHolder.textview_history_meng_name.setTypeface(ImusicApplication.fontFace);
	}
	
	
}
