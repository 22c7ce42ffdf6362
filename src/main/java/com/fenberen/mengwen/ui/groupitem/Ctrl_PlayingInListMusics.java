/*
 * Row for the current play queue. SetData shows a PlayModel's name and singer, and colors both
 * lines with the select color when the row equals the playing model. fresh recolors a row that is
 * already bound. Once setIsPlayList supplies a callback, the delete button passes the row's
 * PlayModel to callBacks.
 */
package com.fenberen.mengwen.ui.groupitem;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.model.PlayModel;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.ui.PlayingInListFragment;

public class Ctrl_PlayingInListMusics extends RelativeLayout{
	
	TextView txtsong;
	TextView txtsinger;
	RelativeLayout relcon;

	public int m_currentindex =0;
	private ImageView imgdelete;
	Activity m_context;
	private PlayingInListFragment.CallBackFreshPlayList mCallBackFreshPlayList;
	
	//正在播放音乐颜色
	int selectColor =R.color.ring_select_red;  
	//未正在播放音乐颜色
	int unselectColor =R.color.v6_deep_color;  
	//未正在播放歌手颜色
	int unselectColorName =R.color.v6_gray_color;  
	/**
	 * Until this runs, the delete button keeps its layout visibility and its clicks do nothing,
	 * because the callback is null.
	 */
	public void setIsPlayList(PlayingInListFragment.CallBackFreshPlayList callBack){
		imgdelete.setVisibility(View.VISIBLE);
		this.mCallBackFreshPlayList = callBack;
	}
	//当前播放音乐类介绍
	public Ctrl_PlayingInListMusics(Activity context) {
		super(context);
		m_context = context; 
		LayoutInflater
		.from(context)
		.inflate(R.layout.playinlist_musicitem_ll, this, true);
		imgdelete = (ImageView) this.findViewById(R.id.imgdelete);
		txtsong = (TextView) this.findViewById(R.id.txtsong);
		txtsinger = (TextView) this.findViewById(R.id.txtsinger);

		relcon =  (RelativeLayout) this.findViewById(R.id.relcon);
		imgdelete.setOnClickListener(delClick);
	}
	
	/** 删除按钮单击事件 */
	View.OnClickListener delClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if(mCallBackFreshPlayList != null){
				mCallBackFreshPlayList.callBacks(song);
			}
		} 
	};

	public PlayModel song;
	public void SetData(PlayModel m_song,int index,PlayModel playing){
		//0：参数为歌曲内容。
		song = m_song;
		m_currentindex = index;
		//1：设置歌曲名字
		if(song!=null){
			if(song.musicName!=null){
				txtsong.setText(song.musicName);
			}
			if(song.songerName!=null){
				txtsinger.setText(song.songerName);
			}
			//是在播放歌曲，正在播放使用另外的颜色区分
			if(null==playing || null==m_song || !playing.equals(m_song)){
				txtsong.setTextColor(getResources().getColor(unselectColor));
				txtsinger.setTextColor(getResources().getColor(unselectColorName));
			}else{
				txtsong.setTextColor(getResources().getColor(selectColor));
				txtsinger.setTextColor(getResources().getColor(selectColor));
			}
		}
	}
	
	/**
	 * Needs SetData to have set song first. The playing row gets the select color on both lines;
	 * any other row gets the deep color for the name and the gray color for the singer.
	 */
	public void fresh(PlayModel m_song){
		System.out.println("fresh===============================");
		if(song.equals(m_song)){
			System.out.println(song.equals(m_song));
		}
		if(song.equals(m_song)){
			txtsong.setTextColor(getResources().getColor(selectColor));
			txtsinger.setTextColor(getResources().getColor(selectColor));
		}else{
			txtsong.setTextColor(getResources().getColor(unselectColor));	
			txtsinger.setTextColor(getResources().getColor(unselectColorName));	
		}
	}
}
