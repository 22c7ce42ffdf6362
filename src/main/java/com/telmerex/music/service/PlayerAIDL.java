/*
 * Defines the calls a player binder exposes (play, pause, seek, volume, position and status
 * queries) and a Stub base that registers itself under a fixed descriptor. asInterface resolves a
 * binder only through queryLocalInterface, so it yields an object only when the binder lives in
 * the same process; a binder from another process gives null, because no proxy is built.
 */
package com.telmerex.music.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.telmerex.music.Status;

/**
 * The binder interface of MusicPlayerService. The service runs in the caller's process, so
 * asInterface hands back the service's own Stub and Status passes as it is.
 */
public interface PlayerAIDL extends IInterface {

	public static abstract class Stub extends Binder implements PlayerAIDL {

		private static final String DESCRIPTOR = "com.telmerex.music.service.PlayerAIDL";

		public Stub() {
			// Registering under DESCRIPTOR is what lets asInterface find this object again through
			// queryLocalInterface.
			attachInterface(this, DESCRIPTOR);
		}

		public static PlayerAIDL asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof PlayerAIDL) {
				return (PlayerAIDL) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	void play(String uri) throws RemoteException;

	void resumePlay() throws RemoteException;

	void pause() throws RemoteException;

	void stop() throws RemoteException;

	void reset() throws RemoteException;

	void seekTo(int seek) throws RemoteException;

	void setLooping(boolean isLoop) throws RemoteException;

	void setVolume(float vol) throws RemoteException;

	boolean isPlaying() throws RemoteException;

	Status getPlayerStatus() throws RemoteException;

	int getDuration() throws RemoteException;

	int getCurrentPosition() throws RemoteException;

	int getBuffer() throws RemoteException;

	String getMusicUrl() throws RemoteException;

	int getAudioSessionId() throws RemoteException;
}
