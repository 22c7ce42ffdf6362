package com.mellerex.network.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonTool {

    /**
     * A reply counts as success when its "code" is "0000"; null or unparsable text is a failure.
     */
    public static boolean isSuccess(String result) {
        if (result == null) {
            return false;
        }
        try {
            return "0000".equals(new JSONObject(result).optString("code"));
        } catch (JSONException e) {
            return false;
        }
    }
}
