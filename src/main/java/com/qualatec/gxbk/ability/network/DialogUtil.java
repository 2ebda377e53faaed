package com.qualatec.gxbk.ability.network;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 连网对话框
 */
public class DialogUtil {
	public static AlertDialog alert_dialog;

	public static void showNetErrorDialog(final Context context) {
	}
	
	public static void showExitDialog(final Context context) {
	}
}
