/*
 * Handles a tap on a follow button in a list row. When the bundle says the user is signed in, it
 * asks BusinessControl to change the follow state for the row's USER_ID, then updates the button
 * and the friends list. Otherwise it opens LoginActivity. The bundle holds per-row state, and its
 * INTEREST_FLAG is rewritten after each success so the next tap sends the opposite action.
 */
package com.qualatec.gxbk.ui.viewcontroller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.qualatec.gxbk.R;
import com.qualatec.gxbk.business.BusinessControl;
import com.qualatec.gxbk.business.cache.Cache;
import com.qualatec.gxbk.ui.LoginActivity;

import java.util.HashMap;
import java.util.Map;

class AttentionOnClickListener implements View.OnClickListener {

	private Context context;

	private Bundle bundle;
	
	/**
	 * Taken from Cache.param once and then kept, so later clicks on this listener still reach the
	 * same controller after the cache entry has been removed.
	 */
	private FriendsViewController frViewListController = null;

	public AttentionOnClickListener(Context context, Bundle bundle) {
		this.bundle = bundle;
		this.context = context;
	}

	@Override
	public void onClick(View view) {
		boolean isLogin = bundle.getBoolean("ISLOGIN");
		//没有登陆进行登陆注册判断
		if (isLogin) {
			String action = "";
			String logUserId = Cache.userData.optString("USER_ID");

			// The flag flips between 01 and 02, and the action sent is the opposite code, so 01
			// sends 02 and 02 sends 01. Without a flag the click does nothing.
			if(bundle.getString("INTEREST_FLAG") != null){
				if (bundle.getString("INTEREST_FLAG").equals("01")) {
					action = "02";
				} else	if (bundle.getString("INTEREST_FLAG").equals("02")) {
					action = "01";
				}

				boolean result = BusinessControl.optAttention(context, logUserId, action, bundle.getString("USER_ID"));

				// The button and bundle change only when the call reports success, so a failed
				// call leaves the row as it was.
				if (result) {
					if(Cache.param.get("VIEWCONTROLLER") != null){
						frViewListController = (FriendsViewController)Cache.param.get("VIEWCONTROLLER");
						Cache.param.remove("VIEWCONTROLLER");
					}
					Map<String, String> userInfoMap = new HashMap<String, String>();
					userInfoMap.put("USER_ID", bundle.getString("USER_ID"));
					userInfoMap.put("USER_NAME", bundle.getString("USER_NAME"));
					userInfoMap.put("USER_PIC", bundle.getString("USER_PIC"));

					// Flag 01 becomes 02 with the nonattention text, and the row's user is removed
					// from the controller's follower list by USER_ID and HASH_CODE. Any other flag
					// becomes 01, and the user is added back using the map built above.
					if (bundle.getString("INTEREST_FLAG").equals("01")) {
						Button butView = (Button)view;
						butView.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
				    			.getDrawable(R.drawable.per_icon_4), null, null, null);
						butView.setText(R.string.nonattention);
						bundle.putString("INTEREST_FLAG", "02");
						if(frViewListController != null){
							frViewListController.removeFollower(bundle.getString("USER_ID"), bundle.getLong("HASH_CODE"));
						}
					} else {
						Button butView = (Button)view;
						butView.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
				    			.getDrawable(R.drawable.per_icon_5), null, null, null);
						butView.setText(R.string.attention);
						bundle.putString("INTEREST_FLAG", "01");
						if(frViewListController != null){
							frViewListController.addFollower(userInfoMap);
						}
					}
				} 
			}
		} else {
			Intent it = new Intent(context, LoginActivity.class);
			context.startActivity(it);
		}
	}
}
