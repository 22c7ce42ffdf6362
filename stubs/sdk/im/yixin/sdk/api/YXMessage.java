// Stand-in for the YiXin open SDK's YXMessage: the shared item (title, text, content).
package im.yixin.sdk.api;

public class YXMessage {
	/** The content of a message: text or music. */
	public interface YXMessageData {
	}

	public YXMessageData messageData;
	public String title;
	public String description;
}
