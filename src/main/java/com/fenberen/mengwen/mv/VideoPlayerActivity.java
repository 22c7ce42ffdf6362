/*
 * Plays an MV whose three quality URLs, name and singer arrive as intent extras. It starts with
 * the normal URL at position 0. The quality buttons reload the chosen URL at the current position,
 * and the activity closes itself on completion or on a playback error.
 */
package com.fenberen.mengwen.mv;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.mengwen.R;

/**
 * MV播放页面：播放 mvPath（标清）、mvPath_h（高清）、mvPath_s（超清）
 */
public class VideoPlayerActivity extends Activity implements View.OnClickListener {
	private VideoView videoView;
	private String mvPath;
	private String mvPath_h;
	private String mvPath_s;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_player);
		// The starting intent must carry extras: without them bundle is null and every read below
		// fails.
		Bundle bundle = getIntent().getExtras();
		mvPath = bundle.getString("mvPath");
		mvPath_h = bundle.getString("mvPath_h");
		mvPath_s = bundle.getString("mvPath_s");
		((TextView) findViewById(R.id.video_title)).setText(bundle.getString("mvName") + " - " + bundle.getString("mvSinger"));
		findViewById(R.id.video_quality_n).setOnClickListener(this);
		findViewById(R.id.video_quality_h).setOnClickListener(this);
		findViewById(R.id.video_quality_s).setOnClickListener(this);
		videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				AppUtils.showToast(VideoPlayerActivity.this, "无法播放该资源！");
				finish();
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		play(mvPath, 0);
	}

	private void play(String path, int position) {
		videoView.setVideoURI(Uri.parse(path));
		// VideoView keeps a seek requested before the source is prepared and applies it once the
		// source is ready.
		videoView.seekTo(position);
		videoView.start();
	}

	@Override
	public void onClick(View v) {
		// Read before the switch so playback resumes where it was. For example, pressing the high
		// button at 30000 ms loads mvPath_h and seeks to 30000.
		int position = videoView.getCurrentPosition();
		switch (v.getId()) {
		case R.id.video_quality_n:
			play(mvPath, position);
			break;
		case R.id.video_quality_h:
			play(mvPath_h, position);
			break;
		case R.id.video_quality_s:
			play(mvPath_s, position);
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		videoView.pause();
	}

	@Override
	protected void onDestroy() {
		// Stops playback and releases the player before the activity is torn down.
		videoView.stopPlayback();
		super.onDestroy();
	}
}
