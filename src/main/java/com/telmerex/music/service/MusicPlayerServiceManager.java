/*
 * Static facade that starts and binds MusicPlayerService and forwards calls to the PlayerAIDL
 * proxy it receives on connection. Each bindService call creates a ServiceBinder stored in
 * connectMap under a new ContextWrapper. On connection, the binder sets the one shared proxy and
 * plays the URL it was built with. Forwarding methods do nothing or return a default while no
 * proxy is connected, and they only print a RemoteException. unbindService unbinds, clears the
 * proxy once no bindings remain, and stops the service.
 */
package com.telmerex.music.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.telmerex.music.Status;

import java.util.HashMap;
import java.util.Map;

public class MusicPlayerServiceManager {

	private static class ServiceBinder implements ServiceConnection {  
  
        
        /**
         * The URL passed to play once the connection arrives; a null or blank value plays nothing.
         */
        private final String musicUrl;
  
        /** 
         * Constructs a new ServiceBinder that plays the given url once connected.
         * @param musicUrl 
         */  
        private ServiceBinder(String musicUrl) {  
            this.musicUrl = musicUrl;  
        }  
  
        public void onServiceConnected(ComponentName className, IBinder service) {  
			// All bindings share one static proxy, so the most recent connection replaces it.
			musicPlayerAIDL = PlayerAIDL.Stub.asInterface(service);
			play(musicUrl);
        }  
  
        public void onServiceDisconnected(ComponentName className) {  
        	// Clears the shared proxy even if other bindings are still registered.
        	musicPlayerAIDL = null;
        }  
  
    }  
	
	private static PlayerAIDL musicPlayerAIDL;
	/**
	 * Keyed by the exact wrapper bindService returned, so callers must pass that same object to
	 * unbindService.
	 */
	private static final Map<ContextWrapper, ServiceBinder> connectMap = new HashMap<ContextWrapper, ServiceBinder>();

	public static ContextWrapper bindService(Context context, String musicUrl) {
		// An activity that has a parent is replaced by the parent before wrapping.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			Context parent   = activity.getParent();
			context = null == parent ? context : parent; 
		}
		ContextWrapper contextWrapper = null;
			contextWrapper = new ContextWrapper(context);
			Intent intent = new Intent(contextWrapper,
					MusicPlayerService.class);
			// The service is started before binding and again after a successful bind. A failed
			// bind returns null and adds no map entry.
			contextWrapper.startService(intent);
			ServiceBinder serviceBinder = new ServiceBinder(musicUrl);
			if (contextWrapper.bindService(intent,
					serviceBinder, Context.BIND_AUTO_CREATE)) {
				contextWrapper.startService(intent);
				connectMap.put(contextWrapper, serviceBinder);
			} else {
				contextWrapper = null;
			}
		return contextWrapper;
	}

	public static void registerPlayerStatusChangeHandler(Handler handler) {
		MusicPlayerService.registerPlayerStatusChangeHandler(handler);
	}

	public static void unregisterPlayerStatusChangeHandler(Handler handler) {
		MusicPlayerService.unregisterPlayerStatusChangeHandler(handler);
	}
		
	
	public static void setHandler(Handler mHandler) {
		MusicPlayerService.setHandler(mHandler);
	}

	public static String getMusicUrl() {
		String r = null;
		if (musicPlayerAIDL != null) {
			try {
				r = musicPlayerAIDL.getMusicUrl();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return r;
	}


	public static Status getPlayerStatus() {
		// Defaults while unconnected: Status.end here, 0 for buffer, -1 for position, duration and
		// session id, and null for the URL.
		Status s = Status.end;
		if (musicPlayerAIDL != null) {
			try {
				s = musicPlayerAIDL.getPlayerStatus();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return s;
	}

	public static int getBuffer() {
		int b = 0;
		if (musicPlayerAIDL != null) {
			try {
				b = musicPlayerAIDL.getBuffer();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return b;
	}

	public static int getCurrentPostion() {
		int b = -1;
		if (musicPlayerAIDL != null) {
			try {
				b = musicPlayerAIDL.getCurrentPosition();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return b;
	}

	public static int getDuration() {
		int b = -1;
		if (musicPlayerAIDL != null) {
			try {
				b = musicPlayerAIDL.getDuration();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return b;
	}

	public static void pause() {
		if (musicPlayerAIDL != null) {
			try {
				musicPlayerAIDL.pause();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void play(String musicUrl) {
		// Null, empty and whitespace-only URLs are ignored, as are calls made before connection.
		if(musicPlayerAIDL != null && musicUrl != null && musicUrl.trim().length() > 0) {
			try {
				musicPlayerAIDL.play(musicUrl);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void rePlay() {
		if (musicPlayerAIDL != null) {
			try {
				musicPlayerAIDL.resumePlay();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void seekTo(int seek) {
		if (musicPlayerAIDL != null) {
			try {
				musicPlayerAIDL.seekTo(seek);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void setLooping(boolean isLoop) {
		if (musicPlayerAIDL != null) {
			try {
				musicPlayerAIDL.setLooping(isLoop);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void stop() {
		if (musicPlayerAIDL != null) {
			try {
				musicPlayerAIDL.stop();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void reset() {
		if (musicPlayerAIDL != null) {
			try {
				musicPlayerAIDL.reset();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static int getAudioSessionId(){
		int b = -1;
		if (musicPlayerAIDL != null) {
			try {
				b = musicPlayerAIDL.getAudioSessionId();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return b;
	}

	public static void unbindService(ContextWrapper contextWrapper) {
		if(contextWrapper != null) {
			ServiceBinder serviceBinder  = connectMap.remove(contextWrapper);
			if(serviceBinder != null) {
				contextWrapper.unbindService(serviceBinder);
			}
			// The proxy is cleared only when the last binding is removed; stopService is sent for
			// every non-null wrapper.
			if (connectMap.isEmpty()) {
				musicPlayerAIDL = null;
			}
			 Intent intent = new Intent(contextWrapper,
						MusicPlayerService.class);
			 contextWrapper.stopService(intent);
		}
	}

	private MusicPlayerServiceManager() {

	}

}
