/*
 * Grid adapter for recommended MVs: it hands the activity and MV list to MVListAdapter.setData
 * with false as the flag.
 */
package com.fenberen.mengwen.adapter;

import android.app.Activity;

import com.fenberen.mengwen.model.MVInfo;
import com.fenberen.mengwen.ui.adapter.MVListAdapter;

import java.util.List;

/**
 * 推荐MV宫格的适配器
 */
public class Adapter_RecommendMv extends MVListAdapter {

	public Adapter_RecommendMv(Activity context, List<MVInfo> mvList) {
		setData(context, mvList, false);
	}
}
