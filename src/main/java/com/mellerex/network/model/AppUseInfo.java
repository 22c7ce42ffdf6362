/*
 * Plain record of one usage span: times, network type and name, four traffic byte counters and a
 * status.
 */
package com.mellerex.network.model;

public class AppUseInfo {
    public String startTime;
    public String endTime;
    public String netType;
    public String netName;
    public long txTotal;
    public long rxTotal;
    public long txBytes;
    public long rxBytes;
    public int status;
}
