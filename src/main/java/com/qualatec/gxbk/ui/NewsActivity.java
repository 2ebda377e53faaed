/*
 * Shows the view built by a NewsViewController and opens NewsDetailActivity with request code
 * 0xdd01 and the given bundle. Data that comes back from that screen goes to the controller's
 * updateNewsData. Any message sent to EventHandler rebuilds the view through initialView, and
 * MainActivity uses that to make this page reload.
 */
package com.qualatec.gxbk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.qualatec.gxbk.ui.base.BaseActivity;
import com.qualatec.gxbk.ui.viewcontroller.NewsViewController;

public class NewsActivity extends BaseActivity {
	private EventHandler eventHandler;
	private NewsViewController newsController;
	protected void onCreate(android.os.Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		eventHandler = new EventHandler(this);
		newsController = new NewsViewController(this);
		setContentView(newsController.getView());
		initialAllView();
	}
	protected void initialAllView() {

		newsController.initialView();
	}
	public void startNewsDetailActivity(Bundle bundle) {

		Intent intent = new Intent(this, NewsDetailActivity.class).putExtras(bundle);
		startActivityForResult(intent, 0xdd01);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked: any result for this request code with non-null data updates
		// the controller.
		if (0xdd01 == requestCode && data != null) {
			newsController.updateNewsData(data);
		}

	}

	public Handler getEventHandler() {

		return eventHandler;
	}
	static class EventHandler extends Handler {

		NewsActivity nvActivity;
		EventHandler(NewsActivity activity) {
			nvActivity = activity;
		}
		@Override
		public void handleMessage(Message msg) {
			nvActivity.initialAllView();
		}
	}
}
