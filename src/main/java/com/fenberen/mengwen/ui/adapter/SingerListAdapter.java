/*
 * Shows singers two to a row: row n binds the entries at 2n and 2n + 1. When the count is odd, the
 * right half of the last row is hidden. Each half shows the singer's picture, from its URL or a
 * default background, and the singer's name. Tapping a half opens MusicLib_Singer_Details, passing
 * that SingerList in a bundle stored as "data" under the key "singer". Child views of both halves
 * are cached in a holder stored in the row's tag.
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

import com.telmerex.imusic.imagecache.ImageCacheManager;
import com.telmerex.imusic.view.CricleNetworkImageView;
import com.telmerex.net.imusic.element.SingerList;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;
import com.fenberen.mengwen.ui.musiclib.MusicLib_Singer_Details;

import java.util.List;

public class SingerListAdapter extends BaseAdapter {

	Context context;
	List<SingerList> data;
	LayoutInflater inflate;

	public SingerListAdapter( Context context,
			List<SingerList> mvList) {
		this.context = context;
		data = mvList;
	}

	// Each row shows two singers
	@Override
	public int getCount() {
		// The row count rounds up. For example, 5 singers give 5 / 2 + 1 = 3 rows and 4 singers
		// give 2 rows.
		return data == null ? 0 : (data.size()%2==0?data.size()/2:data.size()/2+1);
	}

	@Override
	public Object getItem(int position) {
		// Returns only the left singer of the row, because the row index is doubled.
		return data == null ? null : data.get(position*2);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SingerListHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.singer_list_item, null);
			holder = new SingerListHolder();
			getHolder(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (SingerListHolder) convertView.getTag();
		}

		// Because the row count rounds up, index 2n always exists for any valid row.
		final SingerList infoA = data.get(position*2);
		
		// imageUrl must not be null. An empty URL uses the default background instead of loading
		// an image.
		if (infoA.imageUrl.length() > 0) {
			ImageCacheManager.getInstance().setImageUrl(
					holder.circleImageViewA, (infoA.imageUrl));
		} else {
			holder.circleImageViewA.setBackgroundResource(R.drawable.default_list_img_bg);
		}
		
		holder.textview_singer_nameA.setText(infoA.singerName);
		holder.textview_singer_meng_nameA.setText(infoA.singerNameMongoLian);
		
		// This adapter always shows the horizontal name view. The Mongolian name is set but stays
		// hidden, whatever the language setting.
		holder.textview_singer_nameA.setVisibility(View.VISIBLE);
		holder.textview_singer_meng_nameA.setVisibility(View.GONE);
		

		// The listener is set on every bind, so a recycled row opens the singer it currently
		// shows.
		holder.layout_singerA.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
                Bundle b = new Bundle();
                // The singer travels as a Serializable value inside the "data" bundle; the details
                // screen must read the bundle first, then "singer".
                b.putSerializable("singer", infoA);
                i.putExtra("data", b);
                i.setClass(context, MusicLib_Singer_Details.class);
                context.startActivity(i);
			}
		});
		// Checks that a right-hand singer exists. With 5 singers, row 2 would need index 5, which
		// is not below 5, so the right half is hidden.
		if((position*2+1)<data.size()){
			holder.layout_singerB.setVisibility(View.VISIBLE);
			final SingerList infoB = data.get(position*2+1);
			if (infoB.imageUrl.length() > 0) {
				ImageCacheManager.getInstance().setImageUrl(
						holder.circleImageViewB, (infoB.imageUrl));
			} else {
				holder.circleImageViewB.setBackgroundResource(R.drawable.default_list_img_bg);
			}
			
			holder.textview_singer_nameB.setText(infoB.singerName);
			holder.textview_singer_meng_nameB.setText(infoB.singerNameMongoLian);
			
			holder.textview_singer_nameB.setVisibility(View.VISIBLE);
			holder.textview_singer_meng_nameB.setVisibility(View.GONE);
			
			holder.layout_singerB.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
	                Bundle b = new Bundle();
	                b.putSerializable("singer", infoB);
	                i.putExtra("data", b);
	                i.setClass(context, MusicLib_Singer_Details.class);
	                context.startActivity(i);
				}
			});
		}else{
			// INVISIBLE, unlike GONE, keeps the right half's space, so the lone left singer keeps
			// the same width and position as in full rows.
			holder.layout_singerB.setVisibility(View.INVISIBLE);
		}
		
		

		return convertView;
	}

	void getHolder(View view, SingerListHolder holder) {
		holder.layout_singerA = (RelativeLayout) view.findViewById(R.id.layout_singerA);
		holder.layout_singerB = (RelativeLayout) view.findViewById(R.id.layout_singerB);
		
		holder.circleImageViewA = (CricleNetworkImageView) view.findViewById(R.id.circleImageViewA);
		holder.circleImageViewB = (CricleNetworkImageView) view.findViewById(R.id.circleImageViewB);
		
		holder.textview_singer_nameA = (VerticalHorTextView) view.findViewById(R.id.textview_singer_nameA);
		holder.textview_singer_nameB = (VerticalHorTextView) view.findViewById(R.id.textview_singer_nameB);
		
		holder.textview_singer_meng_nameA = (VerticalTextView) view.findViewById(R.id.textview_singer_meng_nameA);
		holder.textview_singer_meng_nameB = (VerticalTextView) view.findViewById(R.id.textview_singer_meng_nameB);
		
		// Both Mongolian name views get the app font once, when the holder is built.
		holder.textview_singer_meng_nameA.setTypeface(ImusicApplication.fontFace);
		holder.textview_singer_meng_nameB.setTypeface(ImusicApplication.fontFace);
		
		
		holder.line_rightA = view.findViewById(R.id.line_rightA);
		holder.line_rightB = view.findViewById(R.id.line_rightB);
		
		holder.line_bottomA = view.findViewById(R.id.line_bottomA);
		holder.line_bottomB = view.findViewById(R.id.line_bottomB);
		

	}

	/**
	 * Cached child views for both halves of one row, filled once by getHolder and reused on every
	 * later bind of that row view.
	 */
	class SingerListHolder {
		RelativeLayout layout_singerA;
		RelativeLayout layout_singerB;
		
		CricleNetworkImageView circleImageViewA;
		CricleNetworkImageView circleImageViewB;
	
		VerticalHorTextView textview_singer_nameA;
		VerticalHorTextView textview_singer_nameB;
		
		VerticalTextView textview_singer_meng_nameA;
		VerticalTextView textview_singer_meng_nameB;
		
		View line_bottomA;
		View line_rightA;
		
		View line_bottomB;
		View line_rightB;
	}
	

}
