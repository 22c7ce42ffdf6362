/*
 * Plain holder of the fields every response shares.
 */
package com.fenberen.mengwen.communication;

public class BaseResponese {

    public String desc;//错误原因
    public String result;//结果标识
    public int update_time;//更新日期
    public String resp;
    public String code;
}
