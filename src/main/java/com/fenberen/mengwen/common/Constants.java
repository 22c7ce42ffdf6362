/*
 * Holds app-wide identifiers, request parameters and defaults as public static fields that are not
 * final, so any code can reassign them and every reader sees the change. BaseRequest copies PORTAL
 * when each request is constructed, so a new value reaches only requests built afterwards.
 */
package com.fenberen.mengwen.common;

import com.fenberen.mengwen.model.MySong;

import java.util.ArrayList;

public class Constants {
    public static String currentUserPhoneNum = "1";// 手机号
    public static String CHANNELID="5695"; //渠道ID
    public static String CLIENT="1"; //程序分类标识
    public static String PORTAL="28"; //业务编码
    public static String TEMPLATEID="91548119"; //模版ID
  
    public static String MVCOMPONET="694"; //MV栏目编码
    public static String STORE_NAME="Settings"; //sp名
    public static String RINGKING_BILLBORD_ID="685"; //音乐库中铃声金曲

    public static String SONGLIST_BILLBORD_ID="1081"; //首页中精选歌单

    /**
     * Shares the value 685 with RINGKING_BILLBORD_ID; they are separate fields, so editing one
     * leaves the other unchanged.
     */
    public static String RECOMMAND_BILLBORD_ID="685"; //首页推荐系列布告栏ID
    public static int RECOMMAND_RADIO_ID=2201; //首页推荐热门广播ID

    public static String CHANNEL="5396";


    public static String column="zx";//音乐库

    public static String MUSICLIB_RECOMMAND_CATEGORY="803";
    public static String MUSICLIB_RANKING_CATEGORY="1781";
    public static String MUSICLIB_CLASSIFY_CATEGORY="1782";
    public static String MUSICLIB_RECOMMAND_GDID="765";
    public static String MUSICLIB_RECOMMAND_AD="1141";
    public static String PRODUCTID="135000000000000221277";
    public static String MUSICLIB_RECOMMAND_GD="1083";
    public static String MUSICLIB_RECOMMAND_CALSSIFY_CACHEKEY="1085";

    /**
     * Same value as MUSICLIB_RECOMMAND_GD and RECOMMAND_BUZZRING.
     */
    public static String RECOMMAND_COLORING = "1083"; //首页中彩铃，彩信,回音铃布告栏ID
    public static String RECOMMAND_BUZZRING = "1083";

    /**
     * A single process-wide list that starts empty; anything added to it is seen by every other
     * reader.
     */
    public static ArrayList<MySong> mMySongList = new ArrayList<MySong>();

    public static int RATE_LC=48;
    public static int RATE_STANDARD=128;
    public static int RATE_HIGH=192;
    public static int RATE_HQ=320;

    public static  String LIB_RECOMMAND_FLAG="LIB_RECOMMAND_FLAG";
    public static  String LIB_RANKING_FLAG="LIB_RANKING_FLAG";
    public static  String LIB_SINGER_FLAG="LIB_SINGER_FLAG";
    public static  String LIB_CLASSIFY_FLAG="LIB_CLASSIFY_FLAG";
    public static  String LIB_MV_FLAG="LIB_MV_FLAG";

    public static String um_column_name="推荐";

    public  static int pageSize=10;
}
