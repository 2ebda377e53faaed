// Stand-in for the WeChat SDK, which is not served here: sendReq logs the request and accepts it
// once the app is registered.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private boolean registered;

			@Override
			public boolean registerApp(String id) {
				registered = appId.equals(id);
				return registered;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				WXMediaMessage m = req.message;
				Log.i("WXAPI", "scene " + req.scene + " " + req.transaction + ": " + m.title + " / " + m.description
						+ " / " + m.mediaObject + " / thumb " + (m.thumbData == null ? 0 : m.thumbData.length));
				return registered;
			}
		};
	}
}
