/*
 * Home page recommendation response with a banner list and a list of song list details, both null
 * until assigned.
 */
package com.fenberen.mengwen.communication.response;

import com.fenberen.mengwen.communication.BaseResponese;
import com.fenberen.mengwen.model.RecommandBannerModel;

import java.util.List;

/**
 * 首页推荐数据响应
 */
public class RecommandResponse extends BaseResponese {

    public List<RecommandBannerModel> bannerList;

    public List<QueryBillBordDetailsResponse> billBoardList;
}
