/*
 * Turns the JSON strings in the "songs" extra into PlayModels, in order, and passes the whole list
 * to MusicPlayManager.playAll. Intents with any other key are ignored.
 */
package com.fenberen.mengwen.olcmd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.olcmd.cmd.CmdBase;
import com.telmerex.olcmd.log.E;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tap on the play notification ("key" PLAYSONG) plays the pushed songs as a list, the first one
 * first.
 */
public class TipTaskCmdReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!"PLAYSONG".equals(intent.getStringExtra("key"))) {
			return;
		}
		List<PlayModel> playList = new ArrayList<PlayModel>();
		try {
			// Each entry reads resId, song, singer and url. The opt calls give 0 or "" for a
			// missing field instead of failing.
			for (String song : intent.getStringArrayExtra("songs")) {
				JSONObject j = new JSONObject(song);
				PlayModel playModel = new PlayModel();
				playModel.resID = j.optInt("resId");
				playModel.musicName = j.optString("song");
				playModel.songerName = j.optString("singer");
				playModel.musicUrl = j.optString("url");
				playModel.musicType = 0;
				playList.add(playModel);
			}
		} catch (JSONException e) {
			// A single unparsable entry drops the whole list, so nothing is played.
			E.log(CmdBase.TAG, "bad song:" + e);
			return;
		}
		MusicPlayManager.getInstance(context).playAll(playList);
	}
}
