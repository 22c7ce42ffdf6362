package com.telmerex.net.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telmerex.net.Log;

/**
 * Receives a command's result on the main thread: networkEnd when the server answered "0000",
 * networkError otherwise. The base error handling only logs.
 */
public class QuietHandler extends Handler {
	public static final int MSG_NETWORK_END = 1;
	public static final int MSG_NETWORK_ERROR = 2;
	protected Context context;

	public QuietHandler(Context context) {
		super(Looper.getMainLooper());
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_NETWORK_END) {
			networkEnd(msg.obj);
		} else if (msg.what == MSG_NETWORK_ERROR) {
			networkError(msg.obj, msg.getData().getString("resCode"), msg.getData().getString("resInfo"));
		}
	}

	protected void networkEnd(Object cmd) {
	}

	protected void networkError(Object cmd, String resCode, String resInfo) {
		Log.debug(cmd.getClass().getSimpleName() + " failed: " + resCode + " " + resInfo);
	}
}
