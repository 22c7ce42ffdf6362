package com.telmerex.imusic.model.utils;

import android.text.TextUtils;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.net.imusic.element.Flag;
import com.telmerex.net.imusic.element.Ring;

import org.json.JSONException;
import org.json.JSONObject;

public class DataConverter {

	/**
	 * The flag JSON text of the model becomes the ring's Flag. An empty or malformed flag leaves it
	 * unset.
	 */
	public static Ring PlayModelToRing(PlayModel model) {
		Ring ring = new Ring();
		ring.resId = model.resID;
		ring.parentId = model.parentId;
		ring.resType = model.type;
		ring.resName = model.musicName;
		ring.singer = model.songerName;
		if (!TextUtils.isEmpty(model.flag)) {
			try {
				Flag flag = new Flag();
				flag.fromJSON(new JSONObject(model.flag));
				ring.flag = flag;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ring;
	}
}
