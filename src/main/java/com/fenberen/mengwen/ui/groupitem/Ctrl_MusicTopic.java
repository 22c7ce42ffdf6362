/*
 * List item for a topic. The constructor inflates the topic layout and dims the linope background
 * to half opacity. SetData shows the listen count and description while QLAsyncImage loads the
 * cover into imglogo's background. The default album drawable is shown until a non-null bitmap
 * arrives.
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

public class Ctrl_MusicTopic extends LinearLayout{

	ImageView imglogo;
	TextView txtlistencount;
	TextView txt_desc;
	public Ctrl_MusicTopic(Activity context) {
		super(context);
		LayoutInflater
		.from(context)
		.inflate(R.layout.musiclibrary_ctrl_topic, this, true);
		mQLAsyncImage = new QLAsyncImage(context);
		imglogo = (ImageView) this.findViewById(R.id.imglogo); 
		txtlistencount = (TextView) this.findViewById(R.id.txtlistencount);
		txt_desc = (TextView) this.findViewById(R.id.txt_desc);
		framablbum = (FrameLayout) this.findViewById(R.id.framablbum);  
		RelativeLayout linope =  (RelativeLayout) this.findViewById(R.id.linope);
		// Alpha 128 out of 255 leaves the overlay about half transparent.
		linope.getBackground().setAlpha(128);
	}
	
	QLAsyncImage mQLAsyncImage;
	
	public void SetData(String logourl,String listencount,String desc){
		// Reset before loading so a reused view never keeps an earlier cover.
		imglogo.setBackgroundResource(R.drawable.default_album_ic);
		mQLAsyncImage.loadImage(logourl,
				imglogo,
				new QLAsyncImage.ImageCallback() {

					public void imageLoaded(Bitmap imageBitmap,
							String imageUrl) {
						// On a null bitmap the default cover stays.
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
	 * Exposed publicly for callers that need the cover frame.
	 */
	public FrameLayout framablbum ;
}
