// Stand-in for the WeChat SDK's web page object, which is not served here.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	@Override
	public String toString() {
		return "page " + webpageUrl;
	}
}
