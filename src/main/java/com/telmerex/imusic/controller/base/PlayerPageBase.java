/*
 * Contract for player-screen pages: they are told of the current PlayModel and receive resume,
 * pause and destroy events.
 */
package com.telmerex.imusic.controller.base;

import com.telmerex.imusic.model.PlayModel;

/**
 * 播放界面各页面的公共接口
 */
public interface PlayerPageBase
{
	public void PlayModelChange(PlayModel playModel);

	public void onResume();

	public void onPause();

	public void onDestroy();
}
