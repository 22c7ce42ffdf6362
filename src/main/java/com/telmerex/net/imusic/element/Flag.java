/*
 * Carries a resource's integer marks and converts them to and from org.json. toJSON writes every
 * field, filling a given object or a new one, and fromJSON reads every field back, with 0 for a
 * missing or null key. A round trip through the two keeps every value, since both use the same key
 * names, including the spelling soundRaidoFlag.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The marks of a resource: each is 1 when set.
 */
public class Flag implements JSONAble {
	public int crFlag;
	public int mvFlag;
	public int hqFlag;
	public int advertiseFlag;
	public int soundRaidoFlag;
	public int crListenFlag;
	public int downFlag;
	public int listenFlag;
	public int zlListenFlag;
	public int listenPriceFlag;
	public int favoriteFlag;

	@Override
	public JSONObject toJSON(JSONObject jsonObject) {
		// Passing an existing object merges the marks into it, overwriting keys of the same name.
		JSONObject json = jsonObject == null ? new JSONObject() : jsonObject;
		try {
			json.put("crFlag", crFlag);
			json.put("mvFlag", mvFlag);
			json.put("hqFlag", hqFlag);
			json.put("advertiseFlag", advertiseFlag);
			json.put("soundRaidoFlag", soundRaidoFlag);
			json.put("crListenFlag", crListenFlag);
			json.put("downFlag", downFlag);
			json.put("listenFlag", listenFlag);
			json.put("zlListenFlag", zlListenFlag);
			json.put("listenPriceFlag", listenPriceFlag);
			json.put("favoriteFlag", favoriteFlag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void fromJSON(JSONObject json) {
		// JSONUtil.getInt also yields 0 for a value that is not a number, e.g. "x", while the
		// string "3" reads as 3.
		crFlag = JSONUtil.getInt(json, "crFlag", 0);
		mvFlag = JSONUtil.getInt(json, "mvFlag", 0);
		hqFlag = JSONUtil.getInt(json, "hqFlag", 0);
		advertiseFlag = JSONUtil.getInt(json, "advertiseFlag", 0);
		soundRaidoFlag = JSONUtil.getInt(json, "soundRaidoFlag", 0);
		crListenFlag = JSONUtil.getInt(json, "crListenFlag", 0);
		downFlag = JSONUtil.getInt(json, "downFlag", 0);
		listenFlag = JSONUtil.getInt(json, "listenFlag", 0);
		zlListenFlag = JSONUtil.getInt(json, "zlListenFlag", 0);
		listenPriceFlag = JSONUtil.getInt(json, "listenPriceFlag", 0);
		favoriteFlag = JSONUtil.getInt(json, "favoriteFlag", 0);
	}
}
