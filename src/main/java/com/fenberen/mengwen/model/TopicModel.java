/*
 * Carries the data of one topic page on top of what BaseResponese holds: identifiers, names, image
 * addresses, a description, a list of TopicControlList entries and a page-version marker. Several
 * fields are public and also have accessors, so a value assigned directly to the field is the same
 * one its getter returns.
 */
package com.fenberen.mengwen.model;

import com.fenberen.mengwen.communication.BaseResponese;

import java.util.ArrayList;

/**
 * 专题返回model
 */
public class TopicModel extends BaseResponese{
	
	private String topicId;
	public String topicName;
	public String smallImgUrl;
	public String descript;
	public String imgUrl;
	/**
	 * Null until setControlList is called, and the getter hands back the stored list itself.
	 */
	private ArrayList<TopicControlList> controlList;
	private String controlName;

	/** 标第 0 版本专题页，1代表第二版专题页面，2代表第三版专题页面*/
	public String sPosition = "0";

	/**
	 * 这个专题的code
	 */
	public String topicCode;
	
	public ArrayList<TopicControlList> getControlList() {
		return controlList;
	}

	public void setControlList(ArrayList<TopicControlList> controlList) {
		this.controlList = controlList;
	}

	public String getDescript() {
		return descript;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public String getSmallImgUrl() {
		return smallImgUrl;
	}

	public void setSmallImgUrl(String smallImgUrl) {
		this.smallImgUrl = smallImgUrl;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getControlName() {
		return controlName;
	}

	public void setControlName(String controlName) {
		this.controlName = controlName;
	}
}
