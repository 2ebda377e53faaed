/*
 * Share channel whose two overrides have empty bodies, so share only runs the base AsyncTask.
 */
package com.qualatec.gxbk.business.share;

import android.os.Bundle;

/**
 * 短信
 */
public class SMSShare extends AbstractShareTask {

	@Override
	protected void executeShare(Bundle shareParamer) {
	}

	@Override
	protected void callBackHandler(Bundle callBackParamer) {
	}
}
