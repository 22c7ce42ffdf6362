/*
 * Response holding a singer's songs in a list that starts empty rather than null.
 */
package com.fenberen.mengwen.communication.response;

import com.fenberen.mengwen.communication.BaseResponese;
import com.fenberen.mengwen.model.MySong;

import java.util.ArrayList;

/**
 * 查询当前歌手的所有歌曲
 */
public class QuerySingerSongResponse extends BaseResponese {

    public ArrayList<MySong> playList = new ArrayList<MySong>();
}
