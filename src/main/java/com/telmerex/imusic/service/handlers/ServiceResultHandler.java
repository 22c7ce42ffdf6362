/*
 * Packs a code, a message and a result object into one message, then unpacks them on the handler's
 * looper into the matching abstract callback.
 */
package com.telmerex.imusic.service.handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the outcome of a service request on its looper: what 0 start, 1 success, 2 error.
 */
public abstract class ServiceResultHandler extends Handler {

	public static final int START = 0;
	public static final int SUCCESSED = 1;
	public static final int ERROR = 2;

	public ServiceResultHandler(Looper looper) {
		super(looper);
	}

	public void sendResult(int what, String resultCode, String resultMsg, Object resultObj) {
		// The index order (0 code, 1 message, 2 object) must match the unpacking in handleMessage.
		obtainMessage(what, new Object[] { resultCode, resultMsg, resultObj }).sendToTarget();
	}

	@Override
	public void handleMessage(Message msg) {
		// A message without an Object[] payload, such as an empty START message, yields three
		// nulls; what values other than 0, 1 and 2 are ignored.
		Object[] result = msg.obj instanceof Object[] ? (Object[]) msg.obj : new Object[3];
		switch (msg.what) {
		case START:
			onStart();
			break;
		case SUCCESSED:
			onSuccessed((String) result[0], (String) result[1], result[2]);
			break;
		case ERROR:
			onError((String) result[0], (String) result[1], result[2]);
			break;
		}
	}

	public abstract void onStart();

	public abstract void onSuccessed(String resultCode, String resultMsg, Object resultObj);

	public abstract void onError(String resultCode, String resultMsg, Object resultObj);
}
