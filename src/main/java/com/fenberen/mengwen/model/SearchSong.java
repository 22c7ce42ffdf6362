/*
 * Holds one song search result as plain mutable state: identifiers, title, singer details,
 * language, counts and a high-quality marker, each reached through a getter and setter pair with
 * no checks or conversion.
 */
package com.fenberen.mengwen.model;

public class SearchSong {

	private String id;// 网络的id
	private String title;// 歌曲名称
	private String singer;// 歌手名称
	/**
	 * Read and written through getDesc and setDesc, whose names do not match this field's name.
	 */
	private String singer_desc;// 歌手描述
	private String singerPic;// 歌手图像URL
	private String mdmcId;// 专辑名称的id
	private String mdmcMusicId;// 音乐专辑的id
	private String language;// 语言
	/**
	 * Both counts are primitive ints, so they read 0 until a setter stores a value.
	 */
	private int summusic;// 歌曲总数
	private int sumalbum;// 专辑总数
	/**
	 * Stored as a String rather than a boolean, so it is null until set.
	 */
	private String hasHQ;// 是否有超清版本

	public String getHasHQ() {
		return hasHQ;
	}

	public void setHasHQ(String hasHQ) {
		this.hasHQ = hasHQ;
	}

	public String getMdmcMusicId() {
		return mdmcMusicId;
	}

	public void setMdmcMusicId(String mdmcMusicId) {
		this.mdmcMusicId = mdmcMusicId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getSingerPic() {
		return singerPic;
	}

	public void setSingerPic(String singerPic) {
		this.singerPic = singerPic;
	}

	public String getMdmcId() {
		return mdmcId;
	}

	public void setMdmcId(String mdmcId) {
		this.mdmcId = mdmcId;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getDesc() {
		return singer_desc;
	}

	public void setDesc(String singer_desc) {
		this.singer_desc = singer_desc;
	}

	public int getSumMusic() {
		return summusic;
	}

	public void setSumMusic(int summusic) {
		this.summusic = summusic;
	}

	public int getSumAlbum() {
		return sumalbum;
	}

	public void setSumAlbum(int sumalbum) {
		this.sumalbum = sumalbum;
	}

}
