package com.qualatec.gxbk.ui.base;

import android.app.ActivityGroup;

/**
 * Base of the screens that embed other activities.
 */
@SuppressWarnings("deprecation")
public class BaseActivityGroup extends ActivityGroup {

	/**
	 * Ends the app: this screen and the pages it holds.
	 */
	public void close() {
		getLocalActivityManager().removeAllActivities();
		finish();
	}
}
