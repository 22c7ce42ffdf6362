package com.telmerex.music;

import android.os.Handler;

/**
 * A player. Its player handler gets what 4 after setDataSource, what 5 when prepared and what 3
 * (obj = the operation) when an operation is called in a wrong state; every status handler gets
 * each status change (obj = the new Status).
 */
public interface IPlayer {

	void registerPlayerStatusChangeHandler(Handler handler);

	void unregisterPlayerStatusChangeHandler(Handler handler);

	void setPlayerHandler(Handler handler);

	void setDataSource(String url);

	void prepareAsync();

	void start();

	void pause();

	void stop();

	void reset();

	void seekTo(int msec);

	void setLooping(boolean looping);

	void setVolume(float left, float right);

	Status getPlayerStatus();

	boolean isPlaying();

	int getDuration();

	int getCurrentPosition();

	int getBuffer();

	String getMusicUrl();

	int getAudioSessionId();

	void release();
}
