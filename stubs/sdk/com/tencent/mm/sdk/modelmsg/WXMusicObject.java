// Stand-in for the WeChat open SDK's WXMusicObject: a music link shared in a WXMediaMessage.
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
	public String musicUrl;
	public String musicDataUrl;
}
