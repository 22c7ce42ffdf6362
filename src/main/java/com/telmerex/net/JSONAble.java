/*
 * Contract for objects that write their fields into a JSONObject and read them back from one.
 */
package com.telmerex.net;

import org.json.JSONObject;

public interface JSONAble {

	public JSONObject toJSON(JSONObject jsonObject);

	public void fromJSON(JSONObject jsonObject);
}
