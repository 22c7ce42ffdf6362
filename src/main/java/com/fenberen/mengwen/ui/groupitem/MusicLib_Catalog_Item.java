/*
 * Renders one catalog cell as a circular image with a catalog name. SetData loads the image from a
 * URL or, for an empty URL, uses a default background. It then shows either the Chinese name or
 * the alternate-script name, depending on the language setting read at that moment. Both names are
 * always set, so only their visibility depends on the language.
 */
package com.fenberen.mengwen.ui.groupitem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telmerex.imusic.imagecache.ImageCacheManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.view.CricleNetworkImageView;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;

@SuppressLint("ResourceAsColor")
public class MusicLib_Catalog_Item extends LinearLayout{
	
	boolean isShowMore = false;
	int position = -1;
	
	Handler mHandler;
	Activity context;
	PlayModel model;
	
	
	

	Context mContext;
	CricleNetworkImageView circleImageView;
	RelativeLayout layout_logo;
	private MusicPlayManager musicPlayManager;
	
	VerticalHorTextView textview_catalog_name;
	VerticalTextView textview_catalog_meng_name;
	
	View line_right;
	View line_bottom;

	/**
	 * The two-argument inflate attaches the layout to this view. The alternate-script name gets
	 * the application's shared typeface here, once, so a later change to that field does not reach
	 * cells that already exist.
	 */
	public MusicLib_Catalog_Item(Context context) {
		super(context);
		this.mContext = context;
		LayoutInflater.from(context).inflate(R.layout.musiclibrary_catalog_item, this);
		
		circleImageView = (CricleNetworkImageView) findViewById(R.id.circleImageView);
		layout_logo=(RelativeLayout) findViewById(R.id.layout_logo);
		textview_catalog_name=(VerticalHorTextView) findViewById(R.id.textview_catalog_name);
		textview_catalog_meng_name=(VerticalTextView) findViewById(R.id.textview_catalog_meng_name);
		Typeface customFont = ImusicApplication.fontFace;
		textview_catalog_meng_name.setTypeface(customFont);

		line_right = findViewById(R.id.line_right);
		line_bottom = findViewById(R.id.line_bottom);
	}
	
	/**
	 * imageUrl must not be null because its length is checked. The language check runs on every
	 * call, so a recycled cell picks up a language change when it is filled again.
	 */
	public void SetData(String imageUrl,String catalogName,String mengCatalogName,boolean hiddenMengWen)
	{
		if(imageUrl.length() >0){
			ImageCacheManager.getInstance().setImageUrl(circleImageView, imageUrl);
		}else{
			circleImageView.setBackgroundResource(R.drawable.default_list_img_bg);
		}

		textview_catalog_name.setText(catalogName);
		textview_catalog_meng_name.setText(mengCatalogName);
		
		// Only an exact "chinese" value shows the Chinese name; any other value shows the
		// alternate-script name.
		if(SettingManager.getInstance().getLanguageKind(mContext).equals("chinese")){
			textview_catalog_name.setVisibility(View.VISIBLE);
			textview_catalog_meng_name.setVisibility(View.GONE);
		}else{
			textview_catalog_name.setVisibility(View.GONE);
			textview_catalog_meng_name.setVisibility(View.VISIBLE);
		}
	}
}
