/*
 * Replaces Activity.showDialog(int, Bundle) for tests so that managed dialogs follow Android's
 * order: each id's dialog is created once through onCreateDialog(int, Bundle), kept for that
 * activity, and passed to onPrepareDialog(int, Dialog, Bundle) before every show.
 */
package com.qualatec.gxbk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part: managed dialogs as Android makes them, through onCreateDialog(int, Bundle) and
 * onPrepareDialog(int, Dialog, Bundle); Robolectric's own shadow asks onCreateDialog(int) only.
 */
@Implements(Activity.class)
public class ShadowManagedDialogActivity extends ShadowActivity {

	@RealObject
	private Activity activity;
	/**
	 * One map per shadow, and so per activity, keyed by dialog id.
	 */
	private final Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

	@Override
	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		Dialog dialog = dialogs.get(id);
		if (dialog == null) {
			// Reflection reaches the activity's protected callbacks, including any override.
			dialog = ReflectionHelpers.callInstanceMethod(activity, "onCreateDialog",
					ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
			// No dialog for this id: nothing is cached, so the next call asks onCreateDialog
			// again.
			if (dialog == null) {
				return false;
			}
			dialogs.put(id, dialog);
		}
		// Prepare runs on every show, whether the dialog was just made or taken from the map.
		ReflectionHelpers.callInstanceMethod(activity, "onPrepareDialog", ClassParameter.from(int.class, id),
				ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
		dialog.show();
		return true;
	}
}
