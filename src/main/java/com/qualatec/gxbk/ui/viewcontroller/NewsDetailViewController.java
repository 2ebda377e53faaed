/*
 * Shows one news page for NewsDetailActivity, built from the activity's intent extras. initialView
 * shows the title and counts, loads NEWS_URL in a WebView and hides the loading bar when the page
 * finishes. A praise or tread tap disables both buttons, then passes its type to loadView.
 * loadViewData calls BusinessControl.evaluatNews. sendDataToView then either re-enables the
 * buttons after a failed vote, or adds one to the matching count and sets the activity's result.
 */
package com.qualatec.gxbk.ui.viewcontroller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.qualatec.gxbk.R;
import com.qualatec.gxbk.business.BusinessControl;
import com.qualatec.gxbk.ui.NewsDetailActivity;
import com.qualatec.gxbk.ui.viewcontroller.base.AsyncLoadViewController;

/**
 * One news page with its praise and tread counts. A vote is sent off the UI thread and, once
 * counted, handed back to the list as resultCode 1 with "cursor" and "type".
 */
public class NewsDetailViewController extends AsyncLoadViewController implements View.OnClickListener {

	private NewsDetailActivity activity;
	private Bundle news;
	/**
	 * Outcome of the last vote, written by loadViewData and read by sendDataToView.
	 */
	private boolean voted;

	public NewsDetailViewController(NewsDetailActivity activity) {
		super(activity, R.layout.newsbc_detail);
		this.activity = activity;
		this.news = activity.getIntent().getExtras();
	}

	public void initialView() {
		((TextView) findViewById(R.id.center_title)).setText(news.getString("NEWS_TITLE"));
		((TextView) findViewById(R.id.praise_num)).setText(news.getString("PRAISE_NUM"));
		((TextView) findViewById(R.id.tread_num)).setText(news.getString("STEP_NUM"));
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.praise).setOnClickListener(this);
		findViewById(R.id.tread).setOnClickListener(this);
		String state = news.getString("EVALUAT_STATE");
		// A stored state matching either vote type, "P" or "S", disables both buttons from the
		// start.
		if ("P".equals(state) || "S".equals(state)) {
			lockVotes();
		}
		WebView webView = (WebView) findViewById(R.id.newsdetail_webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				findViewById(R.id.newsdetail_loadingbar).setVisibility(View.GONE);
			}
		});
		webView.loadUrl(news.getString("NEWS_URL"));
	}

	private void lockVotes() {
		findViewById(R.id.praise).setEnabled(false);
		findViewById(R.id.tread).setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			activity.finish();
			break;
		case R.id.praise:
		case R.id.tread:
			// Both buttons are disabled before sending, so another tap can't send a second vote
			// while this one runs.
			lockVotes();
			Bundle vote = new Bundle();
			vote.putString("type", v.getId() == R.id.praise ? "P" : "S");
			loadView(vote);
			break;
		}
	}

	@Override
	protected void loadViewData(Bundle bundle) {
		voted = BusinessControl.evaluatNews(activity, news.getString("NEWS_ID"), bundle.getString("type"));
	}

	@Override
	protected void sendDataToView(Bundle bundle) {
		// On failure both buttons are enabled again and no result is set.
		if (!voted) {
			findViewById(R.id.praise).setEnabled(true);
			findViewById(R.id.tread).setEnabled(true);
			return;
		}
		String type = bundle.getString("type");
		TextView count = (TextView) findViewById("P".equals(type) ? R.id.praise_num : R.id.tread_num);
		// The shown count is parsed as an int and increased by one; for example, "12" becomes
		// "13".
		count.setText(String.valueOf(Integer.parseInt(count.getText().toString()) + 1));
		activity.setResult(1, new Intent().putExtra("cursor", news.getInt("cursor")).putExtra("type", type));
	}
}
