package com.fenberen.mengwen.model;

/**
 * A colour ring of the user.
 */
public class ColorRingModel {
	public String ringID;
	public String ringName;
	public String singerName;
	public int ringType;
	public int price;
	public String validDate;
}
