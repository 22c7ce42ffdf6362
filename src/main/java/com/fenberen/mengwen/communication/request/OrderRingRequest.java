/*
 * Holds the fields sent when ordering a ringback tone: the mobile number, tone id and fee, plus
 * preset channel, default-ring, column and market values.
 */
package com.fenberen.mengwen.communication.request;

import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.BaseRequest;

/**
 * 请求提交订购彩铃
 */
public class OrderRingRequest extends BaseRequest {

    public String mobile;
    public String toneId;
    public String toneFee;

    public String channelId = Constants.CHANNELID;
    public String isSetDefaultRing = "1";
    public String column = "";
    public String isMarket = "0";
}
