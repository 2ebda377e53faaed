package com.qualatec.gxbk.ui.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Every screen extends this. Messages posted to its handler from any thread are shown as a toast
 * of their "message" text.
 */
public class BaseActivity extends Activity {

	private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(BaseActivity.this, msg.getData().getString("message"), Toast.LENGTH_SHORT).show();
		}
	};

	public Handler getMessageHandler() {
		return messageHandler;
	}
}
