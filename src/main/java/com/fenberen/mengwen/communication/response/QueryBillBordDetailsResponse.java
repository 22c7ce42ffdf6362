/*
 * Response describing one song list: its songs, id, type, creator, title and singer in two
 * language variants, counts, notes and image, all held as strings.
 */
package com.fenberen.mengwen.communication.response;

import com.fenberen.mengwen.communication.BaseResponese;
import com.fenberen.mengwen.model.MySong;

import java.util.ArrayList;

/**
 * 请求歌单的详细列表
 */
public class QueryBillBordDetailsResponse extends BaseResponese {

    /**
     * Starts as an empty list rather than null, so readers can iterate it before any songs are
     * added.
     */
    public ArrayList<MySong> playList = new ArrayList<MySong>();
    public String radioId;
    //榜单：mq_ranking 歌单：mq_song_colec 专题：mq_album
    public String type;
    //0：自建，1：维护
    public String creator;
    public String mongolianCreator;
    public String title;
    public String mongolianTitle;
    public String singer;
    public String mongolianSinger;
    public String listenCount;
    public String praiseCount;
    public String annotation;
    public String info;
    public String image;

}
