package com.fenberen.mengwen.common;

/**
 * Abstract only to hold int codes and never instantiated here. Codes run 1 to 21 with no gaps or
 * repeats, so a new type takes 22.
 */
public abstract class MenuItemType {
	public static final int LOVE=1;					//喜欢
	public static final int COLORRING = 2;			//彩铃
	public static final int PHONERING=3;			//彩信
	public static final int DWONLOAD=4;			//下载
	public static final int LATERPLAY=5;			//稍后播放
	public static final int NOWPLAY=6;				//立即播放
	public static final int ADDTOGD=7;				//加入歌单
	public static final int SHARE=8;				//分享
	public static final int SETRING=9;				//设为铃声
	public static final int SETALARMRING=10;		//设为闹钟
	public static final int SETMSGRING=11;		//设为信息铃声
	public static final int SETCALLRING=12;		//设为来电铃声
	public static final int SHARE_FRIENDS=13;		//微信朋友
	public static final int SHARE_WEIXIN=14;		//微信朋友圈
	public static final int SHARE_YIXIN=15;			//易信
	public static final int SHARE_WEIBO=16;			//微薄
	public static final int SHARE_QQ=17;			//qq
	public static final int SHARE_QZONE=18;			//qq空间
	public static final int CANCEL_LOVE=19;			//取消喜欢
	public static final int SET_RING_DEFAULT=20;//铃声回复系统默认
	public static final int DELETA_RING=21;//从云端删除铃声
}
