package com.fenberen.mengwen.model;

/**
 * A banner of the recommend page. When cType is set, target reads "kind/id", e.g. "billbord/12".
 */
public class RecommandBannerModel {
	public String componentId;
	public String imgUrl;
	public String linkUrl;
	public String name;
	public String ottmvId;
	public String type;
	public String cType;
	public String target;
	public String clientLinkKey;
	public String content;

	/**
	 * The id part of target. Throws when target holds no numeric id.
	 */
	public int getBillBordId() {
		return Integer.parseInt(target.split("/")[1]);
	}
}
