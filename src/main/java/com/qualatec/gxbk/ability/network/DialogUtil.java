/*
 * Shows a dialog that reports the network as unavailable; its positive button opens the system
 * wireless settings screen. The dialog is kept in a static field.
 */
package com.qualatec.gxbk.ability.network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * 连网对话框
 */
public class DialogUtil {
	/**
	 * Holds the dialog most recently built by showNetErrorDialog, replaced on each call.
	 */
	public static AlertDialog alert_dialog;

	public static void showNetErrorDialog(final Context context) {
		alert_dialog = new AlertDialog.Builder(context).setTitle("网络不可用").setMessage("当前网络不可用，是否设置网络？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).create();
		alert_dialog.show();
	}
	
	public static void showExitDialog(final Context context) {
	}
}
