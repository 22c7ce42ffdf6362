/*
 * Plays one ring preview at a time through a single MediaPlayer held by a lazily created
 * singleton. play() checks the URL, then initMediaPlayer() replaces any previous player, wires the
 * prepared, completion and error listeners and starts asynchronous preparation. onPrepared then
 * calls start(), which asks for audio focus before playing. The focus listener, the listeners and
 * the public controls all share the mediaPlayer field and the isPlayComplemented flag. The
 * caller's ColorRingPlayerListenrer is told through operationHandler when playback ends or fails,
 * after playModel.isPlaying is set to false.
 */
package com.fenberen.mengwen.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.mengwen.util.DialogManager;

import java.io.IOException;

public class ColorRingPlayerManager {

    private static ColorRingPlayerManager instance;
    private MediaPlayer mediaPlayer;
    private AudioManager mAm;
    private Context contextCopy;
    private PlayModel playmodelCopy;
    private ColorRingPlayerListenrer colorRingPlayerListenrerCopy;

    public static ColorRingPlayerManager getInstance() {
        if (instance == null) {
            instance = new ColorRingPlayerManager();
        }
        return instance;
    }

    /**
     * Releases the previous player before creating a new one, so starting another ring ends the
     * one already loaded instead of leaving two players alive.
     */
    private MediaPlayer getMediaPlayerInstance() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        return mediaPlayer;
    }

    /**
     * 请求焦点
     */
    private boolean requestAudioFocus() {
        // Focus is requested for the music stream with full gain. start() plays only when the
        // request is granted; otherwise the prepared player stays silent.
        int result = mAm.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            return true;
        return false;
    }

    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Full focus restores volume 1.0 and restarts playback. Permanent loss gives up focus
            // and releases the player, a transient loss pauses, and a duckable loss lowers both
            // channels to 0.2.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    mediaPlayer.setVolume(1.0f, 1.0f);
                    start();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    mAm.abandonAudioFocus(afChangeListener);
                    release();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    mediaPlayer.setVolume(0.2f, 0.2f);
                    break;
            }
        }
    };

    private String getTimeStr(long thetime) {
        long min = thetime / 1000 / 60 > 10 ? 0 : thetime / 1000 / 60;
        long sec = thetime / 1000 % 60;
        String minstr = min < 10 ? (minstr = "0" + min) : min + "";
        String secstr = sec < 10 ? (secstr = "0" + sec) : sec + "";
        return minstr + ":" + secstr;
    }

    private final int UPDATE_TIME = 1;

    /**
     * Routes UPDATE_TIME to updateTime(), which re-posts the same message every 1000 ms while a
     * player exists. stop() removes any pending ones.
     */
    private Handler crHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TIME:
                    updateTime();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    protected void updateTime() {
        if (mediaPlayer != null) {
            mediaPlayer.getCurrentPosition();
            mediaPlayer.getDuration();
            crHander.sendEmptyMessageDelayed(UPDATE_TIME, 1000);
        }
    }

    private void initMediaPlayer(final Context context, final PlayModel playModel,
            final ColorRingPlayerListenrer colorRingPlayerListenrer) {
        // The progress dialog is closed in onPrepared, in onError, or in the IOException branch
        // when the source cannot be set.
        final String dialogProcess = DialogManager.showProgressDialog(context, "正在加戴中...", null);
        // The AudioManager is fetched once, from the first context passed in, and reused by every
        // later play.
        if (mAm == null) {
            mAm = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        mediaPlayer = getMediaPlayerInstance();
        try {
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    DialogManager.closeDialog(dialogProcess);
                    start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Marking completion makes the next start() prepare the stopped player again
                    // instead of starting it directly.
                    isPlayComplemented = true;
                    playModel.isPlaying = false;
                    if (colorRingPlayerListenrer != null) {
                        colorRingPlayerListenrer.operationHandler(playModel);
                    }
                    mAm.abandonAudioFocus(afChangeListener);
                    mediaPlayer.stop();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    DialogManager.closeDialog(dialogProcess);
                    release();
                    isPlayComplemented = false;
                    playModel.isPlaying = false;
                    if (colorRingPlayerListenrer != null) {
                        colorRingPlayerListenrer.operationHandler(playModel);
                    }
                    AppUtils.showToastWarn(context, "播放错误,请稍后重试！");
                    // Returning true tells MediaPlayer the error was handled, so no completion
                    // callback follows it.
                    return true;
                }
            });
            mediaPlayer.setDataSource(playModel.musicUrl);
            mediaPlayer.setLooping(false);
            mediaPlayer.prepareAsync();
            isPlayComplemented = false;
        } catch (IOException e) {
            DialogManager.closeDialog(dialogProcess);
            AppUtils.showToast(context, "该资源无法播放");
            e.printStackTrace();
        }
    }

    public void play(Context context, PlayModel playModel, ColorRingPlayerListenrer colorRingPlayerListenrer) {
        if (playModel.musicUrl == null || playModel.musicUrl.length() < 10) {
            AppUtils.showToastWarn(context, "铃音地址不正确！");
        } else {
            initMediaPlayer(context, playModel, colorRingPlayerListenrer);
        }
    }

    private boolean isPlayComplemented = false;

    public void prepare() {
        try {
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        try {
            // After a completed play, the flag is cleared and prepareAsync() runs. When
            // preparation finishes, onPrepared calls start() again, and with the flag now false
            // that call requests focus and plays. A replay therefore takes two passes through this
            // method.
            if (isPlayComplemented) {
                isPlayComplemented = false;
                prepare();
            } else {
                if (requestAudioFocus())
                    mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        try {
            mediaPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            mediaPlayer.stop();
            crHander.removeMessages(UPDATE_TIME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        try {
            if (mediaPlayer != null) {
                // The field stays null afterwards until the next play() builds a player, and a
                // second release() is skipped by the null check.
                mediaPlayer.reset();
                stop();
                mediaPlayer.release();
                mediaPlayer = null;
                mAm.abandonAudioFocus(afChangeListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when no player exists, e.g. before play() or after release().
     */
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Callback given to play(). It receives the same PlayModel after completion or error, with
     * isPlaying already false.
     */
    public interface ColorRingPlayerListenrer {
        void operationHandler(PlayModel playModel);
    }

}
