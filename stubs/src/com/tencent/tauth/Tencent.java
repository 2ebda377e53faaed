// Stand-in for the QQ (Tencent) sign-in and sharing SDK, which is not served here. Sign-in
// answers at once for one stand-in identity; requests are logged and answered as accepted.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

public class Tencent {
	public static final String OPENID = "stand-in-qq-openid";
	public static final String NICKNAME = "QQ用户";

	private final String appId;
	private String openId;
	private String accessToken;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
	}

	/**
	 * Calls onComplete at once with a fixed openid; the real SDK first shows QQ's authorization
	 * screen.
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		openId = OPENID;
		accessToken = "token-" + appId + "-" + System.currentTimeMillis();
		JSONObject values = new JSONObject();
		try {
			values.put("openid", openId);
			values.put("access_token", accessToken);
			values.put("expires_in", "7776000");
		} catch (Exception e) {
			listener.onError(new UiError(-1, e.toString()));
			return -1;
		}
		listener.onComplete(values);
		return 0;
	}

	/**
	 * Sends nothing over the network, unlike the real SDK; it logs and builds a fixed reply.
	 */
	public JSONObject requestSync(String graphPath, Bundle params, String httpMethod) {
		Log.i("Tencent", httpMethod + " " + graphPath + " as " + openId + ": " + params + " / pic "
				+ (params == null || params.getByteArray("pic") == null ? 0 : params.getByteArray("pic").length));
		JSONObject result = new JSONObject();
		try {
			result.put("ret", accessToken == null ? 100030 : 0);
			result.put("msg", accessToken == null ? "no token" : "ok");
			if (accessToken != null && graphPath.endsWith("get_user_info")) {
				result.put("nickname", NICKNAME);
				result.put("figureurl_qq_2", "");
			}
		} catch (Exception e) {
			return null;
		}
		return result;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
