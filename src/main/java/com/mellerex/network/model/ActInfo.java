/*
 * Plain record of one page's name with its start and end time strings.
 */
package com.mellerex.network.model;

public class ActInfo {
    public String pageName;
    public String startTime;
    public String endTime;
}
