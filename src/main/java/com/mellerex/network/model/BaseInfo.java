/*
 * Plain record of device and app details plus report limits and timing, sent under the batch's
 * baseInfo key.
 */
package com.mellerex.network.model;

public class BaseInfo {
    public short appId;
    public String imsi;
    public String esn;
    public String model;
    public String osVersion;
    public String appVersion;
    public String resolution;
    public long flowLimit;
    public long reportInterval;
    public long reportTime;
}
