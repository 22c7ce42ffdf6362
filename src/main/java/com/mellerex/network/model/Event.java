/*
 * Plain record of one event: id, time, label and content strings.
 */
package com.mellerex.network.model;

public class Event {
    public String id;
    public String time;
    public String label;
    public String content;
}
