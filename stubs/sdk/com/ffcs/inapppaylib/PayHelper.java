// Stand-in for the ffcs in-app pay SDK (PayHelper): no billing can be done here, so every pay
// request is answered as not paid (Handler code 293, a failed payment for the app).
package com.ffcs.inapppaylib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.ffcs.inapppaylib.bean.response.BaseResponse;

public class PayHelper {
	private static final int PAY_FAILED = 293;
	private static PayHelper instance;

	public static synchronized PayHelper getInstance(Context context) {
		if (instance == null) {
			instance = new PayHelper();
		}
		return instance;
	}

	public void init(String appId, String appSecret) {
	}

	public void settimeout(int timeout) {
	}

	public void pay(Activity activity, String payCode, Handler handler, String extra) {
		handler.obtainMessage(PAY_FAILED, new BaseResponse("-1", "未支付")).sendToTarget();
	}

	public void quitPay() {
	}
}
