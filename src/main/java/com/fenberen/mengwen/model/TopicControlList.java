/*
 * Holds a topic entry's id, type, name, image, description and songs. controlId and mySongList are
 * public, and the list starts empty, while the rest go through accessors. description can only be
 * set here.
 */
package com.fenberen.mengwen.model;

import java.util.ArrayList;

/**
 * One entry of a topic: a song list or chart with its songs.
 */
public class TopicControlList {
	public String controlId;
	public ArrayList<MySong> mySongList = new ArrayList<MySong>();
	private int controlType;
	private String controlName;
	private String imgUrl;
	private String description;

	public int getControlType() {
		return controlType;
	}

	public void setControlType(int controlType) {
		this.controlType = controlType;
	}

	public String getControlName() {
		return controlName;
	}

	public void setControlName(String controlName) {
		this.controlName = controlName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
