package com.fenberen.mengwen.adapter;

import android.widget.BaseAdapter;

/**
 * 歌单歌曲列表的适配器类型
 */
public abstract class CommondListAdapter extends BaseAdapter {
}
