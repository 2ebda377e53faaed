// Stand-in for the WeChat SDK's text object, which is not served here.
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;

	@Override
	public String toString() {
		return "text " + text;
	}
}
