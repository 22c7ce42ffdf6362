/*
 * Coordinates music playback as one long-lived instance that wraps the static
 * MusicPlayerServiceManager with a current track, a playlist and artwork. A play request goes
 * through play(PlayModel), then searchPlayModelId when ids are missing, then checkResInfoByXC to
 * resolve a stream URL, and finally the play handler. The play handler prefers a downloaded or
 * cached file, marks the track playing in memory and in the database, configures and starts the
 * player service and registers the status handler. That status handler sends a CmdResPlayNotify
 * for finished tracks and advances through getNextPlayInfo, which follows the play mode kept in
 * shared preferences. The playlist lives in playList and is mirrored to the PlayModel table, while
 * artwork from refreshPic is pushed, with a blurred copy, to weakly held image views and to the
 * notification.
 */
package com.telmerex.imusic.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.RemoteControlClient;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.telmerex.globalLibrary.database.DatabaseHelper;
import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.util.DownloadFileUtil;
import com.telmerex.globalLibrary.util.FileUtil;
import com.telmerex.globalLibrary.util.HeadsetUtil;
import com.telmerex.globalLibrary.util.MD5Util;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.remotecontrolclient.RemoteControlHelper;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.BitmapUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.imusic.utils.HttpDownloader;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.music.Status;
import com.telmerex.music.imp.MusicPlayerConfig;
import com.telmerex.music.service.MusicPlayerServiceManager;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetAdvertiseRing;
import com.telmerex.net.imusic.CmdGetRadioInfo;
import com.telmerex.net.imusic.CmdGetRing;
import com.telmerex.net.imusic.CmdResPlayNotify;
import com.telmerex.net.imusic.element.Notification;
import com.telmerex.net.imusic.element.PicInfo;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.HttpComm;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.model.TrackModel;
import com.fenberen.mengwen.ui.player.PlayerActivity;
import com.fenberen.mengwen.ui.ring.Lib_ColorringManage;
import com.fenberen.mengwen.ui.ring.Lib_LocalRingSetting;
import com.fenberen.mengwen.ui.ring.Lib_RecommandColorring;
import com.fenberen.mengwen.ui.ring.Lib_RingRecommand;
import com.fenberen.mengwen.ui.ring.MyColorRingActivity;
import com.fenberen.mengwen.util.JsonParser;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single instance created lazily by getInstance and kept in a static field. The player itself is
 * reached only through the static MusicPlayerServiceManager; this class holds the state around it:
 * current model, playlist, listeners, artwork views, ring-screen callbacks and the broadcast
 * receiver.
 */
public class MusicPlayManager {

	private static MusicPlayManager instance;

	/**
	 * Both actions are added to the receiver's filter by the play handler; the first only pauses
	 * when its "command" extra equals "pause", the second pauses unconditionally.
	 */
	public static final String MUSIC_SERVICE_COMMAND = "com.android.music.musicservicecommand";
	public static final String MUSIC_SERVICE_COMMAND_PAUSE = "com.android.music.musicservicecommand.pause";
	
	/**
	 * Play modes persisted under PLAY_MODE. In getNextPlayInfo, LIST steps through the list and
	 * wraps at both ends, RANDOM picks a random index and SINGLE returns the current track again;
	 * radio lists always use LIST.
	 */
	public static final int PLAY_MODE_LIST = 0;
	public static final int PLAY_MODE_RANDOM = 1;
	public static final int PLAY_MODE_SINGLE = 2;
	private static final String PLAY_MODE = "PLAY_MODE";
	private static final int PLAY_LIST_MUSIC_MAX_SIZE = 500;
	
	/**
	 * Bitmap shown by every blur view: either the last blurred artwork or the unblurred default
	 * from getMusicBlurDef. Written from the main-thread runnables in refreshBlurPicViews and read
	 * back by getBlurBitmap.
	 */
	private Bitmap mBlurBitmap;
	
	/**
	 * Views are held weakly so registering one does not keep an activity alive; entries whose view
	 * was collected are skipped during refresh but stay in the list until removed by equality.
	 */
	private List<WeakReference<ImageView>> picViews;
	private List<WeakReference<ImageView>> blurPicViews;
	/**
	 * Current track. getPlayModel fills it from the stored row flagged as playing when it is null;
	 * setPlayModel never sets it back to null.
	 */
	private PlayModel playModel;

	/**
	 * 下一首
	 */
	private PlayModel nextPlayInfo;

	/**
	 * Guards getNewRadio so only one radio request is in flight; both network callbacks clear it.
	 */
	private boolean isGetNewRadio = false;

	/**
	 * In-memory playlist. getPlayList loads it from rows with isRadio=0 ordered by id;
	 * savePlayModelList and updatePlayModelList replace it with the caller's own list object, so
	 * later changes to that list change the playlist too.
	 */
	private List<PlayModel> playList;
	/**
	 * True once random mode has stored a pick in nextPlayInfo; getNextPlayInfo clears it when
	 * moving backwards or when the stored pick has become the current track.
	 */
	private boolean hasGetRundom = false;
	private boolean hasGetDayModel = false; // 只取一次每日推荐

	private boolean hasSetPlayModel = false;
	private boolean hasTryPlayNext = false;
	/**
	 * Set just before the advertisement URL starts and cleared when it completes or when a track
	 * without advertisement is resolved; the status handler also compares the service URL with the
	 * advertisement URL before treating a completion as the advertisement's.
	 */
	public boolean isPlayAdvertiseRing = false; // 是不是准备播放广告音乐

	/**
	 * Each list is also its own lock. Entries are weak, so a listener vanishes once its owner is
	 * collected, and cleared entries are pruned by the notify methods.
	 */
	private List<WeakReference<PlayModelChangeListener>> playModelChangeListeners = new ArrayList<WeakReference<PlayModelChangeListener>>();
	private List<WeakReference<PlayModeChangeListener>> playModeChangeListeners = new ArrayList<WeakReference<PlayModeChangeListener>>();
	private List<WeakReference<PlayStatusChangeListener>> playStatusChangeListeners = new ArrayList<WeakReference<PlayStatusChangeListener>>();

	/**
	 * Created by getPlayHandler on the looper of the thread that first calls it. handleMessage
	 * does not read the message code, so any message runs the same playback sequence.
	 */
	private Handler playHandler;
	/**
	 * Runs on the main looper; it is registered with the player service on each play and also
	 * hosts the checkPlayStatusRunable polling.
	 */
	private Handler playerStatusChangeHandler;
	private Context mContext;
	/**
	 * Set to 1 on Wi-Fi and 2 otherwise, and only for network URLs that contain neither of the two
	 * type markers checked in the play handler.
	 */
	private int lastNetType;// 上次播放时的网络连接类型
	/**
	 * Pauses a started player on the music-service command "pause", the pause action, the reminder
	 * broadcast and the alert-start broadcast, recording in the flag declared below that a
	 * broadcast did it. The alert-finish broadcast resumes only when the player is paused and that
	 * flag is set, so a pause the user made stays in place. The play handler registers it once;
	 * stopPlayMusic(true) unregisters it.
	 */
	private BroadcastReceiver musicServiceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MUSIC_SERVICE_COMMAND.equals(intent.getAction())) {
				System.out.println("===>>>musicservicecommand：pause");
				String strCmd = intent.getStringExtra("command");
				if ("pause".equals(strCmd)) {
					try {
						// Only a started player is paused, and only then is the flag set;
						// exceptions are printed and swallowed so one broadcast cannot break the
						// receiver.
						if (getPlayStatus() == Status.started) {
							isPauseByYulongAlert = true;
							pause();
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}
				}
			} else if (MUSIC_SERVICE_COMMAND_PAUSE.equals(intent.getAction())) {
				try {
					if (getPlayStatus() == Status.started) {
						isPauseByYulongAlert = true;
						pause();
					}
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			} else if ("android.intent.action.EVENT_REMINDER_FIRED"
					.equals(intent.getAction())) {
				System.out.println("===>>>EVENT_REMINDER_FIRED：pause");
				try {
					if (getPlayStatus() == Status.started) {
						isPauseByYulongAlert = true;
						pause();
					}
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			} else if ("yulong.alert.start".equals(intent.getAction())) {
				try {
					if (getPlayStatus() == Status.started) {
						isPauseByYulongAlert = true;
						pause();
					}
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			} else if ("yulong.alert.finish".equals(intent.getAction())) {
				// Resuming clears the flag so a second finish broadcast does not restart playback.
				try {
					if (getPlayStatus() == Status.paused
							&& isPauseByYulongAlert) {
						rePlay();
						isPauseByYulongAlert = false;
					}
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			}
		}
	};
	/**
	 * Set by the pausing branches of the receiver above; cleared only after the finish broadcast
	 * resumes playback.
	 */
	boolean isPauseByYulongAlert;

	/**
	 * Prefers the application context so the long-lived instance does not keep an activity,
	 * falling back to the given context when that is null. Instance field initializers, including
	 * the two headset listener fields declared further down, run before this body, so both
	 * listeners are already set when they are registered here.
	 */
	private MusicPlayManager(Context context) {
		if (mContext == null) {
			Context context2 = context.getApplicationContext();
			if (context2 != null)
				mContext = context2;
			else
				mContext = context;
			HeadsetUtil.registHeadsetStateListener(mContext,
					headsetStateListener);
			// 注册耳机按钮监听
			HeadsetUtil.registHeadsetMediaButtonClickListener(mContext,
					headsetMediaButtonListener);
		}
	}

	/**
	 * Callbacks run inside the iteration while the list lock is held; cleared references are
	 * collected and removed only after the loop, since removing during a for-each would throw
	 * ConcurrentModificationException. For the same reason a callback must not add or remove
	 * listeners of this kind.
	 */
	private void notifyPlayModelChangeListeners(PlayModel playModel) {
		synchronized (playModelChangeListeners) {
			List<WeakReference<PlayModelChangeListener>> needRemoveListener = new ArrayList<WeakReference<PlayModelChangeListener>>();

			for (WeakReference<PlayModelChangeListener> refListener : playModelChangeListeners) {
				PlayModelChangeListener listener = refListener.get();
				if (listener != null) {
					listener.playModelChange(playModel);
				} else {
					needRemoveListener.add(refListener);
				}
			}
			if (needRemoveListener.size() > 0) {
				playModelChangeListeners.removeAll(needRemoveListener);
			}

		}
	}

	/**
	 * Same pattern as notifyPlayModelChangeListeners: call live listeners, then prune cleared
	 * references after the loop.
	 */
	private void notifyPlayModeChangeListeners() {
		synchronized (playModeChangeListeners) {
			List<WeakReference<PlayModeChangeListener>> needRemoveListener = new ArrayList<WeakReference<PlayModeChangeListener>>();

			for (WeakReference<PlayModeChangeListener> refListener : playModeChangeListeners) {
				PlayModeChangeListener listener = refListener.get();
				if (listener != null) {
					listener.playModeChange();
				} else {
					needRemoveListener.add(refListener);
				}
			}
			if (needRemoveListener.size() > 0) {
				playModeChangeListeners.removeAll(needRemoveListener);
			}

		}
	}

	/**
	 * Same pattern again; called by the status handler with the current service status on every
	 * status message.
	 */
	private void notifyPlayStatusChangeListeners(Status playStatus) {
		synchronized (playStatusChangeListeners) {
			List<WeakReference<PlayStatusChangeListener>> needRemoveListener = new ArrayList<WeakReference<PlayStatusChangeListener>>();

			for (WeakReference<PlayStatusChangeListener> refListener : playStatusChangeListeners) {
				PlayStatusChangeListener listener = refListener.get();
				if (listener != null) {
					listener.playStatusChange(playStatus);
				} else {
					needRemoveListener.add(refListener);
				}
			}
			if (needRemoveListener.size() > 0) {
				playStatusChangeListeners.removeAll(needRemoveListener);
			}

		}
	}
	/**
	 * 播放状态Handler
	 * 
	 * @param context
	 * @return
	 */
	Handler getPlayerStatusChangeHandler(Context context) {
		// Created once on the main looper of the first caller's context; later calls return the
		// same handler and ignore their argument.
		if (playerStatusChangeHandler == null) {
			playerStatusChangeHandler = new Handler(context.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					try {
						// On completion there are three cases: the advertisement just ended, so
						// its id is reported and the real track is played; the track ended before
						// checkPlayStatusRunable reported it, so it is reported and playNext runs
						// from either network callback; or it was already reported, so playNext
						// runs at once.
						if (MusicPlayerServiceManager.getPlayerStatus() == Status.playbackCompleted) {
							// 成功结束
							if (isPlayAdvertiseRing
									&& MusicPlayerServiceManager
											.getMusicUrl()
											.equals(getPlayModel().advertiseRing.ringUrl)) {// 播放的是广告，结束了，准备播歌曲
								isPlayAdvertiseRing = false;
								CmdResPlayNotify cmdResPlayNotify = new CmdResPlayNotify();
								cmdResPlayNotify.request.resId = playModel.advertiseRing.advertiseId;// 上报广告id
								NetworkManager.getInstance().connector(
										mContext, cmdResPlayNotify,
										new QuietHandler(mContext) {
											@Override
											protected void networkEnd(
													Object cmdObj) {
												play(playModel);
											}

											@Override
											protected void networkError(
													Object cmdObj,
													String errorCode,
													String errorDesc) {
												super.networkError(cmdObj,
														errorCode, errorDesc);
												play(playModel);
											}
										});
								play(getPlayModel());
							} else if (!playModel.isSendPlaySuccessMsg) {
								// Setting the flag before the request keeps a later completion or
								// poll from reporting the same play twice.
								playModel.isSendPlaySuccessMsg = true;
								CmdResPlayNotify cmdResPlayNotify = new CmdResPlayNotify();
								cmdResPlayNotify.request.resId = playModel.resID;
								cmdResPlayNotify.request.resType = playModel.type;
								NetworkManager.getInstance().connector(
										mContext, cmdResPlayNotify,
										new QuietHandler(mContext) {
											@Override
											protected void networkEnd(
													Object cmdObj) {
												playNext(false);
											}

											@Override
											protected void networkError(
													Object cmdObj,
													String errorCode,
													String errorDesc) {
												super.networkError(cmdObj,
														errorCode, errorDesc);
												playNext(false);
											}
										});
							} else {
								playNext(false);
							}
						}
						// Runs for every status message, not only completion, so listeners and the
						// notification's play/pause button follow each state change.
						notifyPlayStatusChangeListeners(getPlayStatus());
						setRemoteViewPlayStatus(getPlayStatus());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}
		return playerStatusChangeHandler;
	}
	/**
	 * Polls every 5 seconds on the status handler while an online track (musicType 0) is current
	 * and reports the play once. With no finishTime it reports inside the last second, e.g. total
	 * 200000 ms and position 199500 ms gives 500; with finishTime 30 it reports from 30000 ms on.
	 * After reporting, or when the model is null or local, it stops reposting itself. The play
	 * handler starts it 3 seconds after each play.
	 */
	Runnable checkPlayStatusRunable = new Runnable() {
		@Override
		public void run() {
			if (playModel != null && playModel.musicType == 0) {
				if (!isPlayAdvertiseRing && isPlaying()
						&& !playModel.isSendPlaySuccessMsg) {
					int currentTime = getCurrentPostion();
					int totalTime = getDuration();
					if ((playModel.finishTime <= 0 && (currentTime > 0	&& (totalTime - currentTime) <= 1000) && (totalTime - currentTime) >= 0)
							|| (playModel.finishTime > 0	&& currentTime >= playModel.finishTime * 1000)) {
						playModel.isSendPlaySuccessMsg = true;
						CmdResPlayNotify cmdResPlayNotify = new CmdResPlayNotify();
						cmdResPlayNotify.request.resId = playModel.resID;
						cmdResPlayNotify.request.resType = playModel.type;
						NetworkManager.getInstance().connector(mContext,
								cmdResPlayNotify, null);
						playerStatusChangeHandler
								.removeCallbacks(checkPlayStatusRunable);

					} else {
						playerStatusChangeHandler.postDelayed(
								checkPlayStatusRunable, 5000);
					}

				} else {
					playerStatusChangeHandler.postDelayed(
							checkPlayStatusRunable, 5000);
				}
			}
		}

	};
	/**
	 * Connection returned by MusicPlayerServiceManager.bindService; null means not bound. The
	 * first play binds with the track URL, later plays only stop the current track, and
	 * stopPlayMusic(true) unbinds and clears it.
	 */
	private ContextWrapper cw;
	/**
	 * Set by the play handler once the receiver is registered so it is registered only once;
	 * cleared when stopPlayMusic(true) unregisters it.
	 */
	private boolean isMusicServiceReceiverRegistered = false;
	/**
	 * Set from outside; while true, the media-button listener ignores every key.
	 */
	public boolean isPhoneing() {
		return isPhoneing;
	}

	public void setPhoneing(boolean isPhoneing) {
		this.isPhoneing = isPhoneing;
	}

	/**
	 * On unplug, pauses a started player when the SettingManager option is on. Otherwise it
	 * resumes a paused player after 200 ms through a Handler built on the calling thread's looper.
	 */
	private final HeadsetUtil.IHeadsetState headsetStateListener = new HeadsetUtil.IHeadsetState() {

		@Override
		public void headsetPull(String deviceName, boolean isbuildInMicrophone) {
			//如果播放的时候，拔出耳机暂停播放
			if (SettingManager.getInstance().getOutPaseCheck(mContext)) {
				if (getPlayStatus() == Status.started) {
					pause();
				}
			} else {
				new Handler() {
					public void handleMessage(Message msg) {
						if (getPlayStatus() == Status.paused) {
							rePlay();
						}
						super.handleMessage(msg);
					}
				}.sendEmptyMessageDelayed(0, 200);
			}
		}

		@Override
		public void headsetPlug(String deviceName, boolean isbuildInMicrophone) {

		}
	};
	private boolean isPhoneing = false;
	/**
	 * 耳机按钮监听
	 */
	private final HeadsetUtil.IHeadsetMediaButton headsetMediaButtonListener = new HeadsetUtil.IHeadsetMediaButton() {

		@Override
		public void mediaButtonClick(KeyEvent event) {
			// Only key-up events act, so one press performs one action, and nothing happens unless
			// the line-control setting is on. Play/pause toggles started and paused; from any
			// state other than started, preparing or prepared it plays the current model and sets
			// the remote control state to playing.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				Log.i("mediaButtonClick", isPhoneing + "===>>>mediaButton keyCode:"
						+ event.getKeyCode());
				Status playerStatus = MusicPlayerServiceManager
						.getPlayerStatus();

				if (SettingManager.getInstance().getLinecontroCheck(mContext)) {

					PlayModel playinfo = getPlayModel();

					switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_HEADSETHOOK:
					case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
						if (playerStatus == Status.started) {
							if (!isPhoneing) {
								pause();
							}
						} else if (playerStatus == Status.paused) {
							if (!isPhoneing) {
								rePlay();
							}
						} else if (!Arrays.asList(new Status[] {
								Status.started, Status.preparing,
								Status.prepared }).contains(playerStatus)) {//如果没播放
							if (!isPhoneing) {
								if(playinfo!=null){
									play(playinfo);
								}
								RemoteControlHelper
										.setRemoteControlClientState(RemoteControlClient.PLAYSTATE_PLAYING);
							}
						}
						break;
					case KeyEvent.KEYCODE_MEDIA_PLAY:

						if (playerStatus == Status.paused) {
							if (!isPhoneing)
								rePlay();
						} else if (!Arrays.asList(new Status[] {
								Status.started, Status.preparing,
								Status.prepared }).contains(playerStatus)) {
							if (playinfo != null && !isPhoneing)
								play(playinfo);
						}
						break;
					case KeyEvent.KEYCODE_MEDIA_PAUSE:
						if (!isPhoneing) {
							pause();
						}
						break;
					case KeyEvent.KEYCODE_MEDIA_NEXT:
						if (!isPhoneing) {
							// Next and previous share the same EventHelper key, so the isRubbish
							// check with 1000 filters both keys together.
							if (!EventHelper.isRubbish(mContext, "preOrNext",
									1000)) {
								playNext(false);
							}
						}

						break;
					case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
						if (!isPhoneing) {
							if (!EventHelper.isRubbish(mContext, "preOrNext",
									1000)) {
								playPre(false);
							}
						}
						break;
					}
				}
			}
		}
	};
	/**
	 * Lyric offset for the current model; setPlayModel resets it to 0 whenever a new model is set.
	 */
	private int playModelLrcOffset = 0;

	public void setHasGetRundom(boolean hasGetRundom) {
		this.hasGetRundom = hasGetRundom;
	}

	/**
	 * The context is used only by the first call, which builds the instance; later arguments are
	 * ignored.
	 */
	public static MusicPlayManager getInstance(Context context) {
		if (instance == null) {
			instance = new MusicPlayManager(context);
		}
		return instance;
	}

	/**
	 * Restores the stored playing row when nothing is current. If none exists, setPlayModel
	 * ignores the null, so every call queries the database again until a model is set.
	 */
	public PlayModel getPlayModel() {
		if (playModel == null) {
			setPlayModel(getCurrentPlayInfo(false));
		}
		return playModel;
	}

	/**
	 * Null is ignored. Listeners are notified and an artwork refresh is scheduled only when at
	 * least one model listener exists; the refresh is moved to 3 seconds after the latest change
	 * by removing any pending one first.
	 */
	public void setPlayModel(PlayModel playModel) {
		if (playModel != null) {
			this.playModel = playModel;
			this.playModelLrcOffset = 0;
			if (!playModelChangeListeners.isEmpty()) {
				notifyPlayModelChangeListeners(playModel);
				getPlayHandler().removeCallbacks(updatePicRunnable);
				getPlayHandler().postDelayed(updatePicRunnable, 3000);
			}
			hasSetPlayModel = true;
		}
	}


	public int getPlayModelLrcOffset() {
		return playModelLrcOffset;
	}

	public void setPlayModelLrcOffset(int playModelLrcOffset) {
		this.playModelLrcOffset = playModelLrcOffset;
	}

	public boolean hasTryPlayNext() {
		return hasTryPlayNext;
	}

	public void setHasTryPlayNext(boolean hasTryPlayNext) {
		this.hasTryPlayNext = hasTryPlayNext;
	}

	/**
	 * Duplicates are detected by identity. Only a weak reference is stored, so the caller must
	 * keep its own strong reference or the listener is silently dropped.
	 */
	public void addPlayModelChangeListener(PlayModelChangeListener listener) {

		synchronized (playModelChangeListeners) {
			boolean isExist = false;
			for (WeakReference<PlayModelChangeListener> refListener : playModelChangeListeners) {
				if (refListener.get() != null && refListener.get() == listener) {
					isExist = true;
					break;
				}
			}
			if (!isExist)
				playModelChangeListeners.add(new WeakReference<PlayModelChangeListener>(
						listener));

		}
	}

	public void addPlayModeChangeListener(PlayModeChangeListener listener) {
		synchronized (playModeChangeListeners) {
			boolean isExist = false;
			for (WeakReference<PlayModeChangeListener> refListener : playModeChangeListeners) {
				if (refListener.get() != null && refListener.get() == listener) {
					isExist = true;
					break;
				}
			}
			if (!isExist)
				playModeChangeListeners
						.add(new WeakReference<PlayModeChangeListener>(listener));

		}
	}

	public void addPlayStatusChangeListener(PlayStatusChangeListener listener) {
		synchronized (playStatusChangeListeners) {
			boolean isExist = false;
			for (WeakReference<PlayStatusChangeListener> refListener : playStatusChangeListeners) {
				if (refListener.get() != null && refListener.get() == listener) {
					isExist = true;
					break;
				}
			}
			if (!isExist)
				playStatusChangeListeners
						.add(new WeakReference<PlayStatusChangeListener>(listener));

		}
	}

	/**
	 * Removal happens inside the for-each, which is safe only because the loop breaks right after;
	 * only the first match is removed.
	 */
	public void removePlayModelChangeListener(PlayModelChangeListener listener) {

		synchronized (playModelChangeListeners) {
			for (WeakReference<PlayModelChangeListener> refListener : playModelChangeListeners) {
				if (refListener.get() != null && refListener.get() == listener) {
					playModelChangeListeners.remove(refListener);
					break;
				}
			}

		}
	}

	public void removePlayModeChangeListener(PlayModeChangeListener listener) {
		synchronized (playModeChangeListeners) {
			for (WeakReference<PlayModeChangeListener> refListener : playModeChangeListeners) {
				if (refListener.get() != null && refListener.get() == listener) {
					playModeChangeListeners.remove(refListener);
					break;
				}
			}

		}
	}

	public void removePlayStatusChangeListener(PlayStatusChangeListener listener) {
		synchronized (playStatusChangeListeners) {
			for (WeakReference<PlayStatusChangeListener> refListener : playStatusChangeListeners) {
				if (refListener.get() != null && refListener.get() == listener) {
					playStatusChangeListeners.remove(refListener);
					break;
				}
			}

		}
	}

	public Status getPlayStatus() {
		return MusicPlayerServiceManager.getPlayerStatus();
	}

	/**
	 * 添加需要修改的图片，当播放信息改变的时候，会自动切换图片内容
	 * 
	 * @param imgView
	 */
	public void addPicImageView(ImageView imgView) {
		// A view equal to one already registered is ignored. A new view triggers an immediate
		// artwork refresh posted on the play handler, replacing any pending delayed refresh.
		if (picViews == null) {
			picViews = new ArrayList<WeakReference<ImageView>>();
		}
		boolean hasExist = false;
		for (WeakReference<ImageView> weakImage : picViews) {
			if (weakImage.get() != null && weakImage.get().equals(imgView)) {
				hasExist = true;
				break;
			}
		}
		if (!hasExist) {
			WeakReference<ImageView> img = new WeakReference<ImageView>(imgView);
			picViews.add(img);
			getPlayHandler().removeCallbacks(updatePicRunnable);
			getPlayHandler().post(updatePicRunnable);
		}
	}

	/**
	 * 添加需要高斯模糊化的图片ids
	 * 
	 * @param imgView
	 */
	public void addBlurPicImageView(ImageView imgView) {
		// The first picture entry is used as the tag. With no picture, mBlurBitmap becomes the
		// unblurred default and DEFAULT_TAG sends refreshBlurPicViews to refreshDefBlurPicViews;
		// with a picture, the existing mBlurBitmap is reused without blurring again, and a null
		// one also falls back to the default.
		if (blurPicViews == null) {
			blurPicViews = new ArrayList<WeakReference<ImageView>>();
		}
		boolean hasExist = false;
		for (WeakReference<ImageView> weakImage : blurPicViews) {
			if (weakImage.get() != null && weakImage.get().equals(imgView)) {
				hasExist = true;
				break;
			}
		}
		if (!hasExist) {
			WeakReference<ImageView> img = new WeakReference<ImageView>(imgView);
			blurPicViews.add(img);
			
			String tag = null;
			if (playModel != null && playModel.picInfos != null
					&& playModel.picInfos.size() > 0)
				tag = playModel.picInfos.get(0);
			if (TextUtils.isEmpty(tag)) {
				mBlurBitmap = getMusicBlurDef();
				tag = DEFAULT_TAG;
			}
			System.out.println("===>>>addbur refresh tag:"+tag+" imgview:"+imgView);
			refreshBlurPicViews(mBlurBitmap,false,tag);
		}
	}

	public void removePicImageView(ImageView imgView) {
		if (picViews != null) {
			synchronized (picViews) {
				// Synchronized on the list and stops after the first match, so removing during the
				// loop does not reach the next iteration.
				for (WeakReference<ImageView> img : picViews) {
					if (img.get() != null && img.get().equals(imgView)) {
						picViews.remove(img);
						break;
					}
				}
			}
		}
	}
	
	public void removeBlurPicImageView(ImageView imgView) {
		if (blurPicViews != null) {
			synchronized (blurPicViews) {
				for (WeakReference<ImageView> img : blurPicViews) {
					if (img.get() != null && img.get().equals(imgView)) {
						blurPicViews.remove(img);
						break;
					}
				}
			}
		}
	}
	public boolean isPlaying() {
		return MusicPlayerServiceManager.getPlayerStatus() == Status.started;
	}

	/**
	 * Always stops the player. Unbinding, clearing the connection and unregistering the receiver
	 * happen only when isStopService is true and a connection exists.
	 */
	public void stopPlayMusic(boolean isStopService) {
		MusicPlayerServiceManager.stop();
		hasSetPlayModel = false;
		if (isStopService && cw != null) {
			MusicPlayerServiceManager.unbindService(cw);
			cw = null;
			if (mContext != null && musicServiceReceiver != null)
				mContext.unregisterReceiver(musicServiceReceiver);
			isMusicServiceReceiverRegistered = false;
		}
	}

	/**
	 * Does nothing during a phone call. Ring-screen previews are stopped first so only the main
	 * player is affected; pauseForLocal pauses without stopping them.
	 */
	public void pause() {
		if(!isCalling()){
			colseAllRingCall();
			MusicPlayerServiceManager.pause();
		}
	}

	public void pauseForLocal() {
		if(!isCalling()){
			MusicPlayerServiceManager.pause();
		}
	}

	/**
	 * Each ring-screen callback set through a setMusicCallBack overload is told to stop; unset
	 * ones are skipped.
	 */
	public void colseAllRingCall() {
		if (mMusicCallBack != null) {
			mMusicCallBack.stopMusic();
		}
		if (mLib_RecommandColorring_MusicCallBack != null) {
			mLib_RecommandColorring_MusicCallBack.stopMusic();
		}
		if (mLib_ColorringManage_MusicCallBack != null) {
			mLib_ColorringManage_MusicCallBack.stopMusic();
		}
		if (mLib_LocalRing_MusicCallBack != null) {
			mLib_LocalRing_MusicCallBack.stopMusic();
		}
		if (mLib_RingRecommand_MusicCallBack != null) {
			mLib_RingRecommand_MusicCallBack.stopMusic();
		}
	}

	public void rePlay() {
		if(!isCalling()){
			colseAllRingCall();
				MusicPlayerServiceManager.rePlay();
			}
	}

	/**
	 * Ring previews and the current track are stopped before the null check, so a null model still
	 * stops playback before the warning. Nothing more happens during a call. Local tracks
	 * (musicType 1) go straight to checkResInfoByXC; online tracks warn when offline but continue,
	 * and first look up their ids when resID is 0 or contentId is null.
	 */
	public void play(final PlayModel playModel) {
		colseAllRingCall();
		stopPlayMusic(false);
		if (playModel == null) {
			AppUtils.showToastWarn(mContext, "歌曲不存在 ");
			return;
		}
		if(!isCalling()){

		System.out
				.println(playModel.musicType + "playModel.musicType======"
						+ playModel.musicType);
		if (playModel.musicType == 1) {
			setPlayModel(playModel);
			checkResInfoByXC(playModel, false, getPlayHandler());
		} else {
			if (!HttpComm.isNetworkAvailable(ImusicApplication.getInstance())) {
				AppUtils.showToast(ImusicApplication.getInstance(),
						"请检查网络链接！");
			}

			if (playModel.resID == 0 || playModel.contentId == null) {
				searchPlayModelId(playModel);
			} else {
				setPlayModel(playModel);
				checkResInfoByXC(playModel, false, getPlayHandler());
			}
		}
	}
	}

	/**
	 * Tag put on image views that show default art; the refresh methods compare tags to skip views
	 * already showing the same image.
	 */
	private static final String DEFAULT_TAG = "default";

	/**
	 * In checkResInfo, true once an already known URL has been sent to play, so the later
	 * ring-info response only updates metadata and sends message 2 instead of 0.
	 */
	private boolean isSendToPlay = false;

	/**
	 * 校验资源，拼接歌曲地址
	 */
	private void checkResInfo(final PlayModel playModel, boolean changeHQ,
			final Handler handler) {
		// Reset on every call so a value left from the previous track cannot suppress the URL
		// update in the response.
		isSendToPlay = false;
		if (playModel.musicType == 0) {
			// Offline with a visible notification, the notification is rebuilt with this track's
			// info before any other step.
			if (!NetworkUtil.isNetworkConnectivity(mContext)
					&& AppUtils.isShowingNotification) {
				AppUtils.initNotification(mContext);
				AppUtils.setRemoteView(mContext, R.id.trackInfo, playModel);
			}
			if (!NetworkUtil.isNetworkConnectivity(mContext)
					|| !canUsingNetwork(mContext, false)) {
				// Offline or with mobile data disabled, a non-radio track falls back to the
				// downloaded .mp3 and then to the cache file; with neither, or on any exception,
				// message 1 is sent, a toast shown and the method returns.
				if (!playModel.isSoundRaido()) {

					String path;
					try {
						path = DownloadManager.getInstance().getMusicDowanloadPath(
								mContext, playModel.resID, playModel.musicName,
								playModel.songerName);
		
						String setPath = path + ".mp3";
						String cachePath = FileUtils.getMusicCachePath(mContext);
						cachePath = FileUtils.getMusicCachePath(playModel, cachePath);
						boolean hasDownload = FileUtil.fileExists(setPath);
						boolean hasCached = FileUtil.fileExists(cachePath);
						if (hasDownload) {
							playModel.musicUrl = setPath;
						} else if (hasCached) {
							playModel.musicUrl = cachePath;
						} else {
							handler.sendEmptyMessage(1);
							AppUtils.showToast(mContext, "无可用网络连接");
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
						AppUtils.showToast(mContext, "无可用网络连接");
						return;
					}
				}
			}

			// Radio tracks with a URL are played directly when the URL is local or the network may
			// be used; canUsingNetwork is called with toasts enabled here.
			if (playModel.isSoundRaido() && playModel.musicUrl != null) {
				Log.d("checkResInfo", "checkResInfo SoundRaido="
						+ playModel.musicUrl);
				if ((playModel.musicUrl != null && !URLUtil
						.isNetworkUrl(playModel.musicUrl))
						|| canUsingNetwork(mContext, true)) {
					getPlayHandler().sendEmptyMessage(0);
				}
			} else {

				// A non-null URL longer than 4 characters counts as usable and is played at once
				// (message 0) when local or when the network is allowed, before any metadata
				// request.
				if (playModel.musicUrl != null
						&& !playModel.musicUrl.equals(null)
						&& playModel.musicUrl.length() > 4) {
					Log.d("checkResInfo", "checkResInfo musicUrl="
							+ playModel.musicUrl);
					if ((playModel.musicUrl != null && !URLUtil
							.isNetworkUrl(playModel.musicUrl))
							|| canUsingNetwork(mContext, false)) {
						getPlayHandler().sendEmptyMessage(0);
						isSendToPlay = true;
					}
				}
				// After an early play, the metadata request is skipped silently when offline or
				// mobile data is disabled; otherwise the request needs an allowed network, checked
				// with a toast.
				if (isSendToPlay) {
					if (!NetworkUtil.isNetworkConnectivity(mContext)
							|| !canUsingNetwork(mContext, false)) {
						return;
					}
				} else {
					if (!canUsingNetwork(mContext, true)) {
						return;
					}
				}

				CmdGetRing getRing = new CmdGetRing();
				getRing.request.kind = 4;
				getRing.request.resId = playModel.resID;
				getRing.request.resType = 5;
				getRing.request.parentId = playModel.parentId;
				getRing.request.parentPath = playModel.parentPath;
				int bitRate;
				// changeHQ forces 2; on Wi-Fi or 4G the Wi-Fi quality setting applies, on other
				// networks the mobile setting.
				if(changeHQ){
					bitRate = 2;
				}
				else if ("wifi".equals(NetworkUtil
						.getNetworkType(mContext))
						|| NetworkUtil.is4GConnectivity(mContext)) {
					bitRate = SettingManager.getInstance().getWifiListenSoundQuality(mContext);
				} else {
					bitRate = SettingManager.getInstance().getMobListenSoundQuality(mContext);
				}
				getRing.request.bitRate = bitRate;
				NetworkManager.getInstance().connector(mContext, getRing,
						new QuietHandler(mContext) {
							@Override
							protected void networkEnd(Object cmdObj) {
								final CmdGetRing cmdGetRing = (CmdGetRing) cmdObj;
								// Copies metadata from the response into the same model object the
								// play handler reads. The URL is replaced only if nothing was
								// played yet; popupMode defaults to 1 when missing, and album and
								// singer ids are overwritten only by positive values.
								playModel.musicName = cmdGetRing.response.songer;
								playModel.songerName = cmdGetRing.response.singger;
								playModel.lrc = cmdGetRing.response.lyric;
								if(!isSendToPlay){
									playModel.musicUrl = cmdGetRing.response.fullListUrl;
								}
								playModel.finishTime = cmdGetRing.response.finishTime;
								playModel.popupMode = cmdGetRing.response.popupMode == null ? 1 : cmdGetRing.response.popupMode;
								if (cmdGetRing.response.albumId > 0)
									playModel.albumId = cmdGetRing.response.albumId;
								playModel.album = cmdGetRing.response.album;
								playModel.albumPic = cmdGetRing.response.albumPic;
								if (cmdGetRing.response.singerId > 0)
									playModel.singerId = cmdGetRing.response.singerId;
								playModel.singerPic = cmdGetRing.response.singerPic;
								if(cmdGetRing.response.listenHq != null) playModel.isShowListenHq = cmdGetRing.response.listenHq==1;
								if (cmdGetRing.response.isSubscribeHQ != null) playModel.isSubscribeHQ = cmdGetRing.response.isSubscribeHQ == 1;
								if ( cmdGetRing.response.flag != null) playModel.flag = cmdGetRing.response.flag.toJSON(null).toString();
								// A flag that needs the listen price check hands off to
								// purchaseResLocal and sends no play message; a flag with an
								// advertisement plays the advertisement first; otherwise the track
								// is played.
								if (playModel.flag != null && playModel.needListenPriceCheck()) {
									ServiceManager.getInstance().purchaseResLocal(mContext, playModel.resID, playModel.parentId, 5, 1);
									return;
								} else {
									if(playModel.flag != null && playModel.hasAdvertise()){//有广告
										playAdvertiseRing(playModel);
									}else{
										isPlayAdvertiseRing = false;
										// With the listen-save setting on, a background thread
										// writes the lyric next to the download path and the cache
										// path, each only when that base path does not exist and
										// the lyric is non-empty. Pictures are downloaded into
										// path/<current millis> unless path is already a non-empty
										// directory.
										if (SettingManager.getInstance().getListensaveCheck(mContext)) {
											final String path = DownloadManager.getInstance().getMusicDowanloadPath(mContext, playModel.resID, playModel.musicName, playModel.songerName);
											final String cachePath = FileUtils.getMusicDownloadPathDetailNoSuffix(mContext, playModel);
											new Thread() {
												public void run() {
													super.run();
													String inPath = path + ".lrc";
													File lrcFile = new File(path);
													if (lrcFile != null && !lrcFile.exists()&& !TextUtils.isEmpty(cmdGetRing.response.lyric)) {
														FileUtil.createFile(inPath,cmdGetRing.response.lyric);
													}

													inPath = cachePath + ".lrc";
													lrcFile = new File(cachePath);
													if (lrcFile != null && !lrcFile.exists()	&& !TextUtils.isEmpty(cmdGetRing.response.lyric)) {
														FileUtil.createFile(inPath,cmdGetRing.response.lyric);
													}
													
													File file = new File(path);
													if (file.exists()&& file.isDirectory()&& file.list().length > 0) {
														return;
													}
													if (cmdGetRing.response.pics != null) {
														for (PicInfo pic : cmdGetRing.response.pics) {
															if (!TextUtils.isEmpty(pic.picUrl)) {
																// downloadFlag keeps only the handle of the last
																// download started; a what 1 message from any of
																// these handlers cancels that handle and clears it.
																downloadFlag = DownloadFileUtil.download(
																		mContext,
																		pic.picUrl,
																		path	+ "/"+ System.currentTimeMillis(),
																		new Handler(	Looper.getMainLooper()) {

																			@Override
																			public void handleMessage(
																					Message msg) {
																				if (msg.what == 1) {
																					if (downloadFlag != null) {
																						DownloadFileUtil
																								.cancelDownloadTaskByUrl(downloadFlag);
																						downloadFlag = null;
																					}
																				}
																			}

																		});
															}
														}
													}
												}
											}.start();
										}
										// picInfos is replaced only when the response has at least
										// one picture, so an empty list keeps the previous
										// pictures.
										List<String> picInfos = null;
										for (PicInfo picInfo : cmdGetRing.response.pics) {
											if (picInfos == null) {
												picInfos = new ArrayList<String>();
											}
											picInfos.add(picInfo.picUrl);
										}
										if (picInfos != null) {
											playModel.picInfos = picInfos;
										}
										// An early-played track only needs its model refreshed and
										// message 2; otherwise message 0 starts playback with the
										// URL just received.
										if (isSendToPlay) {
											setPlayModel(playModel);
											handler.sendEmptyMessage(2); // 播放
											isSendToPlay = false;
										} else
											handler.sendEmptyMessage(0);
									}
								}
							}

							@Override
							protected void networkError(Object cmdObj,
									String errorCode, String errorDesc) {
								// Failure shows the server's description and sends message 1 to
								// the given handler.
								super.networkError(cmdObj, errorCode, errorDesc);
								AppUtils.showToast(mContext, errorDesc);
								handler.sendEmptyMessage(1);
							}

						});
			}
		} else {
			// Local tracks need no network: the advertisement flag is cleared, the lyric and
			// pictures are read from disk, and playback starts.
			isPlayAdvertiseRing = false;
			refreshLocalMusicInfo(playModel);
			handler.sendEmptyMessage(0);
		}
	}
	
	private boolean canUsingNetwork(Context context,boolean isMakeToast){
		// Returns false only when the mobileNetworkEnable config is false and the active network
		// is mobile; the toast wording then depends on Build.MANUFACTURER. Any exception also
		// leaves false, e.g. getActiveNetworkInfo returning null when there is no active network.
		boolean canUseNetwork = false;
		try {
			boolean mobileNetworkEnable=NetConfig.getBooleanConfig("mobileNetworkEnable",true);
			if(!mobileNetworkEnable){//手机网络开关已经关闭的情况下，判断网络的情况
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager
						.getActiveNetworkInfo();
				boolean isMobile = networkInfo.getType()==ConnectivityManager.TYPE_MOBILE?true:false;
				if(isMobile){
					if(isMakeToast){
						if(Build.MANUFACTURER.contains("samsung")){
							AppUtils.showToast(context, "仅限WLAN互联网");
						}else{							
							AppUtils.showToast(context, "仅限Wi-Fi联网");
						}
					}
					return canUseNetwork;
				}
			}
			canUseNetwork = true;
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return canUseNetwork;
	}
	public void searchPlayModelId(final PlayModel playModel) {
		Map<String, String> params = new HashMap<String, String>();
		String mContent;
		String musicNameContent;
		try {
			// A missing singer gets a placeholder and a missing song name becomes empty; both are
			// URL-encoded as UTF-8 for the request.
			String singerName = playModel.songerName;
			if (singerName == null)
				singerName = "未知";
			String songName = playModel.musicName;
			if (songName == null)
				songName = "";
			mContent = URLEncoder.encode(new String(singerName
					.toString().getBytes("UTF-8")), "UTF-8");
			musicNameContent = URLEncoder.encode(new String(songName
					.toString().getBytes("UTF-8")), "UTF-8");
			params.put("contentId", playModel.contentId);
			params.put("singerName", mContent);
			params.put("songName", musicNameContent);
			params.put("bizType", "0");
			params.put("channelId", Constants.CHANNELID);
			params.put("portal", Constants.PORTAL);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		ImusicApplication.getInstance().getController()
				.queryResIdByContentId(params, new OnHttpPostListener() {
					@Override
					public void onHttpRespondContent(int what, int code,
							String content) {
						if (code == 200) {
							try {

								// getJSONArray throws when productInfoItemList is absent, so that
								// case ends in the JSONException toast.
								if (JsonParser.isSuccessResult(content)) {
									JSONObject jsonObject = new JSONObject(
											content);
									JSONArray result = jsonObject
											.getJSONArray("productInfoItemList");
									if (result == null) {
										AppUtils.showToastWarn(mContext,
												"该歌曲找不到地址");
									} else {
										for (int i = 0; i < result.length(); i++) {
											JSONObject o = (JSONObject) result
													.get(i);
											// Only entries with bizType 1 count: each overwrites
											// coloringID with its mdmcId, and the first one fills
											// resID from mdmcMusicId while resID is still 0.
											if (o.optInt("bizType") == 1) {
												playModel.coloringID = o
														.optString("mdmcId");
												if (playModel.resID == 0) {
													playModel.resID = Long
															.parseLong(o
																	.optString("mdmcMusicId"));
												}
											}
										}

										// Playback continues only when both a non-zero resID and a
										// non-empty coloringID were found; the model becomes
										// current before its URL is resolved.
										if (playModel.resID == 0
												|| TextUtils.isEmpty(playModel.coloringID)) {
											AppUtils.showToastWarn(mContext,
													"该歌曲资源不存在");

										} else {
											setPlayModel(playModel);
											checkResInfoByXC(playModel, false,
													getPlayHandler());
										}

									}

								} else {
									AppUtils.showToastWarn(mContext, "网络数据出现问题");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								AppUtils.showToastWarn(mContext, "该歌曲资源不支持试听");
							}

						} else {
							AppUtils.showToastWarn(mContext, "请求歌曲失败");

						}
					}

					// 发生异常
					@Override
					public void onException(int code, Exception arg1) {
						Log.i("123aaa", "有没有到这里来ggggg");
						AppUtils.showToastWarn(mContext, "该歌曲资源不支持试听");
					}
				});
	}

	/**
	 * Unlike play(PlayModel), this overload stops no ring previews and never looks up missing ids;
	 * changeHQ is passed through to the bit-rate choice in checkResInfoByXC.
	 */
	public void play(PlayModel playModel, boolean changeHQ) {
		stopPlayMusic(false);
		if (playModel == null) {
			AppUtils.showToastWarn(mContext, "歌曲不存在 ");
			return;
		}
		if(!isCalling()){
			setPlayModel(playModel);
			checkResInfoByXC(playModel, changeHQ, getPlayHandler());
		}
	}

	private Handler getPlayHandler() {

		// A no-argument Handler binds to the looper of the thread that first calls getPlayHandler,
		// so the first call must come from a thread with a looper. handleMessage always plays
		// getPlayModel(), not a model carried in the message.
		if (playHandler == null) {
			playHandler = new Handler() {
				public void handleMessage(Message msg) {

					PlayModel playModel = getPlayModel();
					String playUrl = null;

					// For online tracks a local copy wins: first the downloaded path plus .mp3,
					// then a cache file named by MD5 of name, singer and resID plus .imusic, e.g.
					// musicName "A", songerName "B", resID 7 gives the MD5 of "AB7". The cache
					// directory is created if missing.
					if (playModel.musicType == 0) {
						String path = DownloadManager.getInstance()
								.getMusicDowanloadPath(mContext,
										playModel.resID, playModel.musicName,
										playModel.songerName);

						String setPath = path + ".mp3";
						String cachePath = FileUtils.getMusicCachePath(mContext);
						File file = new File(cachePath);
						if (!file.exists()) {
							file.mkdir();
						}
						cachePath = cachePath
								+ "/"
								+ MD5Util.getMD5String(playModel.musicName
										+ playModel.songerName + playModel.resID)
								+ ".imusic";
						boolean hasDownload = FileUtil.fileExists(setPath);
						boolean hasCached = FileUtil.fileExists(cachePath);
						if (hasDownload) {
							playUrl = setPath;
							System.out.println("===>>>hasDownload setPath:"
									+ setPath);
						} else if (hasCached) {
							System.out.println("===>>>hasCached setPath:"
									+ cachePath);
							playUrl = cachePath;

						}
					}
					System.out.println("playUrl======================="
							+ playUrl);
					// A local copy replaces the URL; when offline, its lyric and pictures are also
					// read from disk.
					if (!TextUtils.isEmpty(playUrl)) {
						playModel.musicUrl = playUrl;
						if (!NetworkUtil.isNetworkConnectivity(mContext)) {
							refreshLocalMusicInfo(playModel);
						}
					}

					// Only this model keeps isPlaying true in memory. In the table, a local track
					// is matched by musicUrl and musicType 1 with only the isPlaying column given,
					// and an online track by resID, type and musicType 0 with no column list.
					synchronized (playModel) {
						for (PlayModel item : getPlayList())
							item.isPlaying = false;
						playModel.isPlaying = true;
						DefaultDAO defaultDAO = new DefaultDAO(mContext);
						defaultDAO.executeSQL("update "
								+ DatabaseHelper
										.getTableName(playModel.getClass())
								+ " set  isPlaying=0");// 先既其它的标志改为false,再设置本个的为true；避免有出现多个标志正在播放的现象
						if (playModel.musicType == 1
								&& !TextUtils.isEmpty(playModel.musicUrl)) {
							defaultDAO.insertOrUpdate(playModel,
									new String[] { "isPlaying" },
									"musicUrl=? and musicType=1",
									new String[] { playModel.musicUrl });
						} else if (playModel.musicType == 0) {
							defaultDAO.insertOrUpdate(
									playModel,
									null,
									"resID=? and type=? and musicType=0",
									new String[] {
											String.valueOf(playModel.resID),
											String.valueOf(playModel.type) });
						}
					}

					// Player config is rebuilt for every play. The onlinemusic value is "online"
					// except with an SD card when the cardPlayModel config is not "online", which
					// gives "download"; both no-card branches set "online".
					MusicPlayerConfig.initConfig(mContext);
					if ("Full AOSP on godbox".equalsIgnoreCase(Build.MODEL)) {
						MusicPlayerConfig.setConfig(
								"onlinemusic",
								"online");
					} else {
						if (PhoneUtil.isHaveSDCard()) {
							String cardPlayModel = NetConfig.getStringConfig(
									"cardPlayModel",
									"online");
							if (cardPlayModel.equals("online")) {
								MusicPlayerConfig
										.setConfig(
												"onlinemusic",
												"online");
							} else {
								MusicPlayerConfig
										.setConfig(
												"onlinemusic",
												"download");
							}
						} else {
							String cardPlayModel = NetConfig.getStringConfig(
									"noCardPlayModel", "online");
							if (cardPlayModel.equals("online")) {
								MusicPlayerConfig
										.setConfig(
												"onlinemusic",
												"online");
							} else {
								MusicPlayerConfig
										.setConfig(
												"onlinemusic",
												"online");
							}
						}
					}
					MusicPlayerConfig.setConfig(
							"bufferSize", "2");
					// isSetFixedBuffer:是否使用maxBuffer，默认使用
					List<String> noSetFixedMaxBufferList = Arrays
							.asList(mContext
									.getResources()
									.getStringArray(R.array.not_set_fixed_maxbuffer));
					// Fixed max buffer is used unless the device model is listed in the
					// not_set_fixed_maxbuffer array or the isSetFixedBuffer config is 0.
					if (!noSetFixedMaxBufferList.contains(Build.MODEL)
							&& NetConfig.getIntConfig("isSetFixedBuffer", 1) != 0) {
						MusicPlayerConfig.setConfig(
								"setFixedMaxBuffer",
								"true");
					} else {
						System.out.println("===>>>not use maxBuffer...");
						MusicPlayerConfig.setConfig(
								"setFixedMaxBuffer",
								"false");
					}
					// Three cases stop here with a toast and an error state on the notification:
					// empty URL, network URL while offline, and a local path with no file.
					if (TextUtils.isEmpty(playModel.musicUrl)) {
						if (playModel.musicType == 0) {
							AppUtils.showToast(mContext,
									"歌曲播放地址获取失败");
						} else {
							AppUtils.showToast(mContext,
									"歌曲播放地址获取失败");
						}
						setRemoteViewPlayStatus(Status.error);
						return;
					} else if (URLUtil.isNetworkUrl(playModel.musicUrl)
							&& !NetworkUtil.isNetworkConnectivity(mContext)) {// 在线地址
																				// 并且没有联网
						AppUtils.showToast(mContext, "网络连接失败，无法播放在线歌曲");
						setRemoteViewPlayStatus(Status.error);
						return;
					} else if (!URLUtil.isNetworkUrl(playModel.musicUrl)
							&& !FileUtil.fileExists(playModel.musicUrl)) {
						AppUtils.showToastWarn(mContext, "歌曲不存在");
						setRemoteViewPlayStatus(Status.error);
						return;
					} else {
						// The first play binds the service with the URL; after that only the
						// current track is stopped before play.
						if (cw == null) {
							cw = MusicPlayerServiceManager.bindService(
									mContext, playModel.musicUrl);
						} else {
							MusicPlayerServiceManager.stop();
						}

						if (URLUtil.isNetworkUrl(playModel.musicUrl)
								&& !playModel.musicUrl.contains("type=zl") && !playModel.musicUrl.contains("type=cl")) {
							boolean isWiFi = "wifi".equals(NetworkUtil
									.getNetworkType(mContext));
							lastNetType = isWiFi ? 1 : 2;
						}
					}
					// The order matters: history is recorded and the model set again so listeners
					// see the final URL, then play starts. The receiver is registered once, while
					// the status handler is registered on every play; polling and the artwork
					// refresh start 3 seconds later on their handlers.
					ListenHistoryService.getInstance(mContext)
							.syncAddListenHistory(playModel, null);
					setPlayModel(playModel);

					MusicPlayerServiceManager.play(playModel.musicUrl);

					// 初始化 notification
					AppUtils.initNotification(mContext);
					setRemoteViewPlayStatus(Status.idle);
					AppUtils.setRemoteView(mContext, R.id.trackInfo, playModel);
					IntentFilter mPetStatusFilter = new IntentFilter(
							MUSIC_SERVICE_COMMAND);
					mPetStatusFilter.addAction("yulong.alert.start");
					mPetStatusFilter.addAction("yulong.alert.finish");
					mPetStatusFilter.addAction("android.intent.action.EVENT_REMINDER_FIRED");
					mPetStatusFilter.addAction(MUSIC_SERVICE_COMMAND_PAUSE);
					if (!isMusicServiceReceiverRegistered)
						mContext.registerReceiver(musicServiceReceiver,
								mPetStatusFilter);
					isMusicServiceReceiverRegistered = true;
					MusicPlayerServiceManager
							.registerPlayerStatusChangeHandler(getPlayerStatusChangeHandler(mContext));
					getPlayerStatusChangeHandler(mContext)
							.postDelayed(checkPlayStatusRunable, 3000);

					// 更新播放图片
					removeCallbacks(updatePicRunnable);
					postDelayed(updatePicRunnable, 3000);
					AppUtils.showNotification(mContext);
				}

			};
		}
		return playHandler;
	}

	/**
	 * The list becomes the playlist by reference and is saved; the first entry flagged isPlaying
	 * is played, or the first entry when none is flagged. Null or empty lists are ignored.
	 */
	public void play(List<PlayModel> playModels) {
		if (playModels == null || playModels.size() <= 0)
			return;
		savePlayModelList(playModels, false);
		boolean hasPlayingModel = false;
		for (PlayModel playModel : playModels) {
			if (playModel.isPlaying) {
				play(playModel);
				hasPlayingModel = true;
				break;
			}
		}
		if (!hasPlayingModel) {
			play(playModels.get(0));
		}
	}

	/**
	 * Flags exactly one random entry, e.g. index 0 to 4 for five items, switches to random mode
	 * (persisted and announced to mode listeners), then plays through play(List).
	 */
	public void playRandom(List<PlayModel> playModels) {
		if (playModels != null && playModels.size() != 0) {

			Random rand = new Random();
			int index = rand.nextInt(playModels.size());
			for (int i = 0; i < playModels.size(); ++i) {
				if (i == index) {
					playModels.get(index).isPlaying = true;
				} else {
					playModels.get(i).isPlaying = false;
				}
			}
			setPlayMode(PLAY_MODE_RANDOM);
			play(playModels);
		} else {
			AppUtils.showToastWarn(mContext, "没有歌曲");
		}
	}

	/**
	 * Switches to list mode and flags only the first entry; the list must be non-null since its
	 * size is read before any check.
	 */
	public void playAll(List<PlayModel> playModels) {
		setPlayMode(PLAY_MODE_LIST);
		for (int i = 0; i < playModels.size(); i++) {
			playModels.get(i).isPlaying = i == 0;

		}
		play(playModels);
	}

	/**
	 * With isSetEndFlag true the existing isPlaying flags are kept, so play(List) starts from
	 * whichever entry was already flagged.
	 */
	public void playAll(List<PlayModel> playModels, boolean isSetEndFlag) {
		colseAllRingCall();
		setPlayMode(PLAY_MODE_LIST);
		if (!isSetEndFlag) {
			for (int i = 0; i < playModels.size(); i++) {
				playModels.get(i).isPlaying = i == 0;

			}
		}
		play(playModels);
	}

	/**
	 * One field per ring screen type; colseAllRingCall stops each one that is set, and passing
	 * null clears it.
	 */
	public void setMusicCallBack(
			MyColorRingActivity.MusicCallBack mMusicCallBack) {
		this.mMusicCallBack = mMusicCallBack;
	}

	MyColorRingActivity.MusicCallBack mMusicCallBack;

	public void setMusicCallBack(
			Lib_RingRecommand.Lib_RingRecommand_MusicCallBack mMusicCallBack) {
		this.mLib_RingRecommand_MusicCallBack = mMusicCallBack;
	}

	Lib_RingRecommand.Lib_RingRecommand_MusicCallBack mLib_RingRecommand_MusicCallBack;

	public void setMusicCallBack(
			Lib_LocalRingSetting.Lib_LocalRing_MusicCallBack mMusicCallBack) {
		this.mLib_LocalRing_MusicCallBack = mMusicCallBack;
	}

	Lib_LocalRingSetting.Lib_LocalRing_MusicCallBack mLib_LocalRing_MusicCallBack;

	public void setMusicCallBack(
			Lib_ColorringManage.Lib_ColorringManage_MusicCallBack mMusicCallBack) {
		this.mLib_ColorringManage_MusicCallBack = mMusicCallBack;
	}

	Lib_ColorringManage.Lib_ColorringManage_MusicCallBack mLib_ColorringManage_MusicCallBack;

	public void setMusicCallBack(
			Lib_RecommandColorring.Lib_RecommandColorring_MusicCallBack mMusicCallBack) {
		this.mLib_RecommandColorring_MusicCallBack = mMusicCallBack;
	}

	Lib_RecommandColorring.Lib_RecommandColorring_MusicCallBack mLib_RecommandColorring_MusicCallBack;

	/**
	 * Builds a local model (musicType 1). File URIs use the path and file name, content URIs read
	 * the _data column from the provider, and other schemes use the whole URI string as URL.
	 */
	public void play(Uri uri) {

		try {
			if (uri == null)
				return;
			if (mContext == null)
				return;
			PlayModel playModel = new PlayModel();
			playModel.songerName = "未知";
			playModel.musicName = uri.getPath();
			System.out.println("===>>>the file Scheme<" + uri.getScheme());
			if ("file".equalsIgnoreCase(uri.getScheme())) {
				File file = new File(uri.getPath());
				playModel.musicName = file.getName();
				playModel.musicUrl = uri.getPath();
			} else if ("content".equalsIgnoreCase(uri.getScheme())) {
				Cursor cc = mContext.getContentResolver().query(uri, null, null,
						null, null);
				try {
					if (cc != null && cc.moveToNext()) {
						for (int i = 0; i < cc.getColumnCount(); i++) {
							if (cc.getColumnName(i).equals("_data")) {
								playModel.musicUrl = cc.getString(i);
								File file = new File(playModel.musicUrl);
								if (file.exists()) {
									playModel.musicName = file.getName();
								}
								System.out
										.println("===>>>setUrlbyContent:" + playModel.musicUrl);
								break;
							}
						}
					}
				} finally {
					if (cc != null)
						cc.close();
				}
			} else {
				playModel.musicUrl = uri.toString();
			}

			// Strips the extension, e.g. "song.mp3" becomes "song"; a name without a dot makes
			// substring throw, and the outer catch ends the call without playing.
			playModel.musicName = playModel.musicName.substring(0,
					playModel.musicName.lastIndexOf("."));

			playModel.musicType = 1;

			// The model is appended to the in-memory playlist only; nothing is saved to the table
			// here.
			getPlayList().add(playModel);

			if(!isCalling()){
				play(playModel);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches advertisement info and plays the first result's ringUrl, binding the service if
	 * needed and registering the status handler so its completion starts the real track. Any
	 * exception, such as an empty result, skips ahead to the next track.
	 */
	public void playAdvertiseRing(final PlayModel playModel) {
		CmdGetAdvertiseRing cmdGetAdvertiseRing = new CmdGetAdvertiseRing();
		NetworkManager.getInstance().connector(mContext,
				cmdGetAdvertiseRing, new QuietHandler(mContext) {

					@Override
					protected void networkEnd(Object cmdObj) {
						try {
							CmdGetAdvertiseRing response = (CmdGetAdvertiseRing) cmdObj;
							playModel.advertiseRing = response.response.result.get(0);
							if (cw == null) {
								cw = MusicPlayerServiceManager.bindService(mContext,
										playModel.advertiseRing.ringUrl);
							} else {
								MusicPlayerServiceManager.stop();
							}

							isPlayAdvertiseRing = true;
							MusicPlayerServiceManager.play(playModel.advertiseRing.ringUrl);
							MusicPlayerServiceManager
									.registerPlayerStatusChangeHandler(getPlayerStatusChangeHandler(mContext));
							refreshAdvertiseInfo(playModel);
						} catch (Exception e) {
							playNext(false);
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Inserts a clone right after the playing entry, e.g. [A, B*, C] becomes [A, B*, X, C]; the
	 * last flagged entry wins, and with none flagged it goes after the first. With an empty
	 * playlist the clone alone becomes the playlist and plays.
	 */
	public void addToNextPlay(PlayModel models) {
		PlayModel playModels = models.clone();

		List<PlayModel> mPlayList = getPlayList();
		if (mPlayList.size() > 0) {
			List<PlayModel> beforList = new ArrayList<PlayModel>();
			List<PlayModel> afterList = new ArrayList<PlayModel>();
			int playIndex = 0;
			for (int i = 0; i < mPlayList.size(); i++) {
				if (mPlayList.get(i).isPlaying) {
					playIndex = i;
				}
			}
			playModels.isPlaying = false;
			playModels.isAddByNextPlay = true;
			playModels.addTime = System.currentTimeMillis();
			afterList.add(playModels);
			for (int i = 0; i < mPlayList.size(); i++) {
				if (i <= playIndex) {
					beforList.add(mPlayList.get(i));
				} else {
					afterList.add(mPlayList.get(i));
				}
			}
			// The playlist object is cleared and refilled in place, so holders of the same list
			// see the new order before it is saved.
			mPlayList.clear();
			mPlayList.addAll(beforList);
			mPlayList.addAll(afterList);
			beforList.clear();
			afterList.clear();
			savePlayModelList(mPlayList, false);
		} else {

			List<PlayModel> modelList = new ArrayList<PlayModel>();
			playModels.isPlaying = true;
			playModels.isAddByNextPlay = true;
			playModels.addTime = System.currentTimeMillis();
			modelList.add(playModels);
			play(modelList);
		}
	}

	/**
	 * Skipped during a call. A null next model reaches play, which shows the warning after
	 * stopping.
	 */
	public void playNext(boolean isRadio) {
		if(!isCalling()){
			MusicPlayerServiceManager.stop();
			play(getNextPlayInfo(true, isRadio));
		}

	}

	/**
	 * No call check here; play still stops the current track and skips starting a new one during a
	 * call.
	 */
	public void playPre(boolean isRadio) {
		MusicPlayerServiceManager.stop();
		play(getNextPlayInfo(false, isRadio));
	}

	/**
	 * Position and duration are in milliseconds, as the poll's comparison with finishTime * 1000
	 * assumes.
	 */
	public int getCurrentPostion() {
		return MusicPlayerServiceManager.getCurrentPostion();
	}

	public int getDuration() {
		return MusicPlayerServiceManager.getDuration();
	}

	public int getBuffer() {
		return MusicPlayerServiceManager.getBuffer();
	}

	public void seekTo(int msec) {
		MusicPlayerServiceManager.seekTo(msec);
	}

	public List<PlayModel> getPlayList() {

		// Loaded once from rows with isRadio=0 ordered by id; later changes to the table are not
		// seen until playList is replaced.
		if (playList == null) {
			playList = new DefaultDAO(mContext).queryToModel(PlayModel.class,
					true, "isRadio=0", null, "id asc");
		}
		return playList;
	}

	/**
	 * 保存播放歌曲列表
	 * 
	 * @param playModels
	 */
	public void savePlayModelList(List<PlayModel> playModels, boolean isRadio) {
		// Empty input is ignored. The caller's list becomes the playlist; when no current model
		// exists even in the table, the last entry flagged isPlaying becomes current, since the
		// loop does not break. A background thread then deletes PlayModel rows with no condition
		// and inserts the playlist it reads from the field at run time.
		if (playModels == null || playModels.isEmpty()) {
			return;
		}
		if (playList == null) {
			playList = new ArrayList<PlayModel>();
		}
		playList = playModels;
		if (getPlayModel() == null) {
			for (PlayModel playModel : playList) {
				if (playModel.isPlaying) {
					setPlayModel(playModel);
				}
			}
		}
		if (mContext != null) {
			synchronized (playModels) {
				new Thread() {
					@Override
					public void run() {
						DefaultDAO dao = new DefaultDAO(mContext);
						dao.delete(PlayModel.class, null, null);
						dao.insertList(playList);
					}

				}.start();
			}
		}
	}

	public void saveToPlayModelList(ArrayList<PlayModel> playModels) {
		if (playModels == null || playModels.isEmpty()) {
			return;
		}
		// The playlist is a shallow copy, so the models are shared with the caller. The write runs
		// synchronously on the calling thread.
		playList = (List<PlayModel>) playModels.clone();
		if (mContext != null) {
			synchronized (playModels) {
				DefaultDAO dao = new DefaultDAO(mContext.getApplicationContext());
				dao.delete(PlayModel.class, null, null);
				dao.insertList(playModels);
			}

		}
	}

	public void updatePlayModelList(List<PlayModel> playModels,
			PlayModel curruntPlayModel) {
		// Same as savePlayModelList except that the current model is left as it is.
		if (playModels == null || playModels.isEmpty()) {
			return;
		}
		if (playList == null) {
			playList = new ArrayList<PlayModel>();
		}
		playList = playModels;
		if (mContext != null) {
			synchronized (playModels) {
				new Thread() {
					@Override
					public void run() {
						DefaultDAO dao = new DefaultDAO(mContext);
						dao.delete(PlayModel.class, null, null);
						dao.insertList(playList);
					}

				}.start();

			}
		}
	}
	public void clearPlayList(){
		// Only the table is cleared; playList and the current model stay in memory.
		new DefaultDAO(mContext).delete(PlayModel.class, null, null);
	}
	public List<PlayModel> getRadioList() {
		// Queried fresh on each call, so radio order follows row ids.
		return new DefaultDAO(mContext).queryToModel(PlayModel.class, true,
				"isRadio<>0", null, "id asc");
	}

	public void setPlayMode(int mode) {
		// commit writes synchronously, then mode listeners are told; the value is not
		// range-checked.
		mContext.getSharedPreferences(mContext.getPackageName(),
				Context.MODE_PRIVATE).edit().putInt(PLAY_MODE, mode).commit();
		notifyPlayModeChangeListeners();
	}

	public int getPlayMode() {
		return mContext.getSharedPreferences(mContext.getPackageName(),
				Context.MODE_PRIVATE).getInt(PLAY_MODE, PLAY_MODE_LIST);
	}

	/**
	 * 获取断电保存的播放信息
	 * 
	 * @return
	 */
	public PlayModel getCurrentPlayInfo(boolean isRadio) {
		// Returns the first stored row flagged as playing for the radio or non-radio set, or null.
		PlayModel model = null;
		DefaultDAO dao = new DefaultDAO(mContext);
		String s = (isRadio) ? "isPlaying<>0 and isRadio<>0"
				: "isPlaying<>0 and isRadio=0";
		List<PlayModel> list = dao.queryToModel(PlayModel.class, true, s, null,
				null);

		if (list != null && list.size() > 0)
			model = list.get(0);

		System.out.println("~~~~~~model~~~" + model);
		return model;
	}

	public int getCurrentIndex() {
		// Returns 0 both for the first entry and when the current model is not in the list; the
		// current model must be non-null.
		int index = 0;
		List<PlayModel> list = getPlayList();
		for (int i = 0; i < list.size(); i++) {
			if (playModel.equals(list.get(i))) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Told when the current model changes through setPlayModel or refreshAdvertiseInfo.
	 */
	public interface PlayModelChangeListener {
		public void playModelChange(PlayModel changedModel);
	}

	/**
	 * Told after setPlayMode stores a new mode; the new value is read back with getPlayMode.
	 */
	public interface PlayModeChangeListener {
		public void playModeChange();
	}

	/**
	 * Told on every status message from the player service.
	 */
	public interface PlayStatusChangeListener {
		public void playStatusChange(Status playStatus);
	}

	/**
	 * 校验资源，拼接歌曲地址
	 */
	public void checkResInfoByXC(final PlayModel playModel, final boolean changeHQ,
			final Handler handler) {
		// Online tracks need a connection; offline, message 1 goes to the handler. Local tracks go
		// straight to refreshLocalMusicInfo and message 0.
		if (playModel.musicType == 0) {

			if (!NetworkUtil.isNetworkConnectivity(mContext)) {// 没有联网
				handler.sendEmptyMessage(1);
			} else {
				Map<String, String> params = new HashMap<String, String>();
				try {
					String singerName = playModel.songerName;
					if(singerName == null)
						singerName = "未知";
					// The singer name is URL-encoded twice, once into mContent and again when put
					// in params, so a space becomes "+" and then "%2B".
					String mContent = URLEncoder.encode(new String(singerName
							.toString().getBytes("UTF-8")), "UTF-8");
					params.put("contentId", playModel.contentId);
					params.put("mdmcMusicId", playModel.resID + "");
					params.put("singerName",
							URLEncoder.encode(mContent, "UTF-8"));
					params.put("type", "lrc");
					params.put("portal", Constants.PORTAL);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Stays true until either callback runs; getisLoadingMusicData exposes it.
				isLoadingMusicData = true;
				ImusicApplication.getInstance().getController()
						.QuerySongInfo(params, new OnHttpPostListener() {

							@Override
							public void onHttpRespondContent(int what, int code,
									String content) {
								isLoadingMusicData = false;
								if (code == 200) {
									boolean isWiFi = "wifi"
											.equals(NetworkUtil
													.getNetworkType(mContext));
									// changeHQ gives 2; otherwise Wi-Fi gives 3 and other networks
									// 2. The "hq" preference in musicPlayer_setting overrides both
									// with 3, so from here getMaxUrl only ever gets 2 or 3.
									int bitRate;
									if(changeHQ){
										bitRate = 2;
									}else{
										if (isWiFi) {
											bitRate = 3;
										} else {
											bitRate = 2;
										}
									}
									SharedPreferences sharedPreferences = mContext
											.getSharedPreferences(
													"musicPlayer_setting",
													Context.MODE_PRIVATE);
									boolean isSetchangeHQ = sharedPreferences
											.getBoolean("hq", false);
									if (isSetchangeHQ) {
										bitRate = 3;
									}

									List<TrackModel> trackList = new ArrayList<TrackModel>();
									System.out.println("~~~" + content);
									int op = JsonParser.parse(content,
											playModel, trackList);
									// JsonParser.parse fills the model and the track list; result
									// 0 picks a URL through the fallback chain, e.g. 3 tries rate
									// type 3, then 2, then gives an empty string.
									if (op == 0) {
										playModel.musicUrl = getMaxUrl(
												trackList, bitRate);
										System.out
												.println(">>>>>>playModel.musicUrl:"
														+ playModel.musicUrl);
										Log.i("textZX", "播放地址为："
												+ playModel.musicUrl);
										handler.sendEmptyMessage(0);

									} else {

										AppUtils.showToast(mContext, "找不到相关资源！");

										handler.sendEmptyMessage(1);
									}
								} else {
									// 未成功处理

									AppUtils.showToast(mContext,
											"网络连接出错，请您检查网络！");

									handler.sendEmptyMessage(1);
								}

							}

							@Override
							public void onException(int arg0, Exception arg1) {
								isLoadingMusicData = false;
								AppUtils.showToast(mContext,
										"网络连接出错，请您检查网络！");

								handler.sendEmptyMessage(1);
							}
						});
			}
		} else {
			isPlayAdvertiseRing = false;
			refreshLocalMusicInfo(playModel);
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * True while checkResInfoByXC waits for the song-info response.
	 */
	boolean isLoadingMusicData = false;

	/**
	 * 获取下一首歌曲
	 * 
	 * @param isNext
	 * @return
	 */
	public PlayModel getNextPlayInfo(boolean isNext, boolean isRadio) {
		try {
			PlayModel nextPlayModel = null;

			// Radio always uses list order. Single mode returns the current model, possibly null,
			// without reading any list.
			int mode = isRadio ? PLAY_MODE_LIST : getPlayMode();
			PlayModel currentModel = getPlayModel();
			if (mode == PLAY_MODE_SINGLE) {
				nextPlayModel = currentModel;
			} else {
				List<PlayModel> list = null;
				if (isRadio) {
					list = getRadioList();
				} else {
					list = getPlayList();
				}
				if (mode == PLAY_MODE_RANDOM && list.size() > 0) {

					// A stored random pick is reused until it becomes current or a previous track
					// is asked for, so repeated calls for the next track agree. A new pick may
					// equal the current track.
					if (!isNext || nextPlayInfo != null
							&& currentModel != null
							&& currentModel.equals(nextPlayInfo)) {
						hasGetRundom = false;
					}
					if (nextPlayInfo != null && hasGetRundom
							&& list.contains(nextPlayInfo))
						return nextPlayInfo;

					Random rand = new Random();
					int index = rand.nextInt(list.size());

					nextPlayModel = list.get(index);
					hasGetRundom = true;
				} else if (currentModel != null) {
					// Finds the current model by equals and steps with wrap-around, e.g. with 4
					// items index 3 forward gives 0 and index 0 backward gives 3. A current model
					// missing from the list, an empty list, or a null current model gives null.
					int currentIndex = -1;
					int itemcount = list.size();
					for (int i = 0; i < itemcount; i++) {
						PlayModel item = list.get(i);
						if (currentModel.equals(item)) {
							currentIndex = i;
							break;
						}
					}

					if (currentIndex >= 0) {
						int nextIndex = (isNext) ? currentIndex + 1
								: currentIndex - 1;
						if (nextIndex >= list.size() || nextIndex < 0) {
							if (isNext && nextIndex >= list.size()) {
								nextIndex = 0;
							} else if (!isNext && nextIndex < 0) {
								nextIndex = list.size() - 1;
							}

						}
						nextPlayModel = list.get(nextIndex);
					}
				}
			}
			// Every result, null included, is stored so random mode can return it on the next
			// call.
			nextPlayInfo = nextPlayModel;
			return nextPlayModel;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public void getNewRadio(int radioId, final Handler handler) {
		// Requests page 1 with 20 rows. Each ring becomes a radio model upserted by resID and type
		// with only flag listed; the handler gets what 1 with the new list, or what 0 when the
		// result is empty, of another type, or failed.
		if (!isGetNewRadio) {
			isGetNewRadio = true;

			CmdGetRadioInfo cmdGetRadioInfo = new CmdGetRadioInfo();
			cmdGetRadioInfo.request.page = 1;
			cmdGetRadioInfo.request.maxRows = 20;
			cmdGetRadioInfo.request.radioId = radioId;
			NetworkManager.getInstance().connector(mContext, cmdGetRadioInfo,
					new QuietHandler(mContext) {
						@Override
						protected void networkEnd(Object cmdObj) {
							if (cmdObj instanceof CmdGetRadioInfo) {

								CmdGetRadioInfo getRadioInfo = (CmdGetRadioInfo) cmdObj;
								List<Ring> result = getRadioInfo.response.result;
								if (result != null && !result.isEmpty()) {
									List<PlayModel> list = new ArrayList<PlayModel>();
									for (Ring ring : result) {
										PlayModel model = new PlayModel();

										model.resID = ring.resId;
										model.type = ring.resType;
										model.musicName = ring.resName;
										model.songerName = ring.singer;
										model.flag = ring.flag.toJSON(null)
												.toString();
										model.isRadio = true;
										list.add(model);
									}
									new DefaultDAO(mContext)
											.insertOrUpdateByField(
													list,
													new String[] { "flag" },
													"resID=? and type=?",
													new String[] { "resID",
															"type" });
									if (handler != null) {
										handler.obtainMessage(1, list)
												.sendToTarget();
									}
								} else {
									if (handler != null) {
										handler.sendEmptyMessage(0);
									}
								}

							} else {
								if (handler != null) {
									handler.sendEmptyMessage(0);
								}
							}
							isGetNewRadio = false;
						}

						@Override
						protected void networkError(Object cmdObj,
								String errorCode, String errorDesc) {
							isGetNewRadio = false;
							if (handler != null)
								handler.sendEmptyMessage(0);
						}
					});
		}
	}

	/**
	 * Sets the lyric on the current model, loading it from the table first if needed; nothing
	 * happens when there is none.
	 */
	public void setLyricString(String lyric) {
		System.out.println("===>>>MusicPlayManager setLyric:" + lyric);
		if (getPlayModel() != null) {
			getPlayModel().lrc = lyric;
		}
	}

	public void inSertDayModelToPlayList() {
		// Runs once per instance, and only after some day notifications exist. With an empty
		// playlist they become it with the first flagged; otherwise those already present (by
		// equals) are dropped and the rest are put in front, e.g. [A, B] with [B, C] gives [C, A,
		// B].
		if (!hasGetDayModel) {
			List<Notification> dayNotifies = SystemMsgManager.getInstance()
					.getDayNotifies();

			if (dayNotifies != null && dayNotifies.size() > 0) {
				List<PlayModel> dayModels = new ArrayList<PlayModel>();
				for (Notification notification : dayNotifies) {
					PlayModel dayModel = new PlayModel();
					dayModel.resID = notification.resId;
					dayModel.musicName = notification.resName;
					dayModel.musicType = 0;
					dayModel.musicUrl = notification.url;
					dayModels.add(dayModel);
				}

				if (this.getPlayList() == null
						|| this.getPlayList().size() == 0) {
					dayModels.get(0).isPlaying = true;
					playList = dayModels;
				} else {
					for (Iterator<PlayModel> iterator = dayModels.iterator(); iterator
							.hasNext();) {
						PlayModel playModel = iterator.next();
						if (playList.contains(playModel))
							iterator.remove();
					}
					if (dayModels.size() > 0) {
						dayModels.addAll(playList);
						playList.clear();
						playList.addAll(dayModels);
					}
				}
				savePlayModelList(playList, false);
				hasGetDayModel = true;
			}
		}
	}

	public boolean getisLoadingMusicData() {
		return isLoadingMusicData;
	}

	/**
	 * Resets the blur views and the notification icon to defaults, but only once the picture view
	 * list exists.
	 */
	Runnable resetPicViewsRunnable = new Runnable() {
		@Override
		public void run() {
			if (picViews != null) {
				refreshDefBlurPicViews();
				setRemoteViewSingerPic(mContext.getResources().getDrawable(
						R.drawable.music_no_pic_def));
			}
		}
	};
	/**
	 * Always scheduled after removeCallbacks, so at most one refresh is pending; it reads the
	 * current model when it runs.
	 */
	Runnable updatePicRunnable = new Runnable() {
		@Override
		public void run() {
			refreshPic(getPlayModel());
		}
	};
	/**
	 * Default images are held softly and reloaded by their getters after the memory is reclaimed.
	 */
	private SoftReference<Drawable> music_no_pic_blur_def = null;
	private SoftReference<Drawable> music_no_pic_def = null;
	private SoftReference<Drawable> mini_music_no_pic_def = null;
	private SoftReference<Bitmap> music_blur_def = null;
	/**
	 * Handle of the most recent picture download started by checkResInfo; each new download
	 * overwrites it.
	 */
	private String downloadFlag = null;
	/**
	 * A first picture made only of digits is a resource id; an overflowing number throws and is
	 * caught, so no picture is set. "http:" or "https:" starts a download. Anything else is read as a file
	 * path. Without a picture, the default image and DEFAULT_TAG are used.
	 */
	private void refreshPic(final PlayModel playModel) {
		if (playModel != null && playModel.picInfos != null
				&& playModel.picInfos.size() > 0
				&& !playModel.picInfos.get(0).equals("")) {
			final String picUrl = playModel.picInfos.get(0);
			System.out.println("===>>>refreshPic:" + picUrl);
			// The work runs on the main looper, so refreshPic may be called from any thread. For
			// HTTP pictures the drawable stays null here; the download callback later sets
			// picInfos to the local file so a later refresh reads it directly.
			new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					Drawable drawable = null;
					try {
						if (TextUtils.isDigitsOnly(picUrl) && !picUrl.equals("")) {//数字则是资源id
							int resId = Integer.valueOf(picUrl);
							drawable = mContext.getResources().getDrawable(resId);
						}else if (picUrl != null && (picUrl.startsWith("http:") || picUrl.startsWith("https:"))) {
							HttpDownloader.asyncDownWithExtraCache(mContext,
									picUrl, new HttpDownloader.DownFileListener(
											ImusicApplication.getInstence()) {

										@Override
										protected boolean onProgress(
												String source, long total,
												long contentRead) {
											return false;
										}

										@Override
										protected void onFinished(String source,
												String target) {
											Drawable drawable = null;
											// The source URL becomes the tag; if decoding fails
											// the default image and DEFAULT_TAG are used and the
											// notification icon is passed null. Only views and
											// notification are updated in this callback.
											String tag =source;
											try {
												List<String> picPaths = new ArrayList<String>();
												picPaths.add(target);
												playModel.picInfos = picPaths;
												drawable = BitmapDrawable.createFromPath(target);
											}catch (OutOfMemoryError eror) {
												System.gc();
												eror.printStackTrace();
											}catch (Exception e) {
												e.printStackTrace();
											}
											if (drawable == null) {
												drawable = getMusicNoPicDef();
												tag=DEFAULT_TAG;
												setRemoteViewSingerPic(null);
											}else{
												setRemoteViewSingerPic(drawable);
											}
											refreshPicViews(drawable,tag);
										}

										@Override
										protected void onError(String source,
												String target) {
										}
									});
						}else if (picUrl!=null && !picUrl.equals("")) {
							drawable = BitmapDrawable.createFromPath(picUrl);
						}
					}catch (OutOfMemoryError eror) {
						System.gc();
						eror.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
					// Resource and file pictures update the views, the player listeners and the
					// notification together.
					if (drawable != null) {
						refreshPicViews(drawable,picUrl);
						setPlayerPic(drawable);
						setRemoteViewSingerPic(drawable);
					}
				}
			}.sendEmptyMessage(0);
		} else {
			// Without a picture every target gets the default art tagged DEFAULT_TAG, and the
			// notification icon gets null.
			Drawable finalDrawable = getMusicNoPicDef();
			setPlayerPic(finalDrawable);
			refreshPicViews(finalDrawable,DEFAULT_TAG);
			setRemoteViewSingerPic(null);
		}
	}
	/**
	 * Held strongly and not deduplicated; reMoveAllOnPicLoadListner is the only way to release
	 * them.
	 */
	private List<PlayerActivity.onPicLoadListner> mOnPicLoadListner = new ArrayList<PlayerActivity.onPicLoadListner>();
	public void addOnPicLoadListner(PlayerActivity.onPicLoadListner l){
		if(mOnPicLoadListner!=null){
			mOnPicLoadListner.add(l);
		}else{
			mOnPicLoadListner = new ArrayList<PlayerActivity.onPicLoadListner>();
			mOnPicLoadListner.add(l);
		}
	}
	/**
	 * Each listener gets the drawable together with the current model.
	 */
	public void setPlayerPic(Drawable singerPic){
		for(PlayerActivity.onPicLoadListner l : mOnPicLoadListner){
			l.callLoacImg(singerPic,getPlayModel());
		}
	}
	public void reMoveAllOnPicLoadListner(){
		if(mOnPicLoadListner!=null){
			mOnPicLoadListner.clear();
		}
	}
	private void setRemoteViewSingerPic(Drawable singerPic) {
		// A ColorDrawable, which the default getters return on OutOfMemoryError, is never sent to
		// the notification; null is passed on. Nothing changes when no notification exists.
		if (!(singerPic instanceof ColorDrawable)) {
			if (AppUtils.notification == null) {
				System.out.println("===>>>notification is null when setRemotePicView");
			} else {
				AppUtils.setRemoteView(mContext, R.id.icon, singerPic);
				AppUtils.showNotification(mContext);
			}
		}
	}
	private void setRemoteViewPlayStatus(Status playStatus) {
		// Started shows the pause button; every other status, including error and idle, shows
		// play.
		if (AppUtils.notification != null) {
			if (playStatus == Status.started) {
				AppUtils.setRemoteView(mContext, R.id.ib_pausePlay,
						R.drawable.statusbar_pause_button);
			} else {
				AppUtils.setRemoteView(mContext, R.id.ib_pausePlay,
						R.drawable.statusbar_play_button);
			}
			AppUtils.showNotification(mContext);
		}
	}

	public Drawable getMusicNoPicDef() {
		// On OutOfMemoryError a transparent ColorDrawable is returned and nothing is cached, so
		// the next call tries to load again.
		if (music_no_pic_def == null || music_no_pic_def.get() == null) {
			try {
				music_no_pic_def = new SoftReference<Drawable>(
						mContext.getResources().getDrawable(
								R.drawable.default_album_ic)
						);
			} catch (OutOfMemoryError eror) {
				eror.printStackTrace();
				System.gc();
				music_no_pic_def = null;
				return new ColorDrawable(Color.TRANSPARENT);
			}
		}
		return music_no_pic_def.get();
	}

	public Drawable getMusicNoPicBlurDef() {
		// Same caching as getMusicNoPicDef, for the blur background default.
		if (music_no_pic_blur_def == null || music_no_pic_blur_def.get() == null) {
			try {
				music_no_pic_blur_def = new SoftReference<Drawable>(
						mContext.getResources().getDrawable(
								R.drawable.lockscreen_player_bg)
						);
			} catch (OutOfMemoryError eror) {
				eror.printStackTrace();
				System.gc();
				music_no_pic_blur_def = null;
				return new ColorDrawable(Color.TRANSPARENT);
			}
		}
		return music_no_pic_blur_def.get();
	}
	//高斯模糊背景的默认图片
	public Bitmap getMusicBlurDef() {
		// Reuses the blur default drawable's bitmap. If that getter fell back to a ColorDrawable,
		// the cast throws and the catch returns null.
		if (music_blur_def == null || music_blur_def.get() == null) {
			try {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) getMusicNoPicBlurDef();
				Bitmap blurDef = bitmapDrawable.getBitmap();//没模糊化的
				music_blur_def = new SoftReference<Bitmap>(blurDef);
			} catch (OutOfMemoryError eror) {
				eror.printStackTrace();
				System.gc();
				music_no_pic_blur_def = null;
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				System.gc();
				music_no_pic_blur_def = null;
				return null;
			}
		}
		return music_blur_def.get();
	}
	/**
	 * mini 专辑默认图标
	 * 
	 * @return
	 */
	public Drawable getMiniMusicNoPicDef() {
		// Same caching as getMusicNoPicDef, for the mini player default.
		if (mini_music_no_pic_def == null || mini_music_no_pic_def.get() == null) {
			try {
				mini_music_no_pic_def = new SoftReference<Drawable>(
						mContext.getResources().getDrawable(
								R.drawable.mini_singer_default));
			} catch (OutOfMemoryError eror) {
				eror.printStackTrace();
				System.gc();
				mini_music_no_pic_def = null;
				return new ColorDrawable(Color.TRANSPARENT);
			}
		}
		return mini_music_no_pic_def.get();
	}
	void refreshPicViews(final Drawable finalDrawable,
			final String tag) {

		// Views are scanned on a new thread and each change is posted to its view. Tags are
		// compared by reference, so an equal but distinct string still resets the view. A view
		// with the mini_singerbg id gets the mini default instead of the regular default and keeps
		// its tag.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (picViews == null || finalDrawable == null)
					return;
				for (WeakReference<ImageView> imageViewWeak : picViews) {
					if (imageViewWeak.get() == null)
						continue;

					final ImageView imageView = imageViewWeak.get();
					if (imageView != null) {
						if (imageView.getTag() != tag) {
							imageView.post(new Runnable() {
								@Override
								public void run() {
									if(imageView.getId() == R.id.mini_singerbg && finalDrawable.equals(getMusicNoPicDef())){
										imageView.setImageDrawable(getMiniMusicNoPicDef());
									}
									else{
										imageView.setImageDrawable(finalDrawable);
										imageView.setTag(tag);
									}
								}

							});
						}
					}
				}
				// Real artwork is blurred and sent to the blur views; the default tag or the blur
				// default drawable switches them to the unblurred default. The cast assumes real
				// artwork is a BitmapDrawable.
				if (!DEFAULT_TAG.equals(tag)
						&& !finalDrawable.equals(getMusicNoPicBlurDef())) {
					BitmapDrawable bitmapDrawable = (BitmapDrawable) finalDrawable;
					Bitmap bitmap = bitmapDrawable.getBitmap();
					refreshBlurPicViews(bitmap, true,tag);
				} else {
					mBlurBitmap = getMusicBlurDef();
					refreshDefBlurPicViews();
				}
			}
		}).start();
	}
	//更新需要高斯模糊背景的view的图片
	public void refreshBlurPicViews(final Bitmap bitmap,final boolean needBlur,
			final String tag) {
		// A null bitmap or the default tag goes to refreshDefBlurPicViews. Blurring with radius 80
		// runs on the main thread and only when needBlur is true; otherwise the passed bitmap is
		// only null-checked and mBlurBitmap is shown as is.
		if (bitmap == null  || DEFAULT_TAG.equals(tag)) {
			refreshDefBlurPicViews();
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (blurPicViews == null || bitmap == null)
					return;
				if(needBlur)
					mBlurBitmap = BitmapUtils.fastblur(mContext, bitmap, 80);
				for (WeakReference<ImageView> imageViewWeak : blurPicViews) {
					if (imageViewWeak.get() == null)
						continue;
					final ImageView imageView = imageViewWeak.get();
					if (imageView != null) {
						// The tag is compared by reference, and each view gets the same shared
						// mBlurBitmap.
						if (imageView.getTag() != tag) {
							imageView.post(new Runnable() {
								@Override
								public void run() {
									imageView.setImageBitmap(mBlurBitmap);
									imageView.setTag(tag);
								}

							});
						}else{
							System.out.println("===>>>the tag is same when refreshBlurPicViews by tag:"+tag);
						}
					}
				}
			}
		});

	}
	void refreshDefBlurPicViews(){
		// Runs on the main thread and does nothing when the default bitmap is unavailable; here
		// the tag is compared with equals, so views already tagged default are skipped.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (blurPicViews == null || getMusicBlurDef() == null)
					return;
				for (WeakReference<ImageView> imageViewWeak : blurPicViews) {
					if (imageViewWeak.get() == null)
						continue;
					final ImageView imgView = imageViewWeak.get();
					if (imgView != null) {
						if (!DEFAULT_TAG.equals(imgView.getTag())) {
							imgView.post(new Runnable() {
								@Override
								public void run() {
									imgView.setImageBitmap(getMusicBlurDef());
									imgView.setTag(DEFAULT_TAG);
								}

							});
						}else{
							System.out.println("===>>>the tag is same when  refreshDefBlurPicViews :");
						}
					}
				}
			}
		});
	}
	public Bitmap getBlurBitmap() {
		return mBlurBitmap;
	}
	
	void refreshLocalMusicInfo(PlayModel playModel) {
		// The URL must contain a dot. The lyric comes from the audio file's own path, e.g.
		// /x/Song.mp3 gives /x/Song.lrc, or else from name-singer.lrc in the download directory;
		// if neither exists lrc is left unchanged.
		String inPath = playModel.musicUrl.substring(0,
				playModel.musicUrl.lastIndexOf(".")) + ".lrc";
		String cachePath = FileUtils
				.getMusicDownloadPath(mContext);
		// 本地歌词加载
		File lrc = new File(inPath);
		if (lrc != null && lrc.exists() && lrc.isFile()) {
			playModel.lrc = lrc;
		} else {
			String cacheLrcBasePath = cachePath + "/" + playModel.musicName
					+ "-" + playModel.songerName;
			String cacheLrcPath = cacheLrcBasePath + ".lrc";
			System.out.println("===>>>lrcCachePath:" + cacheLrcPath);
			lrc = new File(cacheLrcPath);
			if (lrc != null && lrc.exists() && lrc.isFile()) {
				playModel.lrc = lrc;
			}
		}
		// 本地歌曲图片读取
		String picBasePath = cachePath + "/" + playModel.musicName + "-"
				+ playModel.songerName;
		// Pictures come from the directory name-singer under the download directory; the filter
		// accepts .png files and names with no extension, and picInfos is replaced only when that
		// directory exists.
		File picDir = new File(picBasePath);
		if (picDir != null && picDir.exists() && picDir.isDirectory()) {
			FilenameFilter filenameFilter = new FilenameFilter() {
				@Override
				public boolean accept(File file, String filename) {
					int i = filename.lastIndexOf(".");
					if (i != -1) {
						return "png"
								.equals(filename.substring(i + 1));
					}
					return true;
				}
			};
			File[] files = picDir.listFiles(filenameFilter);
			List<String> picPaths = new ArrayList<String>();
			for (File file : files) {
				picPaths.add(file.toString());
			}
			playModel.picInfos = (picPaths);
		}

	}
	void refreshAdvertiseInfo(final PlayModel playModel) {
		// The advertisement's big picture replaces picInfos and the artwork refresh is moved to 3
		// seconds out. A non-empty advertisement name replaces the title and clears the singer;
		// advertiseRing must be set before this runs.
		if (playModel.hasAdvertise() && playModel.advertiseRing != null) {
			List<String> adPicUrls = new ArrayList<String>();
			adPicUrls.add(playModel.advertiseRing.bigPic);
			playModel.picInfos = (adPicUrls);
			getPlayHandler().removeCallbacks(updatePicRunnable);
			getPlayHandler().postDelayed(updatePicRunnable, 3000);
		}
		if (!TextUtils.isEmpty(playModel.advertiseRing.advertiseName)) {
			playModel.musicName = playModel.advertiseRing.advertiseName;
			playModel.songerName = "";
		}

		// 初始化 notification
		AppUtils.initNotification(mContext);

		setRemoteViewPlayStatus(Status.idle);
		AppUtils.setRemoteView(mContext, R.id.trackInfo, playModel);
		// Listeners are notified directly because the model is already current; setPlayModel would
		// also reset the lyric offset.
		notifyPlayModelChangeListeners(playModel);
	}
	
	boolean isCalling(){
		// Returns false when there is no context, so the play, pause and next guards then do not
		// block.
		boolean isCalling = false;
		if(mContext!=null){
			if(AppUtils.isCalling(mContext)){
				isCalling = true;
			}
		}
		return isCalling;
	}
	public void removePlaySongList(long resId[]) {
		// Reads playList directly, so it must already be loaded. When the current track is
		// removed, playNext runs while it is still in the list so the next track is computed from
		// its position; i-- keeps the loop from skipping the element that shifts into place.
		// Removing every entry makes savePlayModelList return early, so stored rows are not
		// rewritten.
		for (int i = 0; i < playList.size(); i++) {
			PlayModel mPlayMode = playList.get(i);
			for (int j = 0; j < resId.length; j++) {
				if (mPlayMode.resID == resId[j]) {
					if(getPlayModel().resID==resId[j]){
						playNext(false);
					}
					playList.remove(i--);
					break;
				}
			}
		}
		savePlayModelList(playList, false);
	}
	public void removePlaySong(long resId) {
		// Removes every entry with this resID, since the loop does not break; the same playNext
		// and index rules apply.
		for (int i = 0; i < playList.size(); i++) {
			PlayModel mPlayMode = playList.get(i);
				if (mPlayMode.resID == resId) {
					if(getPlayModel().resID==resId){
						playNext(false);
					}
					playList.remove(i--);
				}
		}
		savePlayModelList(playList, false);
	}
	public void removePlaySong(PlayModel deletemodel) {
		// Matches by equals instead of resID and removes every equal entry.
		for (int i = 0; i < playList.size(); i++) {
			PlayModel mPlayMode = playList.get(i);
				if (mPlayMode.equals(deletemodel)) {
					if(getPlayModel().equals(deletemodel)){
						playNext(false);
					}
					playList.remove(i--);
				}
		}
		savePlayModelList(playList, false);
	}

	/**
	 * Each helper returns the first track with the given rate type, or an empty string; the first
	 * two fall back to the next lower helper, always with 3 and then 2.
	 */
	private String get320Url(List<TrackModel> trackList, int bitRate) {

		String url = "";
		for (TrackModel m : trackList) {
			if (m.getRateType() == bitRate) {
				url = m.sourceUrl;
				break;
			}
		}
		if (url.equals("")) {
			url = get192Url(trackList, 3);
		}
		return url;
	}

	private String get192Url(List<TrackModel> trackList, int bitRate) {

		String url = "";
		for (TrackModel m : trackList) {
			if (m.getRateType() == bitRate) {
				url = m.sourceUrl;
				break;
			}
		}
		if (url.equals("")) {
			url = get128Url(trackList, 2);
		}
		return url;
	}

	private String get128Url(List<TrackModel> trackList, int bitRate) {
		String url = "";
		for (TrackModel m : trackList) {
			if (m.getRateType() == bitRate) {
				url = m.sourceUrl;
				break;
			}
		}
		return url;
	}
	
	/**
	 * 4 tries rate types 4, 3, 2 in turn; 3 tries 3 then 2; 2 tries only 2; any other value
	 * returns an empty string.
	 */
	public String getMaxUrl(List<TrackModel> trackList, int bitRate){
		
		String url = "";
		if (bitRate == 4) {
			url = get320Url(trackList, 4);
		}
		if (bitRate == 3) {
			url = get192Url(trackList, 3);
		}
		if (bitRate == 2) {
			url = get128Url(trackList, 2);
		}
		return url;
	}

}
