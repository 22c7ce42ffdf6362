/*
 * Watches the screen and the phone call state and opens LockActivity in a new task when the screen
 * turns off while music is playing, unless the static isXJIntent is set. A call that rang and then
 * went idle while the screen is still off triggers the same check again. Both listeners are
 * registered in onCreate and released in onDestroy; onBind returns null, so the service cannot be
 * bound.
 */
package com.fenberen.mengwen.lockScreen;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.telmerex.imusic.service.MusicPlayManager;

public class LockService extends Service{
	private ScreenListener screenListener;
	private MusicPlayManager playManager;
	/**
	 * Public static switch read by toLock; while true, no lock screen is launched.
	 */
	public static boolean isXJIntent = false;
	/**
	 * Updated only by the screen callbacks and read by the call-state listener.
	 */
	private static boolean isScreenOff = false;//屏幕 是否off
    private ScreenListener.ScreenStateListener screenStateListener=new ScreenListener.ScreenStateListener() {

		@Override
		public void onScreenOn() {
			System.out.println("onScreenOn");
			isScreenOff = false;
		}

		@Override
		public void onScreenOff() {
			isScreenOff = true;
			toLock();
		}

		@Override
		public void onUserPresent() {
		}
	
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		playManager = MusicPlayManager.getInstance(getApplicationContext());
		screenListener = new ScreenListener(this);
		screenListener.beginListener(screenStateListener);
		registPhoneListener();
		super.onCreate();
	}
	
	private  void toLock()
	{
		
		// The lock screen opens only while music plays; FLAG_ACTIVITY_NEW_TASK is needed because a
		// service has no task of its own.
		if (playManager.isPlaying()&&!isXJIntent) {
			Intent intent = new Intent(LockService.this,LockActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (screenListener != null) {
			screenListener.unregisterListener();
			screenListener = null;
		}
		unRegistPhoneListener();
	}
	
	
    private boolean isCallIn = false;
    /**
     * Set when the phone rings and cleared once the lock screen is requested again after the call.
     */
    private boolean isCall = false;
	private void registPhoneListener(){
	    TelephonyManager telephoneManager = (TelephonyManager) getSystemService(android.content.Context.TELEPHONY_SERVICE);
	    telephoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	private void unRegistPhoneListener(){
	    TelephonyManager telephoneManager = (TelephonyManager) getSystemService(android.content.Context.TELEPHONY_SERVICE);
	    telephoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	
	PhoneStateListener phoneStateListener=new PhoneStateListener(){
	    
	    public void onCallStateChanged(int state, String incomingNumber)
	    {
	        super.onCallStateChanged(state, incomingNumber);
	        // Example: ringing sets isCall, answering (off-hook) is ignored by the default branch,
	        // and hanging up gives idle; if the screen is off, toLock runs, which still needs
	        // music to be playing.
	        switch(state)
	        {
	        //空闲：来电结束且屏幕关闭时重新锁屏
	        case TelephonyManager.CALL_STATE_IDLE:
	            if(isScreenOff && isCall)
	            {
	                isCallIn = false;
	                isCall = false;
	                toLock();
	            }
	            break;
	        //来电响铃
	        case TelephonyManager.CALL_STATE_RINGING:
	            isCallIn = true;
	            isCall = true;
	            break;
	        default: break;
	        }
	    }
	};
}
