// Stand-in for the WeChat open SDK's WXTextObject: plain text shared in a WXMediaMessage.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
