// Stand-in for the WeChat open SDK's GetMessageFromWX: a request WeChat passes to the app in a Bundle.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class GetMessageFromWX {
	public static class Req {
		public String transaction;

		public Req(Bundle bundle) {
			if (bundle != null) {
				transaction = bundle.getString("transaction");
			}
		}
	}
}
