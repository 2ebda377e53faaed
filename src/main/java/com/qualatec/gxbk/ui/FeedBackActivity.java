/*
 * Collects a feedback text and sends it in the background. onCreate wires the back and upload
 * buttons and a watcher that shows how many of 150 characters remain. On upload, onClick checks
 * for a connection and a non-empty text, starts Feedback and closes the screen at once. Feedback
 * passes the text to BusinessControl.feedback and shows the NOTE field of the returned JSON as a
 * toast.
 */
package com.qualatec.gxbk.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ability.network.NetUtil;
import com.qualatec.gxbk.business.BusinessControl;
import com.qualatec.gxbk.ui.base.BaseActivity;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends  BaseActivity implements View.OnClickListener{

    /** 输入框 */
    private EditText eText;

    /** 输入框监听事件中的字数提示 */
    private TextView checkView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.upload).setOnClickListener(this);

        ((TextView)findViewById(R.id.center_title)).setText("意见反馈");

        checkView = ((TextView) findViewById(R.id.checkNum));

        eText = (EditText) findViewById(R.id.review_edit);

        eText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Remaining count out of 150. Typing 30 characters shows 120. This is only a
                // display, and the text itself is not cut here.
                checkView.setText(String.valueOf(150 - s.length()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
            switch(v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.upload:
                // Without a connection nothing is sent, and the screen and the typed text stay as
                // they are.
                if(NetUtil.haveInternet(this, true)){
                    String reString = eText.getText().toString();
                    // Only non-empty text is sent. An empty box gives a toast and leaves the
                    // screen open.
                    if(reString != null && reString.length() != 0){
                        new Feedback().execute(reString);
                        // The screen closes without waiting for the reply. Feedback keeps running
                        // and shows its toast later.
                        finish();
                    }else
                        Toast.makeText(this, "意见反馈不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            }
    }
    
    class Feedback extends AsyncTask<String, String, JSONObject>{

        @Override
        protected JSONObject doInBackground(String... params) {
            return BusinessControl.feedback(params[0]);
        }
        
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // NOTE carries the message to show. JSONObject.optString yields an empty string when
            // the key is absent.
            Toast.makeText(FeedBackActivity.this, result.optString("NOTE"), Toast.LENGTH_SHORT).show();
        }
    }
}
