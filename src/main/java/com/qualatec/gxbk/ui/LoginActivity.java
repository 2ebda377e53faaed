/*
 * Signs in through QQ. Tapping the QQ button creates the Tencent client and starts its
 * authorization, which needs onActivityResult to forward results before its listener fires. On
 * completion the openid goes to LoginTask. LoginTask fetches the QQ nickname and picture off the
 * UI thread and calls the server login with type "2". A RE_CODE of USER_LOGIN_001 refreshes the
 * main screen's head picture and closes this screen; any other code shows the server's NOTE.
 */
package com.qualatec.gxbk.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.qualatec.gxbk.R;
import com.qualatec.gxbk.business.BusinessControl;
import com.qualatec.gxbk.business.cache.Cache;
import com.qualatec.gxbk.ui.base.BaseActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ sign-in, then the server's login with the QQ user's name and picture.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These are the permissions requested from QQ when login starts.
	 */
	private static final String QQ_SCOPE = "get_user_info,add_t,add_pic_t";
	private Tencent mTencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.qq_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.qq_login:
			mTencent = Tencent.createInstance(getString(R.string.qq_appid), getApplicationContext());
			mTencent.login(this, QQ_SCOPE, new IUiListener() {
				@Override
				public void onComplete(JSONObject response) {
					new LoginTask().execute(response.optString("openid"));
				}

				@Override
				public void onError(UiError e) {
					Toast.makeText(LoginActivity.this, e.errorDetail, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancel() {
				}
			});
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// mTencent stays null until the QQ button has been tapped, so results arriving before that
		// are ignored.
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	class LoginTask extends AsyncTask<String, String, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject info = mTencent.requestSync("user/get_user_info", null, "GET");
			// If the user info request returns nothing, the name and picture are sent to the
			// server as empty strings.
			String name = info == null ? "" : info.optString("nickname");
			String pic = info == null ? "" : info.optString("figureurl_qq_2");
			return BusinessControl.Login(LoginActivity.this, "2", params[0], name, pic);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (result.optString("RE_CODE").equals("USER_LOGIN_001")) {
				if (Cache.mActivity != null) {
					Cache.mActivity.refreshHead();
				}
				finish();
			} else {
				Toast.makeText(LoginActivity.this, result.optString("NOTE"), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
