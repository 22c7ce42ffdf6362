/*
 * Renders a list or grid cell with a circular logo, a title in Chinese or an alternate script, and
 * top, bottom and right dividers. One SetData overload loads the logo from a URL and records the
 * cell's position, which getPosition later returns. The other overload takes a drawable resource
 * id and leaves the position unchanged. Both overloads choose the title by the language setting
 * and show or hide each divider from its own flag.
 */
package com.fenberen.mengwen.ui.groupitem;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.telmerex.imusic.imagecache.ImageCacheManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.view.CricleNetworkImageView;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;

public class MusicLib_Item extends LinearLayout{
	
	/**
	 * Stays 0 until the URL overload of SetData stores a position; the icon overload never updates
	 * it.
	 */
	int position = 0;
	

	Activity context;
	
	CricleNetworkImageView imageview_logo;
	
	VerticalHorTextView textview_title;
	VerticalTextView textview_meng_title;
	
	View line_top;
	View line_bottom;
	View line_right;

	/**
	 * Inflates with this view as the attached root, then caches the logo, the titles and the three
	 * divider views, and applies the application's typeface to the alternate-script title.
	 */
	public MusicLib_Item(Activity context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.musiclib_ranking_item, this,true);
		
		imageview_logo = (CricleNetworkImageView) findViewById(R.id.imageview_logo);
		
		textview_title = (VerticalHorTextView) findViewById(R.id.textview_title);
		textview_meng_title = (VerticalTextView) findViewById(R.id.textview_meng_title);
		Typeface customFont = ImusicApplication.fontFace;
		textview_meng_title.setTypeface(customFont);

		line_top = findViewById(R.id.line_top);
		line_bottom = findViewById(R.id.line_bottom);
		line_right = findViewById(R.id.line_right);
	}
	
	/**
	 * imageUrl must not be null. An empty string falls back to the default background, and a
	 * non-empty one is loaded through the image cache.
	 */
	public void SetData(int position,String imageUrl,String title,String mengTitle,boolean hiddenMengWen,boolean hiddenTopLine,boolean hiddenBottomLine,boolean hiddenRightLine)
	{
		this.position = position;
		if(imageUrl.length() >0){

			ImageCacheManager.getInstance().setImageUrl(imageview_logo, imageUrl);
		}else{
			imageview_logo.setBackgroundResource(R.drawable.default_list_img_bg);
		}
		textview_title.setText(title);
		textview_meng_title.setText(mengTitle);
		// Only an exact "chinese" value shows the Chinese title; any other value shows the
		// alternate-script title.
		if(SettingManager.getInstance().getLanguageKind(context).equals("chinese")){
			textview_title.setVisibility(View.VISIBLE);
			textview_meng_title.setVisibility(View.GONE);
		}else{
			textview_title.setVisibility(View.GONE);
			textview_meng_title.setVisibility(View.VISIBLE);
		}
		// Each divider is set explicitly in both branches so that a reused cell does not keep the
		// visibility from its previous item. For example, hiddenTopLine=true with the other two
		// flags false hides only the top line.
		if(hiddenTopLine){
			line_top.setVisibility(View.GONE);
		}else{
			line_top.setVisibility(View.VISIBLE);
		}
		
		if(hiddenBottomLine){
			line_bottom.setVisibility(View.GONE);
		}else{
			line_bottom.setVisibility(View.VISIBLE);
		}
		
		if(hiddenRightLine){
			line_right.setVisibility(View.GONE);
		}else{
			line_right.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Uses a drawable resource id as the logo background instead of a URL; the stored position
	 * stays as it was.
	 */
	public void SetData(int icon,String title,String mengTitle,boolean hiddenMengWen,boolean hiddenTopLine,boolean hiddenBottomLine,boolean hiddenRightLine)
	{
		imageview_logo.setBackgroundResource(icon);
		
		textview_title.setText(title);
		textview_meng_title.setText(mengTitle);
		if(SettingManager.getInstance().getLanguageKind(context).equals("chinese")){
			textview_title.setVisibility(View.VISIBLE);
			textview_meng_title.setVisibility(View.GONE);
		}else{
			textview_title.setVisibility(View.GONE);
			textview_meng_title.setVisibility(View.VISIBLE);
		}
		if(hiddenTopLine){
			line_top.setVisibility(View.GONE);
		}else{
			line_top.setVisibility(View.VISIBLE);
		}
		if(hiddenBottomLine){
			line_bottom.setVisibility(View.GONE);
		}else{
			line_bottom.setVisibility(View.VISIBLE);
		}
		if(hiddenRightLine){
			line_right.setVisibility(View.GONE);
		}else{
			line_right.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the position stored by the URL overload, or 0 if only the icon overload has been
	 * called.
	 */
	public int getPosition() {
		return position;
	}
}
