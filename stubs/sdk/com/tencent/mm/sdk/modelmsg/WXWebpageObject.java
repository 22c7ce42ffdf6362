// Stand-in for the WeChat open SDK's WXWebpageObject: a webpage link shared in a WXMediaMessage.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
