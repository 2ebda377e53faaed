/*
 * Share channel with empty executeShare and callBackHandler bodies, so share only starts and
 * finishes the base AsyncTask.
 */
package com.qualatec.gxbk.business.share;

import android.os.Bundle;

/**
 * 新浪微博
 */
public class SinaMBlogShare extends AbstractShareTask {

	@Override
	protected void executeShare(Bundle shareParamer) {
	}

	@Override
	protected void callBackHandler(Bundle callBackParamer) {
	}
	
}
