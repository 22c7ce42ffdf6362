/*
 * Carries the list id, the page index and size (as strings) and a cache key for a song list detail
 * request.
 */
package com.fenberen.mengwen.communication.request;

import com.fenberen.mengwen.communication.BaseRequest;

/**
 * 请求歌单的详细列表
 */
public class QueryBillBordDetailsRequest extends BaseRequest {

    public String radioId;
    public String pageIndex;
    public String pageSize;

    public String cacheKey;
}
