package com.mellerex.network.util;

import com.google.gson.Gson;
import com.mellerex.network.model.ActInfo;
import com.mellerex.network.model.AppUseInfo;
import com.mellerex.network.model.BaseInfo;
import com.mellerex.network.model.Event;
import com.mellerex.network.stat.NetStat;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UrlTool {

    /**
     * One form param "data" holding the JSON of the device info (NetStat.baseInfo when none is
     * given) and the records; a null list is left out.
     */
    public static Map<String, String> getReportAllBatchParams(List<AppUseInfo> appUseInfos, BaseInfo baseInfo,
            List<ActInfo> actInfos, List<Event> events) {
        Map<String, Object> batch = new LinkedHashMap<String, Object>();
        batch.put("baseInfo", baseInfo != null ? baseInfo : NetStat.baseInfo);
        batch.put("appUseInfos", appUseInfos);
        batch.put("actInfos", actInfos);
        batch.put("events", events);
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", new Gson().toJson(batch));
        return params;
    }
}
