/*
 * List item for an album. The constructor inflates the album layout and looks up its views.
 * SetData shows a listen count and a description while QLAsyncImage loads the cover into the
 * background of imglogo. The default album drawable stays until a non-null bitmap arrives.
 */
package com.fenberen.mengwen.ui.groupitem;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.utils.QLAsyncImage;
import com.fenberen.mengwen.R;

/**
 * 专辑列表（列表元素）数据控件
 */
public class Ctrl_MusicAblums extends LinearLayout{

	ImageView imglogo;
	TextView txtlistencount;
	TextView txt_desc;
	Activity context;
	//专辑列表数据控制类
	public Ctrl_MusicAblums(Activity context) {
		super(context);
		this.context = context;
		LayoutInflater
		.from(context)
		.inflate(R.layout.musiclibrary_ctrl_ablums, this, true);
		mQLAsyncImage = new QLAsyncImage(context);
		imglogo = (ImageView) this.findViewById(R.id.imglogo); 
		txtlistencount = (TextView) this.findViewById(R.id.txtlistencount);
		txt_desc = (TextView) this.findViewById(R.id.txt_desc);
		framablbum = (FrameLayout) this.findViewById(R.id.framablbum);  
		RelativeLayout linope =  (RelativeLayout) this.findViewById(R.id.linope);
		// Alpha 128 on the 0 to 255 scale makes the overlay background about half transparent.
		linope.getBackground().setAlpha(128);
	}
	
	QLAsyncImage mQLAsyncImage;
	
	public void SetData(String logourl,String listencount,String desc){
		// Resetting to the default first means a reused item never keeps an earlier cover while
		// the new one loads.
		imglogo.setBackgroundResource(R.drawable.default_album_ic);
		
		mQLAsyncImage.loadImage(logourl,
				imglogo,
				new QLAsyncImage.ImageCallback() {

					public void imageLoaded(Bitmap imageBitmap,
							String imageUrl) {
						// A null bitmap, as from a failed load, leaves the default cover in place.
						if (imageBitmap != null) {
							BitmapDrawable dow = new BitmapDrawable(imageBitmap);
							
							imglogo.setBackgroundDrawable(dow);
						}
					}
				});
		txtlistencount.setText(listencount);
		txt_desc.setText(desc);
	}

	/**
	 * Public so callers can reach the cover frame directly.
	 */
	public FrameLayout framablbum ;
}
