/*
 * Splash screen that prepares the app in the background and then waits for the user to move on to
 * MainActivity. InitTask runs init off the main thread. init loads settings, picks either a saved
 * background image from external storage or the default one, checks for a newer version and syncs
 * data, posting results to MyHandler. MyHandler sets the tips and background, starts a random zoom
 * animation when a saved image is shown, shows the update dialog, and calls initEnter to reveal
 * the enter button. Tapping enter or flinging left opens MainActivity, clears mHandler and
 * finishes.
 */
package com.qualatec.gxbk.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ability.Image.LoadImage;
import com.qualatec.gxbk.ability.file.FileControl;
import com.qualatec.gxbk.ability.network.NetUtil;
import com.qualatec.gxbk.ability.update.UpdateAPK;
import com.qualatec.gxbk.business.BusinessControl;
import com.qualatec.gxbk.business.cache.Cache;
import com.qualatec.gxbk.business.setting.Setting;
import com.qualatec.gxbk.ui.base.BaseActivityGroup;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Random;

import org.json.JSONObject;

/**
 * 欢迎界面
 */
public class LoadingActivity extends BaseActivityGroup implements OnGestureListener, OnClickListener{
    
    ImageView load_r;
    TextView tip1;
    TextView tip2;
    Button enter;
    private GestureDetector detector;
    /**
     * Message codes: 0 means the default background, with arg1 1 when external storage is missing;
     * 1 means a saved background in obj; 2 means show the update dialog.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Static so the static MyHandler can reach it. init sets it before sending message 2.
     */
    private static UpdateAPK updateAPK;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load);

        load_r = (ImageView) findViewById(R.id.load_r);
        enter = (Button) findViewById(R.id.enter);

        tip1 = (TextView) findViewById(R.id.tip1);
        tip2 = (TextView) findViewById(R.id.tip2);

        new InitTask().execute();
    }
    
    static class MyHandler extends Handler {
    	/**
    	 * Held weakly so that queued messages do not keep a finished screen in memory.
    	 */
    	WeakReference<LoadingActivity> mActivity;
    	MyHandler(LoadingActivity activity) {
    		mActivity = new WeakReference<LoadingActivity>(activity);
    	}
    	
        @Override
        public void handleMessage(Message msg){
        	LoadingActivity theActivity = mActivity.get();
        	switch(msg.what){
        	case 0:
	            theActivity.tip1.setText(Cache.tip1);
	            theActivity.tip2.setText(Cache.tip2);
	            theActivity.load_r.setBackgroundResource(R.drawable.load_bg);
                theActivity.initEnter(msg.arg1);
                if(msg.arg1 == 1)
                    Toast.makeText(theActivity, "请加载sd卡后再试", Toast.LENGTH_SHORT).show();
	            break;
	        case 1:
	            if(msg.obj != null){
	                // obj holds the saved background as a Drawable. If it could not be read, the
	                // default resource is used.
	                theActivity.load_r.setBackgroundDrawable((Drawable) msg.obj);
	            }else
	                theActivity.load_r.setBackgroundResource(R.drawable.load_bg);
                // The zoom animation runs only with message 1, when a saved background was found.
                theActivity.load_r.startAnimation(AnimationUtils.loadAnimation(theActivity, RandomAnim()));
	            theActivity.tip1.setText(Cache.tip1);
	            theActivity.tip2.setText(Cache.tip2);
                theActivity.initEnter(msg.arg1);
	            break;
            case 2:
            	updateAPK.showUpdateDialog();
            	break;
	        }
        }
    }
    
    private void initEnter(int error){
        // The gesture detector is created only here, so onTouchEvent ignores touches until init
        // has posted its first message.
        detector = new GestureDetector(this);

        enter.setOnClickListener(this);
        Animation btn = AnimationUtils
                .loadAnimation(this, R.anim.fade);
        btn.setAnimationListener(new AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                enter.setVisibility(View.VISIBLE);
            }

        });
        enter.clearAnimation();
        enter.startAnimation(btn);
            
        // Fallback: if the fade's end callback has not shown the button within 1000 ms, it is made
        // visible directly.
        enter.postDelayed(new Runnable(){

            @Override
            public void run() {
                if(!enter.isShown()){
                    enter.setVisibility(View.VISIBLE);
                }
            }
        }, 1000);
    }
    
    /**
     * Runs on InitTask's worker thread, and all screen changes go through mHandler. The background
     * message is sent before any network step, so the screen appears without waiting for the
     * network.
     */
    private void init(){
        Setting.initconfig(this);
        Message msg = new Message();
        String sdPath = FileControl.getSDPath();
        String imagePath = sdPath + "/gxbk/image";
        // When external storage is not mounted, message 0 carries arg1 = 1, so the handler adds a
        // toast asking for the card.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            if(sdPath != null){          
                File dir = new File(imagePath);
                File file = new File(imagePath + "/load_bg.png");
                // The saved background is used only when both the folder and the file exist.
                // Otherwise the folder is created so the download at the end of init has a place
                // to go.
                if(dir.exists() && file.exists()){
                    msg.what = 1;
                    msg.obj = LoadImage.BtoD(LoadImage.getImageFromSdcard(imagePath + "/load_bg.png"));
                }else{
                    
                    if(!dir.exists())
                        dir.mkdirs();
                    msg.what = 0;
                }
            }else{
                msg.what = 0;
            }
            mHandler.sendMessage(msg);
        }else{
            msg.what = 0;
            msg.arg1 = 1;
            mHandler.sendMessage(msg);
        }
        
        if(NetUtil.haveInternet(this, false)){
            //检测更新
            JSONObject jResult = BusinessControl.update(getApplicationContext());
            if(jResult != null){
                // A RE_CODE of SYSTEM_000 is taken as success.
                if(jResult.optString("RE_CODE").equals("SYSTEM_000")){
                    String v_Id = jResult.optString("C_VERSION");
                    String v_Url = jResult.optString("VERSION_URL");
                    // An update is offered only when the reported version differs from
                    // Cache.versionId and a download address is given.
                    if(!v_Id.equals(Cache.versionId) && !v_Url.equals("")){
                        updateAPK = new UpdateAPK(this, v_Url, v_Id, jResult.optString("VERSION_DESC"));
                        // mHandler is null once the user has left the screen, so no update dialog
                        // follows. It is read once, as the screen may clear it meanwhile.
                        MyHandler handler = mHandler;
                        if(handler != null){
                        	msg = new Message();
                        	msg.what = 2;
                        	handler.sendMessage(msg);
                        }
                    }
                }
            }
            //同步数据
            JSONObject result = BusinessControl.syn(getApplicationContext());
            if(result != null){
                // The sync result is checked, but a success code leads to no action here.
                if(result.optString("RE_CODE").equals("SYSTEM_000")){
                }
            }
            // Without a load-picture address there is nothing to download for the next start.
            if(Cache.loadPic == null || Cache.loadPic.length() == 0)
                return;
            try {
                // The downloaded file is the one the existence check above picks up on the next
                // start.
                NetUtil.saveImageFromUrl(this, Cache.loadPic, imagePath + "/load_bg.png");
            } catch (Exception e) {
                // If the download fails, the stored load-picture setting is reset through
                // saveLoadPreferences.
                Setting.saveLoadPreferences(this, "");
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, MainActivity.class));
        mHandler = null;
        finish();    
    }
    
    class InitTask extends AsyncTask<String, String, String>{

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
        	init();

        	Rect frame = new Rect();
        	LoadingActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        	// The status bar height is taken as the top of the visible display frame. It is
        	// measured after init, on the worker thread.
        	Setting.statusBarHeight    = frame.top;
            return null;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        if(e1!=null && e2!=null){
            // Only a right-to-left fling longer than 200 px moves on. Every fling is reported as
            // handled.
            if(e1.getX()-e2.getX() > 200){
                startActivity(new Intent(this, MainActivity.class));
                mHandler = null;
                finish();
            }
        }
        return true;
    }
    
    public boolean onTouchEvent(MotionEvent event) {
        if(detector !=null){
            return detector.onTouchEvent(event);
        }
        return false;
    }

    public static int RandomAnim(){
    	int resouceId = 0;
        // nextInt(4) yields 0 to 3, and each value maps to one of the four zoom corners, so the
        // initial 0 is never returned.
        int ran = new Random().nextInt(4);
        switch(ran){
            case 0:
            	resouceId = R.anim.zoom_left_top;
            break;
            case 1:
            	resouceId = R.anim.zoom_right_top;
            break;
            case 2:
            	resouceId = R.anim.zoom_left_bottom;
            break;
            case 3:
            	resouceId = R.anim.zoom_right_bottom;
            break;
        }
        return resouceId;
    }
}
