/*
 * Holds one MV's song and singer details and its files. songName starts as an empty string and
 * fileList as an empty list, while the other fields stay null until set. songId and singerId have
 * setters only.
 */
package com.fenberen.mengwen.model;

import java.util.ArrayList;

/**
 * An MV with its files.
 */
public class MVInfo {
	private String songId;
	private String songName = "";
	private String singerId;
	private String singerName;
	private String singer_picture;
	private String fileUrl;
	/**
	 * Public, so callers add MVFileModel entries to it directly.
	 */
	public ArrayList<MVFileModel> fileList = new ArrayList<MVFileModel>();

	public void setSongId(String songId) {
		this.songId = songId;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public void setSingerId(String singerId) {
		this.singerId = singerId;
	}

	public String getSingerName() {
		return singerName;
	}

	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

	public String getSinger_picture() {
		return singer_picture;
	}

	public void setSinger_picture(String singer_picture) {
		this.singer_picture = singer_picture;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
}
