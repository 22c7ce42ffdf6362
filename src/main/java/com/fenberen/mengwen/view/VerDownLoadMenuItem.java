/*
 * Builds one row of a download-quality menu showing a name, an optional size in megabytes and a
 * badge chosen by the name, and remembers a rate string. Tapping the inner item_ll layout passes
 * that rate to the DoClick callback. The callback has to be set before the first tap, because the
 * click handler calls it without a null check.
 */
package com.fenberen.mengwen.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;

import java.text.DecimalFormat;

public class VerDownLoadMenuItem extends LinearLayout {

	private Context context;//上下文
	private DoClick click;
	private ImageView imageview_default ;
	private VerticalHorTextView textview_download_name ;
	private VerticalTextView textview_download_meng_size;
	private String rate;
	private RelativeLayout item_ll;
	private ImageView is_hq;
	private ImageView is_sq;
	
	private VerDownLoadMenuItem(Context context) {
		super(context);
	}
	
	public VerDownLoadMenuItem(Context context,String menuName,String rate,String songsize){
		this(context);
		// Stored for the click listener, which reads it at tap time and sends it unchanged to
		// DoClick.
		this.rate = rate;
		initView(context);
		textview_download_name.setText(menuName);
		DecimalFormat   df  =new DecimalFormat ( "#.##"); 
		
		if(songsize!=null){
			// songsize is a byte count as decimal text; the first divide is integer and only the
			// second is float, so 5767168 bytes gives 5632, then 5.5; parseInt throws on
			// non-numeric text or text beyond int range.
			float size = Integer.parseInt(songsize)/1024/1024f;
			// The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 5.5 shows
			// as (5.5M) and 3.0 as (3M).
			textview_download_meng_size.setText("("+df.format(size)+"M)");
		}
		// Each of three fixed quality labels makes its own badge view visible; any other name, or
		// null, changes none of them.
		if(menuName!=null&&menuName.equals("标准音质")){
			imageview_default.setVisibility(View.VISIBLE);
		}
		if(menuName!=null&&menuName.equals("高品音质")){
			is_hq.setVisibility(View.VISIBLE);
		}
		if(menuName!=null&&menuName.equals("超清音质")){
			is_sq.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 初始化视图
	 * @param context 上下文
	 */
	private void initView(Context context) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.downloaditem_ll, this);
		is_hq = (ImageView)findViewById(R.id.is_hq);
		is_sq = (ImageView)findViewById(R.id.is_sq);
		imageview_default = (ImageView)findViewById(R.id.imageview_default);
		textview_download_name= (VerticalHorTextView)findViewById(R.id.textview_download_name);
		textview_download_meng_size= (VerticalTextView)findViewById(R.id.textview_donwload_meng_size);
		// Uses the typeface held in ImusicApplication's static fontFace field.
		textview_download_meng_size.setTypeface(ImusicApplication.fontFace);
		item_ll =(RelativeLayout)findViewById(R.id.item_ll);
		// The listener sits on item_ll, not on this view, so taps reach DoClick only through that
		// inner layout.
		item_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				click.onClick(rate);
			}
		});
	}
	
	public interface DoClick {
		void onClick(String rate);
	}
	//设置click
	public void setOnClickListener(DoClick click){
		// Overloads View's setOnClickListener with a DoClick argument; it only stores the callback
		// for the item_ll listener.
		this.click = click;
	}
}
