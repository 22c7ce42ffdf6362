// Stand-in for the YiXin open SDK's YXAPIFactory: the API it makes plays an installed YiXin that
// takes every request it is sent and keeps it in memory (SENT). Nothing goes to the network.
package im.yixin.sdk.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YXAPIFactory {
	/** Every request given to sendRequest, in order. */
	public static final List<SendMessageToYX.Req> SENT = Collections.synchronizedList(new ArrayList<SendMessageToYX.Req>());

	public static IYXAPI createYXAPI(Context context, String appId) {
		return new IYXAPI() {
			public boolean registerApp() {
				return true;
			}

			public boolean isYXAppInstalled() {
				return true;
			}

			public boolean sendRequest(SendMessageToYX.Req req) {
				SENT.add(req);
				return true;
			}
		};
	}
}
