// Stand-in for the Sina Weibo SDK's StatusList: a statuses reply (its statuses and total_number).
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class StatusList {
	/**
	 * Holds raw JSONObjects here, unlike the SDK, which parses each into a Status.
	 */
	public ArrayList<JSONObject> statusList = new ArrayList<JSONObject>();
	public int total_number;

	public static StatusList parse(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			StatusList list = new StatusList();
			list.total_number = obj.optInt("total_number");
			JSONArray statuses = obj.optJSONArray("statuses");
			for (int i = 0; statuses != null && i < statuses.length(); i++) {
				list.statusList.add(statuses.getJSONObject(i));
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
