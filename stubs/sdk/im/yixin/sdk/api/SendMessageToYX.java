// Stand-in for the YiXin open SDK's SendMessageToYX: the share request the app sends.
package im.yixin.sdk.api;

public class SendMessageToYX {
	public static class Req {
		public static final int YXSceneSession = 0;
		public static final int YXSceneTimeline = 1;

		public String transaction;
		public YXMessage message;
		public int scene;
	}
}
