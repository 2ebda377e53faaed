// Stand-in for the Sina Weibo SDK's sign-in, which is not served here: it answers at once for one
// stand-in identity.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {
	public static final String UID = "stand-in-weibo-uid";
	private final Weibo weibo;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.weibo = weibo;
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", "token-" + weibo.appKey + "-" + System.currentTimeMillis());
		values.putString("expires_in", "86400");
		values.putString("uid", UID);
		listener.onComplete(values);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
