/*
 * Share channel with empty executeShare and callBackHandler, plus a no-argument share that
 * supplies its own bundle.
 */
package com.qualatec.gxbk.business.share;

import android.os.Bundle;

/**
 * 腾讯微博
 */
public class TencentMBlogShare extends AbstractShareTask {

	@Override
	protected void executeShare(Bundle shareParamer) {
	}

	@Override
	protected void callBackHandler(Bundle callBackParamer) {
	}

	public void share() {
		// Starts a share with an empty bundle, so executeShare and callBackHandler receive no
		// parameters.
		Bundle sparam = new Bundle();
		super.share(sparam);
	}
}
