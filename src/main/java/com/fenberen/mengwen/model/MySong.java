package com.fenberen.mengwen.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One song of an online list. m_buzlist holds its files (TrackModel per bit rate), m_qqlist its
 * play URLs; both start empty.
 */
public class MySong {
	public long resId;
	public long parentId;
	public int resType;
	public String contentId;
	public int song_id;
	public String song_name;
	public String singer_name = "";
	public String song_meng_name;
	public String singer_meng_name;
	public String hasHQ = "";
	public int hq_tag;
	public String pic_url = "";
	public String albumPic;
	public String ringMdmcId;
	public String buzzMdmcId;
	public int favorite_count;
	public boolean isFavOnline;
	public ArrayList<TrackModel> m_buzlist = new ArrayList<TrackModel>();
	public ArrayList<QQlist> m_qqlist = new ArrayList<QQlist>();

	/**
	 * Fills the given object, or a new one when it is null, and returns it.
	 */
	public JSONObject toJSON(JSONObject jsonObject) {
		JSONObject json = jsonObject;
		if (json == null)
			json = new JSONObject();
		try {
			json.put("resId", resId);
			json.put("parentId", parentId);
			json.put("resType", resType);
			json.put("contentId", contentId);
			json.put("song_id", song_id);
			json.put("song_name", song_name);
			json.put("singer_name", singer_name);
			json.put("song_meng_name", song_meng_name);
			json.put("singer_meng_name", singer_meng_name);
			json.put("hasHQ", hasHQ);
			json.put("hq_tag", hq_tag);
			json.put("pic_url", pic_url);
			json.put("albumPic", albumPic);
			json.put("ringMdmcId", ringMdmcId);
			json.put("buzzMdmcId", buzzMdmcId);
			json.put("favorite_count", favorite_count);
			json.put("isFavOnline", isFavOnline);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
