// Stand-in for the YiXin open SDK's YXMusicMessageData: a music link shared in a YXMessage.
package im.yixin.sdk.api;

public class YXMusicMessageData implements YXMessage.YXMessageData {
	public String musicUrl;
	public String musicDataUrl;
}
