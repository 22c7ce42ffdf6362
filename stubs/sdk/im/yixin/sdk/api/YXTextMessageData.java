// Stand-in for the YiXin open SDK's YXTextMessageData: plain text shared in a YXMessage.
package im.yixin.sdk.api;

public class YXTextMessageData implements YXMessage.YXMessageData {
	public String text;
}
