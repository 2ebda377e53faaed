// Stand-in for the Sina Weibo SDK's dialog error, which is not served here.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
	public WeiboDialogError(String message) {
		super(message);
	}
}
