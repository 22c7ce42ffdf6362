/*
 * Runs music playback in an Android service that wraps an IPlayer from PlayerManager and exposes
 * it to clients through a PlayerAIDL binder built in onCreate. Status-change handlers registered
 * before the player exists wait in a static list and are moved onto the player when the binder is
 * constructed. Audio focus and telephone messages pause playback and record the reason in
 * playPauseType. A later focus gain or call end resumes playback, directly or through a volume
 * fade-in loop, only when the recorded reason matches its own. Foreground mode starts on play only
 * when a notification id and a notification have both been set.
 */
package com.telmerex.music.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.webkit.URLUtil;

import com.telmerex.globalLibrary.util.TelephoneListener.TelephoneMonitor;
import com.telmerex.music.IPlayer;
import com.telmerex.music.PlayerManager;
import com.telmerex.music.Status;
import com.telmerex.music.imp.MusicPlayerConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class MusicPlayerService extends Service {

	/**
	 * Queue of handlers waiting for the player; the MusicPlayerAIDL constructor registers each one
	 * on the new player and empties the list.
	 */
	private static final List<Handler> playerStatusChangeHandlerList = new ArrayList<Handler>();

	/**
	 * Receives a copy (what and obj) of every message the player's own handler gets, before that
	 * handler acts on it.
	 */
	private static Handler mHandler;

	public static void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Once the player exists, registration goes straight to it; before then, null and
	 * already-queued handlers are skipped so the queue holds no duplicates.
	 */
	public static void registerPlayerStatusChangeHandler(Handler handler) {
		if (player != null) {
			player.registerPlayerStatusChangeHandler(handler);
		} else if (handler != null
				&& !playerStatusChangeHandlerList.contains(handler)) {
			playerStatusChangeHandlerList.add(handler);
		}
	}

	/**
	 * Until the player exists this removes the handler from the queue, so it is not attached when
	 * the player is created.
	 */
	public static void unregisterPlayerStatusChangeHandler(Handler handler) {
		if (player != null) {
			player.unregisterPlayerStatusChangeHandler(handler);
		} else {
			playerStatusChangeHandlerList.remove(handler);
		}
	}

	/**
	 * play() calls startForeground only when the id is non-zero and the notification is non-null,
	 * so both must be set first.
	 */
	public static int notification_id = 0;
	public static Notification notification = null;

	private static IPlayer player;
	/**
	 * Set when the last pause came from a transient focus loss, or from the "910e" model case;
	 * focus gain resumes only when it is true, and a permanent loss clears it.
	 */
	private static boolean isPauseByAudioFocusLossTransient = false;

	public enum PlayPauseType {
		user, audioFocusChange, phone, none
	}

	/**
	 * Reason for the last automatic pause. resumePlay and play reset it to none, so the focus and
	 * phone handlers resume only pauses they caused themselves.
	 */
	private PlayPauseType playPauseType = PlayPauseType.none;

	private static String build = null;

	// =============播放淡入效果=========================================
	public static final int FADEIN = 1;
	/**
	 * Fade-in loop, one step per message every 10 ms. If the player is not playing, the volume is
	 * set to 0, playback resumes, and the loop reschedules. While playing, each step adds 0.01
	 * until the volume reaches 1.0, which takes about 100 steps, roughly one second.
	 */
	private Handler mMediaplayerHandler = new Handler() {
		float mCurrentVolume = 1.0f;

		@Override
		public void handleMessage(Message msg) {
			try {
				if (!musicPlayerAIDL.isPlaying()) {
					mCurrentVolume = 0f;
					musicPlayerAIDL.setVolume(mCurrentVolume);
					musicPlayerAIDL.resumePlay();
					sendEmptyMessageDelayed(FADEIN, 10);
				} else {
					mCurrentVolume += 0.01f;
					if (mCurrentVolume < 1.0f) {
						sendEmptyMessageDelayed(FADEIN, 10);
					} else {
						mCurrentVolume = 1.0f;
					}
					musicPlayerAIDL.setVolume(mCurrentVolume);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	private Object audioFocusChangeListener;
	private Handler audioFocusHandler;

	/**
	 * Builds the handler and listener once and reuses them, so audioFocus can abandon focus with
	 * the same listener it requested with. Below API 8 it returns null. Each focus callback
	 * cancels any pending message and posts the new value 400 ms later, so only the last change in
	 * a burst is acted on.
	 */
	private Object getAudioFocusChangeListener() {
		if (getSDKVersion() < 8)
			return null;
		if (audioFocusHandler == null) {
			audioFocusHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					int focusChange = msg.arg1;
					Log.d("musicplayerservice", "focusChange:" + focusChange);
					// The model is cached on the first focus message; the "910e" checks below read
					// it.
					if (build == null) {
						build = android.os.Build.MODEL;
					}
					switch (focusChange) {
					case AudioManager.AUDIOFOCUS_LOSS:// 长时间失去音频焦点，
						try {
							if (musicPlayerAIDL.isPlaying()) {
								musicPlayerAIDL.pause();
								playPauseType = PlayPauseType.audioFocusChange;
								// Cleared so that a later focus gain does not resume after a
								// permanent loss.
								isPauseByAudioFocusLossTransient = false;
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						break;
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
						// 临时失去音频焦点，暂停播放，焦点恢复后再继续。
						try {
							if (musicPlayerAIDL.isPlaying()) {
								musicPlayerAIDL.pause();
								playPauseType = PlayPauseType.audioFocusChange;
								isPauseByAudioFocusLossTransient = true;
							} else if (build.contains("910e")) {
								playPauseType = PlayPauseType.audioFocusChange;
								isPauseByAudioFocusLossTransient = true;
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						break;
					case AudioManager.AUDIOFOCUS_GAIN:
						try {
							Log.d("musicplayerservice",
									"focusChange isPauseByAudioFocusLossTransient:"
											+ isPauseByAudioFocusLossTransient
											+ " ,playStatus: "
											+ musicPlayerAIDL.getPlayerStatus()
											+ " , playPauseType: "
											+ playPauseType);
							// Resumes only off "Coolpad 5895", and only when the last pause was a
							// transient focus loss. A paused player resumes at once on Samsung or
							// "910e" devices and fades in elsewhere; a started player on "910e"
							// gets resumePlay again.
							if (!"Coolpad 5895".equalsIgnoreCase(build)
									&& playPauseType == PlayPauseType.audioFocusChange
									&& isPauseByAudioFocusLossTransient) {
								if (musicPlayerAIDL.getPlayerStatus() == Status.paused) {
									// 对三星进行处理。
									if ((Build.MANUFACTURER
											.contains("samsung") || build
											.contains("910e"))) {
										musicPlayerAIDL.resumePlay();
									} else {
										mMediaplayerHandler.sendEmptyMessageDelayed(
												FADEIN, 10);
									}
								} else if (musicPlayerAIDL.getPlayerStatus() == Status.started
										&& build.contains("910e")) {
									musicPlayerAIDL.resumePlay();
								}
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						break;
					}
				}
			};
		}
		if (audioFocusChangeListener == null) {
			audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

				@Override
				public void onAudioFocusChange(int focusChange) {
					audioFocusHandler.removeMessages(0);
					audioFocusHandler.sendMessageDelayed(audioFocusHandler
							.obtainMessage(0, focusChange, 0), 400);
				}
			};
		}
		return audioFocusChangeListener;
	}

	/**
	 * Created in onCreate; the focus, phone and headset handlers call it without a null check.
	 */
	private MusicPlayerAIDL musicPlayerAIDL;
	private static MusicPlayerService instance;

	public MusicPlayerService() {
		super();
		instance = this;
	}

	public void setPlayPauseType(PlayPauseType playPauseType) {
		this.playPauseType = playPauseType;
	}

	public static MusicPlayerService getInstance() {
		if (instance == null) {
			instance = new MusicPlayerService();
		}
		return instance;
	}

	private class MusicPlayerAIDL extends PlayerAIDL.Stub {

		/**
		 * Obtains the player and stores it in the static field that other code null-checks. It
		 * then drains the queued handlers and installs a handler that forwards each message to
		 * mHandler: message 4 calls prepareAsync, 5 calls start, and 3 logs the failed operation
		 * with the current status.
		 */
		public MusicPlayerAIDL() {
			player = PlayerManager.getPlayer(MusicPlayerService.this,
					"MEDIA_PLAYER");
			if (!playerStatusChangeHandlerList.isEmpty()) {
				Iterator<Handler> iterator = playerStatusChangeHandlerList
						.iterator();
				while (iterator.hasNext()) {
					player.registerPlayerStatusChangeHandler(iterator.next());
					iterator.remove();
				}
			}
			player.setPlayerHandler(new Handler() {

				@Override
				public void handleMessage(Message msg) {
					if (mHandler != null) {
						mHandler.obtainMessage(msg.what, msg.obj)
								.sendToTarget();
					}
					switch (msg.what) {
					case 4:
						player.prepareAsync();
						break;
					case 5:
						player.start();
						break;
					case 3:
						System.err.println("=====>>执行 " + msg.obj + " 操作失败！当前状态："
								+ player.getPlayerStatus());
						break;
					}
				}
			});
		}

		@Override
		public void resumePlay() throws RemoteException {
			// Focus is requested before start, and the reason is cleared afterward, so a later
			// phone or focus event will not resume this user-started playback.
			audioFocus(true);
			player.start();
			playPauseType = PlayPauseType.none;
		}

		@Override
		public void pause() throws RemoteException {
			player.pause();
		}

		@Override
		public void stop() throws RemoteException {
			player.stop();
		}

		@Override
		public void play(String uri) throws RemoteException {
			// Resets the player before setting the new source, then clears the pause reason and
			// requests focus.
			if (notification_id != 0 && notification != null) {
				startForeground(notification_id, notification);
			}
			player.reset();
			player.setDataSource(uri);
			playPauseType = PlayPauseType.none;
			audioFocus(true);
		}

		@Override
		public int getDuration() throws RemoteException {
			// Without a player, these getters return 0, Status.idle or false instead of failing.
			if (player != null) {
				return player.getDuration();
			}
			return 0;
		}

		@Override
		public int getCurrentPosition() throws RemoteException {
			if (player != null) {
				return player.getCurrentPosition();
			}
			return 0;
		}

		@Override
		public Status getPlayerStatus() throws RemoteException {
			if (player != null) {
				return player.getPlayerStatus();
			}
			return Status.idle;
		}

		@Override
		public boolean isPlaying() throws RemoteException {
			if (player != null) {
				return player.isPlaying();
			}
			return false;
		}

		@Override
		public int getBuffer() throws RemoteException {
			if (player == null)
				return 0;
			return player.getBuffer();
		}

		@Override
		public void seekTo(int seek) throws RemoteException {
			player.seekTo(seek);
		}

		@Override
		public void setLooping(boolean isLoop) throws RemoteException {
			player.setLooping(isLoop);
		}

		@Override
		public String getMusicUrl() throws RemoteException {

			return player.getMusicUrl();
		}

		@Override
		public void reset() throws RemoteException {
			player.reset();
		}

		@Override
		public void setVolume(float vol) throws RemoteException {
			player.setVolume(vol, vol);
		}

		@Override
		public int getAudioSessionId() throws RemoteException {
			return player.getAudioSessionId();
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return musicPlayerAIDL;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		musicPlayerAIDL = new MusicPlayerAIDL();
		// Must run before registListener, because registPhoneListener reads "ua" from the config.
		MusicPlayerConfig.setConfig("ua", Build.MODEL);
		registListener();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	private void registListener() {
		registPhoneListener();
	}

	private void registPhoneListener() {
		// Messages 0 and 1 pause playback and mark the reason as phone. Message 2 resumes, but
		// only when the pause was marked as phone.
		AtomicReference<Handler> phoneListenerHandler = new AtomicReference<Handler>(
				new Handler() {

					@Override
					public void handleMessage(Message msg) {
						Log.d("musicplayerservice", " PhoneListener.TYPE:"
								+ msg.what);
						switch (msg.what) {
						case 0:
						case 1:
							// 来电或通话中，暂停播放
							try {
								if (musicPlayerAIDL.isPlaying()) {
									musicPlayerAIDL.pause();
									playPauseType = PlayPauseType.phone;
								}
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							break;
						case 2:
							// 通话结束，恢复播放
							try {
								// On "910e" models, playback resumes immediately if it is still
								// stopped. Otherwise a paused player fades in after 4000 ms, and
								// the reason is cleared now so a second end-of-call message does
								// not schedule another fade.
								if (playPauseType == PlayPauseType.phone
										&& Build.MODEL.contains("910e")
										&& !musicPlayerAIDL.isPlaying()) {
									musicPlayerAIDL.resumePlay();
								} else if (playPauseType == PlayPauseType.phone
										&& musicPlayerAIDL.getPlayerStatus() == Status.paused) {
									mMediaplayerHandler
											.sendEmptyMessageDelayed(FADEIN,
													4000);
									playPauseType = PlayPauseType.none;
								}
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							break;
						}
					}
				});
		System.err.println("==>><<UA = " + MusicPlayerConfig.getString("ua"));
		TelephoneMonitor.registTelephoneListener(this, MusicPlayerConfig
				.getString("ua"), phoneListenerHandler.get());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		TelephoneMonitor.unregisTelephoneListener(this);
		// The player is released first. Errors while abandoning focus or leaving foreground are
		// only printed.
		player.release();
		try {
			// The listener is null below API 8, so focus is abandoned only where it was requested.
			if (getAudioFocusChangeListener() != null)
				audioFocus(false);
			stopForeground(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int getSDKVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * true requests AUDIOFOCUS_GAIN on STREAM_MUSIC and false abandons focus, both with the cached
	 * listener.
	 */
	public void audioFocus(boolean request) {
		if (getSDKVersion() < 8)
			return;
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		AudioManager.OnAudioFocusChangeListener listener = (AudioManager.OnAudioFocusChangeListener) getAudioFocusChangeListener();
		if (request) {
			am.requestAudioFocus(listener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
		} else {
			am.abandonAudioFocus(listener);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * True only for a network URL when the "onlinemusic" config equals "download".
	 */
	private boolean isDownloadToPlay(String url) {
		return URLUtil.isNetworkUrl(url)
				&& "download".equals(MusicPlayerConfig
						.getString("onlinemusic"));

	}

	/**
	 * Headset button toggle. The pause reason is saved and restored around pause so an earlier
	 * automatic reason survives. A paused player resumes only if it was not paused by a call.
	 */
	public class HeadPhoneButtonReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (musicPlayerAIDL != null) {
					if (musicPlayerAIDL.isPlaying()) {
						PlayPauseType orignalPlayPauseType = playPauseType;
						musicPlayerAIDL.pause();
						playPauseType = orignalPlayPauseType;
					} else if (musicPlayerAIDL.getPlayerStatus() == Status.paused
							&& playPauseType != PlayPauseType.phone) {
						musicPlayerAIDL.resumePlay();
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
