/*
 * Runs a full-screen music control screen that shows over the keyguard, with track title, artist,
 * artwork, a blurred backdrop, the date and a scrolling lyric view. The views are looked up in
 * onCreate, and the player wiring happens once, in the first onStart. Listeners are added again in
 * onResume and removed in onPause, so track and status changes reach the screen only while it is
 * in the foreground. A track change refreshes the name, lyrics and artwork, and a status change
 * swaps the play/pause icon. The lrcHandler loop keeps the lyrics in step with the playback
 * position.
 */
package com.fenberen.mengwen.lockScreen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.BitmapUtils;
import com.telmerex.imusic.view.ScrollOutLayout;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.music.Status;
import com.telmerex.net.RequestManager;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.view.lrc.LyricView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/***
 * 锁屏界面
 * 
 */
public class LockActivity extends Activity implements MusicPlayManager.PlayStatusChangeListener {

	MusicPlayManager playManager;
	private TextView songName;
	private ImageView songerImg;
	private ImageView songerImgBak;
	private ImageView lockShare;
	private TextView songer;
	private TextView lockDate;
	private ImageView btnPlayOrPause;
	private LyricView lrcView;
	/**
	 * Set true only after the layout inflates in onCreate and cleared in onStart, so the setup in
	 * onStart runs once per instance and is skipped when inflation failed.
	 */
	boolean isFirst = false;
	private ScrollOutLayout scrollView;
	/**
	 * Written on the worker thread in the network branch of getSingerPic and read by the runnable
	 * it posts to handler.
	 */
	Bitmap newBitmap;
	MusicPlayManager.PlayModelChangeListener modelChangeListener = new MusicPlayManager.PlayModelChangeListener() {
		@Override
		public void playModelChange(PlayModel playModel) {
			setSongName(playModel);
			setLrc();
			getSingerPic(playModel);
		}
	};

	/**
	 * Created on the main thread, so runnables posted to it touch views safely from the network
	 * image worker.
	 */
	private Handler handler = new Handler();

	/**
	 * Each message reads the player position, pushes it to the lyric view and queues the next
	 * message 2200 ms later. The loop ends only when messages with what 0 are removed, as in
	 * onPause, on pause, and at the start of setLrc.
	 */
	private Handler lrcHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (lrcView != null) {
				int currentTime = playManager.getCurrentPostion();
				lrcView.setMusicTime(currentTime);
				lrcHandler.sendEmptyMessageDelayed(0, 2200);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags and requestWindowFeature must come before setContentView, or the feature
		// request fails.
		getWindow().addFlags(LayoutParams.FLAG_FULLSCREEN);
		// 在锁屏之上显示并解除键盘锁
		getWindow().addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(LayoutParams.FLAG_DISMISS_KEYGUARD);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		System.out.println("onCreate LockActivity");
		// If inflating the layout throws, the activity restarts itself and returns before any view
		// field is assigned.
		try {
			setContentView(R.layout.lock_screen_view);
		} catch (Exception e) {
			e.printStackTrace();
			reload();
			return;
		}
		// onStart 只在首次启动时初始化
		isFirst = true;
		lockDate = (TextView) findViewById(R.id.lock_date);
		songName = (TextView) findViewById(R.id.lock_song_name);
		songer = (TextView) findViewById(R.id.lock_songer);
		lockShare = (ImageView) findViewById(R.id.lock_share);
		songerImg = (ImageView) findViewById(R.id.lock_songer_img);
		songerImgBak=(ImageView)findViewById(R.id.lock_img_background);
		lrcView = (LyricView) findViewById(R.id.lock_lrc);
		lrcView.setHighlightColor(Color.WHITE);
		lrcView.setStyle(1);

		btnPlayOrPause = (ImageView) findViewById(R.id.lock_btnPlayOrPause);

		// The background is a bitmap resource; running out of memory here leaves it unset and asks
		// for a garbage collection.
		try {
			songerImgBak.setImageResource(R.drawable.lockscreen_player_bg);
		}catch (OutOfMemoryError e){
			System.gc();
		}

	}

	/**
	 * Finishes this instance and starts a new one from the same intent, with no transition
	 * animation.
	 */
	public void reload() {
		Intent intent = getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		startActivity(intent);
	}

	@Override
	protected void onStart() {
		if (isFirst) {
			isFirst = false;
			playManager = MusicPlayManager.getInstance(this);
			playManager.addPlayModelChangeListener(modelChangeListener);
			playManager.addPlayStatusChangeListener(this);
			// A second copy of the same layout is inflated as a ScrollOutLayout and handed this
			// activity through attachToActivity.
			scrollView = (ScrollOutLayout) LayoutInflater.from(this).inflate(
					R.layout.lock_screen_view, null);
			scrollView.attachToActivity(this);
			initLockDate();
			loadViews();
		}
		super.onStart();
	}

	/**
	 * Fills the screen from the manager's current track and registers songerImg with the manager
	 * before loading lyrics, play state and artwork.
	 */
	private void loadViews() {
		setSongName(playManager.getPlayModel());
		playManager.addPicImageView(songerImg);
		
		setLrc();
		updateLrc();
		getSingerPic(playManager.getPlayModel());

	}

	/**
	 * The icon mirrors isPlaying; when playing, the lyric loop is started after 50 ms.
	 */
	private void updateLrc() {
		if (playManager.isPlaying()) {
			btnPlayOrPause.setImageResource(R.drawable.player_pause_normal);
			lrcHandler.sendEmptyMessageDelayed(0, 50);
		} else {
			btnPlayOrPause.setImageResource(R.drawable.player_play_normal);
		}

	}

	@Override
	protected void onResume() {
		playManager.addPlayModelChangeListener(modelChangeListener);
		playManager.addPlayStatusChangeListener(this);
		updateLrc();
		super.onResume();
	}

	/**
	 * Only the first entry of picInfos is used. Values starting with "http:" or "https:" are fetched over the
	 * network, digit-only values are used as a drawable resource id, and other non-empty values
	 * are used as a file path.
	 */
	private void getSingerPic(PlayModel playModel) {
		if (playModel == null) {
			Log.e("LockActivity", ">>getSingerPic playModel is null");
			return;
		}
		List<String> infos = playModel.picInfos;
		if (infos != null) {
			if (infos != null && infos.size() > 0) {
				String pic = infos.get(0);
				Log.d("LockActivity", ">>pic url =" + pic);
				// Remote images are decoded by Volley with songerImg's current width and height as
				// limits in ARGB_8888; the error listener is null, so a failed request changes
				// nothing.
				if (pic != null && (pic.startsWith("http:") || pic.startsWith("https:"))) {
					ImageRequest imageRequest = new ImageRequest(
							pic,
							new Response.Listener<Bitmap>() {
								@Override
								public void onResponse(final Bitmap response) {
									songerImg.setImageBitmap(response);
									
									    // The full-size copy is made on a worker thread, while the
									    // radius-80 blur and the backdrop update run back on the
									    // main thread through handler.
									    new Thread(new Runnable() {
											@Override
											public void run() {
												newBitmap = Bitmap.createBitmap(response,
														0, 0, response.getWidth(),
														response.getHeight(), null, true);
												handler.post(new Runnable() {
													@Override
													public void run() {
														songerImgBak.setImageBitmap(BitmapUtils.fastblur(null, newBitmap, 80));
													}
												});
											}
										}).start();
								}
							}, songerImg.getWidth(), songerImg.getHeight(),
							Bitmap.Config.ARGB_8888, null);
					RequestManager.getRequestQueue().add(imageRequest);
				} else {
					Drawable drawable = null;
					// TextUtils.isDigitsOnly returns true for an empty string, so the inner empty
					// checks keep "" from reaching getDrawable or createFromPath. A value such as
					// "123" is used as resource id 123.
					if (TextUtils.isDigitsOnly(pic)) {
						if (!pic.equals("")) {
							drawable = getResources().getDrawable(
									Integer.valueOf(pic));
						}
					} else {
						if (!pic.equals("")) {
							drawable = BitmapDrawable.createFromPath(pic);
						}
					}
					if (drawable != null) {
						// Here, unlike the network path, the copy and the blur both run on the
						// main thread.
						BitmapDrawable bd = (BitmapDrawable) drawable;
						Bitmap bitmap = bd.getBitmap();
						songerImg.setImageBitmap(bitmap);
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
								bitmap.getHeight(), null, true);
						songerImgBak.setImageBitmap(BitmapUtils.fastblur(
								null, newBitmap, 80));
					}
				}

			}
		}
	}

	@Override
	protected void onPause() {
		// Undoes onResume's registration and stops the lyric loop, so nothing updates the views
		// while the screen is hidden.
		playManager.removePlayModelChangeListener(modelChangeListener);
		playManager.removePlayStatusChangeListener(this);
		lrcHandler.removeMessages(0);
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Stores in a shared static whether the app is now in the background.
		AppUtils.isAppAtBackground = AppUtils
				.isApplicationAtBackground(getApplicationContext());
		super.onStop();
	}

	private void initLockDate() {
		Date date = new Date();
		// "M月d日  EEEE" gives the month and day without padding, then the full weekday name in the
		// default locale. For March 5 this is "3月5日  " followed by the weekday.
		SimpleDateFormat s = new SimpleDateFormat("M月d日  EEEE");
		String dateFormat = s.format(date);
		lockDate.setText(dateFormat);
		lockShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PlayModel playModel = playManager.getPlayModel();
				if (playModel != null) {
					// Sharing is attempted only when a track is loaded.
					requestSongShareInfo(LockActivity.this, playModel);
				}
			}
		});
	}

	/**
	 * The offset is applied before the lyric is loaded, and the pending loop message is removed
	 * before one is queued 1500 ms out, so only that one new message is added here. With no track
	 * or no lyric, a two-line placeholder is shown at 00:00.00 and 00:00.01.
	 */
	private void setLrc() {
		if (lrcView != null) {
			if (playManager != null
					&& playManager.getPlayModel() != null
					&& playManager.getPlayModel().lrc != null) {
				lrcView.getLyricParser().setOffset(playManager.getPlayModelLrcOffset());
				lrcView.setMusicTime(playManager.getCurrentPostion());
				Object lrc = playManager.getPlayModel().lrc;
				if(lrc instanceof File) {
					lrcView.setLyric((File)lrc);
				}else {
					lrcView.setLyric(lrc.toString());
				}
				lrcHandler.removeMessages(0);
				lrcHandler.sendEmptyMessageDelayed(0, 1500);
			} else {
				lrcView.setLyric("[00:00.00]暂无歌词[00:00.01]爱音乐，爱生活");
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.loading_out);
	}

	public boolean isShowTitleBar() {
		return false;
	}

	public void initTitleBar(TitleBar titleBar) {
	}

	/**
	 * Time of the last control tap, used to debounce onPlayer.
	 */
	private long lastClickTime = 0;

	/**
	 * A tap within 500 ms of the previous tap is ignored, but it still resets the timestamp. With
	 * taps at 0, 300 and 700 ms, only the first acts, because 700 is just 400 ms after 300.
	 */
	public void onPlayer(View v) {
		if (System.currentTimeMillis() - lastClickTime < 500) {
			lastClickTime = System.currentTimeMillis();
		} else {
			lastClickTime = System.currentTimeMillis();
			com.telmerex.music.Status playerStatus = playManager
					.getPlayStatus();
			PlayModel playModel = playManager.getPlayModel();
			switch (v.getId()) {
			// Previous and next are allowed while playing or whenever a track is loaded, and the
			// icon is set to pause before any status callback arrives.
			case R.id.lock_btnPlayPre:
				if (playerStatus == com.telmerex.music.Status.started
						|| playModel != null) {
					playManager.playPre(false);
					btnPlayOrPause
							.setImageResource(R.drawable.player_pause_normal);
				} else {
					// Length 0 is Toast.LENGTH_SHORT.
					Toast.makeText(this, "没有选择歌曲", 0).show();
				}
				break;
			// Started pauses and stops the lyric loop. Paused resumes, with lyrics after 2000 ms.
			// Any other status starts the loaded track, with lyrics after 3000 ms.
			case R.id.lock_btnPlayOrPause:
				if (playerStatus == com.telmerex.music.Status.started) {
					btnPlayOrPause.setImageResource(R.drawable.player_play_normal);
					playManager.pause();
					lrcHandler.removeMessages(0);
				} else if (playerStatus == com.telmerex.music.Status.paused) {
					btnPlayOrPause.setImageResource(R.drawable.player_pause_normal);
					playManager.rePlay();
					lrcHandler.sendEmptyMessageDelayed(0, 2000);
				} else {
					if (playModel != null) {
						btnPlayOrPause
								.setImageResource(R.drawable.player_pause_normal);
						playManager.play(playModel);
						lrcHandler.sendEmptyMessageDelayed(0, 3000);
					} else {
						Toast.makeText(this, "没有选择歌曲", 0).show();
					}
				}
				break;
			case R.id.lock_btnPlayNext:
				if (playerStatus == com.telmerex.music.Status.started
						|| playModel != null) {
					playManager.playNext(false);
					btnPlayOrPause
							.setImageResource(R.drawable.player_pause_normal);
				} else {
					Toast.makeText(this, "没有选择歌曲", 0).show();
				}
				break;

			}
		}
	}

	/**
	 * A null model leaves every view unchanged; a missing artist shows "未知".
	 */
	private void setSongName(PlayModel playModel) {
		if (playModel != null) {
			lockShare.setVisibility(View.VISIBLE);
			songName.setText(playModel.musicName);
			if (playModel.songerName != null) {
				songer.setText(playModel.songerName);
			} else {
				songer.setText("未知");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys return false, so the system may still handle them. Every other key is
		// reported as handled without calling super, so the activity's default key handling never
		// runs for them.
		return !(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
	}

	@Override
	protected void onDestroy() {
		System.out.println("onDestroy================================Lock");
		if (playManager != null && songerImg != null) {
			// Releases the artwork view registered with the manager in loadViews.
			playManager.removePicImageView(songerImg);
		}
		System.gc();
		super.onDestroy();
	}

	ProgressDialog pd = null;

	private void requestSongShareInfo(Context context, PlayModel pm) {

	}

	@Override
	public void playStatusChange(com.telmerex.music.Status status) {
		// Only the started status shows the pause icon; every other status shows play.
		if (status == com.telmerex.music.Status.started) {
			btnPlayOrPause.setImageResource(R.drawable.player_pause_normal);
		} else {
			btnPlayOrPause.setImageResource(R.drawable.player_play_normal);
		}
	}
}
