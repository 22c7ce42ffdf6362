package com.telmerex.imusic.model;

import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.util.GSONUtil;

/**
 * A server resource kept in the OnlineResource table. parentId tells which list it came from
 * (1 favourites, 2 listen history, 3 playlists); resJson holds the whole resource.
 */
@Table
public class OnlineResource {
	@Column
	public long resId;
	@Column
	public long parentId;
	@Column
	public int resType;
	@Column
	public String resName;
	@Column
	public String resJson;

	private ResBase res;

	public static OnlineResource getInstance(ResBase res) {
		OnlineResource onlineRes = new OnlineResource();
		onlineRes.res = res;
		onlineRes.resId = res.resId;
		onlineRes.parentId = res.parentId;
		onlineRes.resName = res.resName;
		return onlineRes;
	}

	/**
	 * Writes the resource into resJson.
	 */
	public void beforeSave() {
		if (res != null) {
			resJson = GSONUtil.getGsonInstence().toJson(res);
		}
	}
}
