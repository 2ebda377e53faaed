/*
 * Shows a user's home page, and when the page belongs to the logged-in user it also fills the main
 * activity's right menu with a friends list. obtainUserInfo builds a Bundle from the launching
 * intent or from Cache.userData and adds the ISLOGIN and ISSELFPAGE flags;
 * HomeDetailViewController renders from that Bundle. Deleting a work or cancelling a collection
 * goes through showDialog, onCreateDialog and onPrepareDialog, which keep one
 * DialogOnclickListener per dialog id and refresh its item. Confirming calls BusinessControl and
 * then rebuilds the page. EventHandler lets other code trigger a rebuild by posting a message.
 */
package com.qualatec.gxbk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.qualatec.gxbk.R;
import com.qualatec.gxbk.business.BusinessControl;
import com.qualatec.gxbk.business.cache.Cache;
import com.qualatec.gxbk.ui.base.BaseActivity;
import com.qualatec.gxbk.ui.viewcontroller.FriendsViewController;
import com.qualatec.gxbk.ui.viewcontroller.HomeDetailViewController;

public class HomeDetailActivity extends BaseActivity {
	
	private FriendsViewController frViewController;
	private HomeDetailViewController hdViewController;
	private MainActivity pActivity;
	private EventHandler eventHandler;
	private Bundle userInfo;
	private DialogOnclickListener dialogListener;
	/**
	 * Positive-button listeners keyed by dialog id, so onPrepareDialog can hand the next item to
	 * the dialog that is reused.
	 */
	private SparseArray<DialogOnclickListener> dialogListeners = new SparseArray<DialogOnclickListener>();
	private View rootView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventHandler = new EventHandler(this);
	    userInfo = obtainUserInfo();
		hdViewController = new HomeDetailViewController(this, userInfo);
		// Supplies the right-side menu layout that loadFriendsTags fills. It is read once, at
		// creation.
		pActivity = Cache.mActivity;
		rootView = hdViewController.getView();
		setContentView(rootView);
		initialAllView(userInfo);
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}

	/**
	 * Public rebuild that first re-reads the login state and the intent, so a login or logout
	 * since the last build is reflected.
	 */
	public void initialAllView() {
		userInfo = obtainUserInfo();
		initialAllView(userInfo);
	}
	
	private void initialAllView(Bundle userInfo){
		hdViewController.initialView(userInfo);
		// The friends list is built only for the logged-in user's own page.
		if (userInfo.getBoolean("ISSELFPAGE")) {
			loadFriendsTags(userInfo);
		}
	}

	public Bundle getUserInfo() {
	    return userInfo;
	}
	
    private void loadFriendsTags(Bundle bundle) {
		rootView.findViewById(R.id.friends).setVisibility(View.VISIBLE);
		LinearLayout rightMenuLayout = pActivity.getRightLayout();
		// Earlier menu content, including a previous friends list, is removed first, so repeated
		// rebuilds do not stack views.
		rightMenuLayout.removeAllViews();
		frViewController = new FriendsViewController(this, bundle);
		rightMenuLayout.addView(frViewController.getView());
	}

    private Bundle obtainUserInfo() {
    	System.out.println(Cache.userId + "=============" + Cache.userData);
    	Bundle bundle = new Bundle();
    	boolean isLogin;
    	// A non-empty USER_ID in Cache.userData counts as logged in.
    	if (Cache.userData.optString("USER_ID") != null && !Cache.userData.optString("USER_ID").equals(""))
    		isLogin = true;
    	else
    		isLogin = false;
    	Intent it = getIntent();
    	boolean isSelfPage = false;
    	if (it.hasExtra("USERINFO")) {
    		bundle = it.getBundleExtra("USERINFO");
    		// A page passed in USERINFO counts as the user's own only when its USER_ID matches the
    		// logged-in one.
    		if (isLogin && bundle.getString("USER_ID").equals(Cache.userData.optString("USER_ID")))
    			isSelfPage = true;
    		else
    			isSelfPage = false;
    	} else if (isLogin) {
    		// With no USERINFO extra, a logged-in user sees their own page, built from
    		// Cache.userData. When neither case holds, the Bundle carries only the two flags set
    		// below.
    		isSelfPage = true;
    		bundle =  new Bundle();
        	bundle.putString("USER_ID", Cache.userData.optString("USER_ID"));
        	bundle.putString("USER_NAME", Cache.userData.optString("USER_NAME"));
        	bundle.putString("USER_PIC", Cache.userData.optString("USER_PIC"));
        	bundle.putString("GOLD_NUM", Cache.userData.optString("GOLD_NUM"));
    	}
    	bundle.putBoolean("ISLOGIN", isLogin);
    	bundle.putBoolean("ISSELFPAGE", isSelfPage);
    	return bundle;
	}

	/**
	 * Each dialog id is created once and reused on later shows. Its positive-button listener is
	 * kept under its id.
	 */
	protected Dialog onCreateDialog(int id, Bundle bundle){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this).setTitle("操作");
		switch(id){
		// delete works view
		case HomeDetailViewController.VIEW_WORKS:
			// 55809, 55810 and 55811 are the codes that DialogOnclickListener.onClick switches on
			// to choose delete, uncollect or plain cancel.
			dialogListener = new DialogOnclickListener(bundle, 55809);
		    dialogBuilder.setMessage("真的要删除人家么？");
			break;
		// cancel collection view
		case HomeDetailViewController.VIEW_COLLECTION:
			dialogListener = new DialogOnclickListener(bundle, 55810);
		    dialogBuilder.setMessage("真的不要人家了么？");
			break;
		}
		dialogListeners.put(id, dialogListener);
		Dialog dialog = dialogBuilder.setPositiveButton("确定",dialogListener)
            	  .setNegativeButton("取消", new DialogOnclickListener(bundle, 55811))
            	  .create();
		return dialog;
	}
	/**
	 * Called before every show; it hands the current item's ids to that dialog's listener so a
	 * reused dialog acts on the latest item.
	 */
	protected void onPrepareDialog (int id, Dialog dialog, Bundle args) {
		dialogListeners.get(id).setBundle(args);
		super.onPrepareDialog(id, dialog, args);
	}
	 
	public void showDialog(String works_Id, String user_Id){
		Bundle bundle = new Bundle();
		bundle.putString("DISPOSE_WORKSID", works_Id);
		bundle.putString("DISPOSE_USERID", user_Id);
		// The dialog id is the view currently displayed. So the same call asks to delete on the
		// works view and to uncollect on the collection view.
		super.showDialog(hdViewController.getCurDisplayViewId(), bundle);
	}
	
	class DialogOnclickListener implements DialogInterface.OnClickListener{

		/**
		 * The item the dialog acts on. setBundle replaces it before each show.
		 */
		private Bundle bundle;
		private int DialogId;
		DialogOnclickListener(Bundle bundle, int DialogId){
			this.bundle = bundle;
			this.DialogId = DialogId;
		}
		
		public void setBundle(Bundle bundle){
			this.bundle = bundle;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 55811: cancel button
			if (DialogId == 55811){
				// The cancel button only closes the dialog and does not rebuild the page.
				dialog.cancel();
				dialog.dismiss();
			}
			else {
				String works_Id = bundle.getString("DISPOSE_WORKSID");
				String works_User_Id = bundle.getString("DISPOSE_USERID");
				// The logged-in user's id; only the collection case uses it.
				String user_Id = Cache.userData.optString("USER_ID");
				switch(DialogId){
				// confirm deleting works
				case 55809:
					BusinessControl.deleteMyWorks(HomeDetailActivity.this, works_Id, works_User_Id);
					break;
				// confirm cancelling collection
				case 55810:
					BusinessControl.cancelCollection(HomeDetailActivity.this, works_Id, works_User_Id, user_Id);
					break;
				}
				// This rebuild uses the stored userInfo rather than re-reading it, so the login
				// flags stay as they were at the last build.
				HomeDetailActivity.this.initialAllView(userInfo);
				dialog.dismiss();
			}
		}
		
	}

	public Handler getEventHandler() {
		return eventHandler;
	}
	
	static class EventHandler extends Handler{
		HomeDetailActivity hdActivity;
		EventHandler(HomeDetailActivity hdActivity){
			this.hdActivity = hdActivity;
		}
		
		/**
		 * Any message, whatever its what, triggers the public initialAllView, which re-reads the
		 * user info.
		 */
		public void handleMessage(Message msg) {
			hdActivity.initialAllView();
		}
		
	}
	public FriendsViewController getFriendsViewController() {
		return frViewController;
	}
}
