/*
 * Handles two intent actions and then closes itself: SHOW_ALBUM parses the jsonObject extra and
 * opens MusicLib_Common_List for its resId, and PLAY_SONG builds a PlayModel from the extras and
 * hands it to MusicPlayManager. Any other action only finishes.
 */
package com.telmerex.imusic.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.fenberen.mengwen.ui.musiclib.MusicLib_Common_List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry for pushed commands, without a screen of its own: SHOW_ALBUM opens the album's song list,
 * PLAY_SONG plays the song; then it finishes.
 */
public class LoadingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if ("SHOW_ALBUM".equals(intent.getAction())) {
			try {
				// Malformed JSON throws JSONException, which is caught and printed, so no list
				// opens.
				JSONObject json = new JSONObject(intent.getStringExtra("jsonObject"));
				Intent listIntent = new Intent(this, MusicLib_Common_List.class);
				// optLong returns 0 when resId is absent, and the value is narrowed to int.
				listIntent.putExtra("resId", (int) json.optLong("resId"));
				listIntent.putExtra("logo", "");
				startActivity(listIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if ("PLAY_SONG".equals(intent.getAction())) {
			PlayModel playModel = new PlayModel();
			playModel.resID = intent.getIntExtra("PLAY_SONG_RESID", 0);
			playModel.musicName = intent.getStringExtra("PLAY_SONG_MUSICNAME");
			playModel.songerName = intent.getStringExtra("PLAY_SONG_SINGERNAME");
			playModel.musicUrl = intent.getStringExtra("PLAY_SONG_URL");
			playModel.musicType = 0;
			MusicPlayManager.getInstance(this).play(playModel);
		}
		// Reached on every path, so the activity never stays on screen.
		finish();
	}
}
