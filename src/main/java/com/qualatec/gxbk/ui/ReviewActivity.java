/*
 * Lets the user write a comment on a work named by the workID and workUserID extras and sends it
 * through BusinessControl.reView on an AsyncTask. A counter shows 150 minus the typed length. A
 * reply with code WORKS_REVIEW_001 makes ContentDetailActivity.cActivity's handler receive message
 * 0, and for any non-null reply the NOTE text is shown as a toast.
 */
package com.qualatec.gxbk.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ability.network.NetUtil;
import com.qualatec.gxbk.business.BusinessControl;
import com.qualatec.gxbk.ui.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ReviewActivity extends BaseActivity implements View.OnClickListener {

	private EditText eText;
	private TextView checkView;
	private String workID;
	private String workUserID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review);
		// getExtras() is used directly, so the starting intent must carry extras; a missing key
		// yields a null id.
		workID = getIntent().getExtras().getString("workID");
		workUserID = getIntent().getExtras().getString("workUserID");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.upload).setOnClickListener(this);
		checkView = (TextView) findViewById(R.id.checkNum);
		eText = (EditText) findViewById(R.id.review_edit);
		eText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// For example, 20 typed characters show 130.
				checkView.setText(String.valueOf(150 - s.length()));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.upload:
			MobclickAgent.onEvent(this,"commentsfinish");
			// The comment is sent only when haveInternet reports a connection.
			if (NetUtil.haveInternet(this, true)) {
				String reString = eText.getText().toString();
				if (reString == null || reString.length() == 0) {
					Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// The task runs apart from this screen; finish() below does not cancel it, so
					// onPostExecute still runs after the screen closes.
					new ReView().execute(reString);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,
					        InputMethodManager.HIDE_NOT_ALWAYS);
					// Blocks the calling thread for up to 500 ms after the keyboard toggle, and
					// then the screen is finished.
					synchronized (this) {
						try {
							wait(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					finish();
				}
			}
			break;
		}

	}

	class ReView extends AsyncTask<String, String, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			return BusinessControl.reView(workID, workUserID, params[0]);
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Only WORKS_REVIEW_001 counts as success here; the static
			// ContentDetailActivity.cActivity then gets message 0 to reload.
			if (result != null && result.optString("RE_CODE").equals("WORKS_REVIEW_001")) {
				ContentDetailActivity cActivity = ContentDetailActivity.cActivity;
				cActivity.mHandler.sendEmptyMessage(0);
			}
			if (result != null) {
				Toast.makeText(ReviewActivity.this, result.optString("NOTE"), Toast.LENGTH_SHORT).show();
			}
		}

	}

}
