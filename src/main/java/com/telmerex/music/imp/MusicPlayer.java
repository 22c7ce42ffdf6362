/*
 * Wraps one MediaPlayer and tracks its state in status, checking most playback calls against the
 * states MediaPlayer accepts before passing them on. setStatus is where status changes and is
 * broadcast to the status handlers, while checkStatus reports rejected calls to the player
 * handler. MediaPlayer's prepared, completion, error and buffering callbacks feed the same status
 * and buffer fields. A usual order is setDataSource, prepareAsync, then start after what 5, with
 * reset to return to idle.
 */
package com.telmerex.music.imp;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.webkit.URLUtil;

import com.telmerex.music.IPlayer;
import com.telmerex.music.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * IPlayer over android.media.MediaPlayer.
 */
public class MusicPlayer implements IPlayer, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnBufferingUpdateListener {

	private static final String TAG = "MusicPlayer";

	private final MediaPlayer mediaPlayer;
	private Status status = Status.idle;
	private Handler playerHandler;
	private final List<Handler> statusHandlers = new ArrayList<Handler>();
	private String musicUrl;
	/**
	 * Buffered percent, 0 to 100, as reported by onBufferingUpdate.
	 */
	private int buffer;

	public MusicPlayer(Context context) {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
	}

	public static String musicTimeFormat(int time) {
		// Milliseconds to mm:ss, e.g. 125000 gives 125 s, shown as "02:05"; negatives show
		// "00:00", and minutes past 99 just widen the field.
		int second = time < 0 ? 0 : time / 1000;
		return String.format("%02d:%02d", second / 60, second % 60);
	}

	private void setStatus(Status newStatus) {
		// Repeated states are dropped, so handlers hear only real changes.
		if (status == newStatus) {
			return;
		}
		status = newStatus;
		synchronized (statusHandlers) {
			for (Handler handler : statusHandlers) {
				// Message what is the ordinal, e.g. started is 4, with the Status also in obj.
				handler.obtainMessage(newStatus.ordinal(), newStatus).sendToTarget();
			}
		}
	}

	private boolean checkStatus(String operation, Status... validStatus) {
		for (Status s : validStatus) {
			if (s == status) {
				return true;
			}
		}
		if (playerHandler != null) {
			// A rejected call leaves the MediaPlayer untouched and status as it was.
			playerHandler.obtainMessage(3, operation).sendToTarget();
		}
		return false;
	}

	@Override
	public void registerPlayerStatusChangeHandler(Handler handler) {
		synchronized (statusHandlers) {
			if (handler != null && !statusHandlers.contains(handler)) {
				statusHandlers.add(handler);
			}
		}
	}

	@Override
	public void unregisterPlayerStatusChangeHandler(Handler handler) {
		synchronized (statusHandlers) {
			statusHandlers.remove(handler);
		}
	}

	@Override
	public void setPlayerHandler(Handler handler) {
		playerHandler = handler;
	}

	@Override
	public void setDataSource(String url) {
		if (!checkStatus("setDataSource", Status.idle)) {
			return;
		}
		try {
			mediaPlayer.setDataSource(url);
			musicUrl = url;
			// A local path counts as fully buffered; a network URL starts at 0 and rises through
			// onBufferingUpdate.
			buffer = URLUtil.isNetworkUrl(url) ? 0 : 100;
			setStatus(Status.initialized);
			if (playerHandler != null) {
				playerHandler.sendEmptyMessage(4);
			}
		} catch (Exception e) {
			Log.e(TAG, "setDataSource " + url, e);
			setStatus(Status.error);
		}
	}

	@Override
	public void prepareAsync() {
		// Stopped is accepted because MediaPlayer must be prepared again before restarting.
		if (checkStatus("prepareAsync", Status.initialized, Status.stopped)) {
			setStatus(Status.preparing);
			// Status stays preparing until onPrepared moves it to prepared and sends what 5.
			mediaPlayer.prepareAsync();
		}
	}

	@Override
	public void start() {
		if (checkStatus("start", Status.prepared, Status.started,
				Status.paused, Status.playbackCompleted)) {
			mediaPlayer.start();
			setStatus(Status.started);
		}
	}

	@Override
	public void pause() {
		if (checkStatus("pause", Status.started, Status.paused)) {
			mediaPlayer.pause();
			setStatus(Status.paused);
		}
	}

	@Override
	public void stop() {
		if (checkStatus("stop", Status.prepared, Status.started,
				Status.paused, Status.playbackCompleted, Status.stopped)) {
			mediaPlayer.stop();
			setStatus(Status.stopped);
		}
	}

	@Override
	public void reset() {
		// No state check: reset is accepted from any state and is the way back to idle, even from
		// error; musicUrl is kept.
		mediaPlayer.reset();
		buffer = 0;
		setStatus(Status.idle);
	}

	@Override
	public void seekTo(int msec) {
		if (checkStatus("seekTo", Status.prepared, Status.started,
				Status.paused, Status.playbackCompleted)) {
			mediaPlayer.seekTo(msec);
		}
	}

	@Override
	public void setLooping(boolean looping) {
		mediaPlayer.setLooping(looping);
	}

	@Override
	public void setVolume(float left, float right) {
		mediaPlayer.setVolume(left, right);
	}

	@Override
	public Status getPlayerStatus() {
		return status;
	}

	@Override
	public boolean isPlaying() {
		// Answers from the tracked status, not by asking MediaPlayer.
		return status == Status.started;
	}

	@Override
	public int getDuration() {
		// Duration and position are read only in states that have media; otherwise 0.
		return hasMedia() ? mediaPlayer.getDuration() : 0;
	}

	@Override
	public int getCurrentPosition() {
		return hasMedia() ? mediaPlayer.getCurrentPosition() : 0;
	}

	private boolean hasMedia() {
		switch (status) {
		case prepared:
		case started:
		case paused:
		case stopped:
		case playbackCompleted:
			return true;
		default:
			return false;
		}
	}

	@Override
	public int getBuffer() {
		return buffer;
	}

	@Override
	public String getMusicUrl() {
		return musicUrl;
	}

	@Override
	public int getAudioSessionId() {
		return mediaPlayer.getAudioSessionId();
	}

	@Override
	public void release() {
		mediaPlayer.release();
		setStatus(Status.end);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		setStatus(Status.prepared);
		if (playerHandler != null) {
			playerHandler.sendEmptyMessage(5);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		setStatus(Status.playbackCompleted);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "onError what=" + what + " extra=" + extra);
		setStatus(Status.error);
		// Returning true marks the error as handled, so MediaPlayer does not follow it with
		// onCompletion.
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		buffer = percent;
	}
}
