/*
 * Shows one search hot-word cell as a label that can appear either as a VerticalHorTextView or as
 * a VerticalTextView. The cell inflates search_hotword_item, and SetData picks which of the two
 * labels is visible.
 */
package com.fenberen.mengwen.ui.groupitem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;

@SuppressLint("ResourceAsColor")
public class Search_Hotword_Item extends LinearLayout{
	Context mContext;
	boolean isShowMore=false;
	
	ImageView imageview_hot;
	VerticalHorTextView textview_key_name;
	VerticalTextView textview_key_meng_name;
	View line_right,line_bottom;
	PlayModel model;
	Activity context;
	int position=-1; 
	Handler mHandler;
	private MusicPlayManager musicPlayManager;
	/**
	 * Applies the application-wide ImusicApplication.fontFace to the vertical label, so both label
	 * variants exist after construction with their fonts already set.
	 */
	public Search_Hotword_Item(Context context) {
		super(context);
		this.mContext = context;
		LayoutInflater.from(context).inflate(R.layout.search_hotword_item, this);
		imageview_hot=(ImageView) findViewById(R.id.imageview_hot);
		textview_key_name=(VerticalHorTextView) findViewById(R.id.textview_key_name);
		textview_key_meng_name=(VerticalTextView) findViewById(R.id.textview_key_meng_name);
		textview_key_meng_name.setTypeface(ImusicApplication.fontFace);

		line_right=findViewById(R.id.line_right);
		line_bottom=findViewById(R.id.line_bottom);
	} 
	
 
	
	/**
	 * Always hides the hot icon and fills both labels, then shows exactly one. For example,
	 * hiddenMengWen true shows catalogName, while false shows mengCatalogName.
	 */
	public void SetData(String catalogName, String mengCatalogName, boolean hiddenMengWen) {
		imageview_hot.setVisibility(View.GONE);
		textview_key_name.setText(catalogName);
		textview_key_meng_name.setText(mengCatalogName);
		if (hiddenMengWen) {
			textview_key_name.setVisibility(View.VISIBLE);
			textview_key_meng_name.setVisibility(View.GONE);
		} else {
			textview_key_name.setVisibility(View.GONE);
			textview_key_meng_name.setVisibility(View.VISIBLE);
		}
	}
  
}
