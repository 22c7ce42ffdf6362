// Stand-in for the YiXin open SDK's IYXAPI: the app's handle on YiXin (see YXAPIFactory).
package im.yixin.sdk.api;

public interface IYXAPI {
	boolean registerApp();

	boolean isYXAppInstalled();

	boolean sendRequest(SendMessageToYX.Req req);
}
