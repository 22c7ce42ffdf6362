// Stand-in for the WeChat open SDK's WXImageObject: a picture file shared in a WXMediaMessage.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imagePath;

	public void setImagePath(String path) {
		imagePath = path;
	}
}
