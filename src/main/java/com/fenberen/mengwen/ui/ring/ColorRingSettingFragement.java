/*
 * Builds a two-tab settings screen from a two-part layout, with one recommendation page and one
 * management page, each created from the host activity, and shows the first tab. On destroy it
 * stops playback through each page's stop-music callback and then clears that callback. The HTTP
 * and click callbacks are empty.
 */
package com.fenberen.mengwen.ui.ring;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.ui.BaseFragement_TwoTittelBar;

public class ColorRingSettingFragement extends BaseFragement_TwoTittelBar implements View.OnClickListener, OnHttpPostListener {
	Lib_RecommandColorring recommendColorring;
	Lib_ColorringManage colorringManage;

	@Override
	public View createView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		View v = layoutInflater.inflate(R.layout.two_part_base_ll, container, false);
		initViews(v);
		getTitleBar().setTitle("彩铃设置");
		setTittleOne("热门推荐");
		setTittleTwo("彩铃管理");
		recommendColorring = new Lib_RecommandColorring(getActivity());
		colorringManage = new Lib_ColorringManage(getActivity());
		// Pages go in the same order as the two tab titles set above, and setSelect(0) then opens
		// the first.
		relateView(recommendColorring, colorringManage);
		setSelect(0);
		return v;
	}

	@Override
	public void onHttpRespondContent(int requestId, int errorCode, String resultContent) {
	}


	@Override
	public void onException(int requestId, Exception ex) {
	}


	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDestroy() {
		// Playback is stopped before the callback is set to null, because the stop call goes
		// through that callback.
		recommendColorring.getmStopMusicCallBack().stopMusic();
		recommendColorring.setmStopMusicCallBack(null);
		colorringManage.getmStopMusicCallBack().stopMusic();
		colorringManage.setmStopMusicCallBack(null);
		// The base teardown runs only after both pages have stopped and released their callbacks.
		super.onDestroy();
	}
}
