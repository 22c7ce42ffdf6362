package com.fenberen.mengwen.model;

/**
 * One file of an MV. type "4", "5" and "6" are the normal, high and super versions.
 */
public class MVFileModel {
	public String fileUrl;
	public String type;
	public String mvVersion;
	public String singer_picture;
}
