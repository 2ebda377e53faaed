/*
 * Screen whose content view comes from a NewsDetailViewController; onCreate sets that view and
 * then has the controller initialise it.
 */
package com.qualatec.gxbk.ui;

import android.os.Bundle;

import com.qualatec.gxbk.ui.base.BaseActivity;
import com.qualatec.gxbk.ui.viewcontroller.NewsDetailViewController;

public class NewsDetailActivity extends BaseActivity {
	private NewsDetailViewController newsViewDetailController;
	protected void onCreate(android.os.Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The controller must exist before setContentView reads its view.
		newsViewDetailController = new NewsDetailViewController(this);
		setContentView(newsViewDetailController.getView());
		initialAllView();

	}
	private void initialAllView() {
		newsViewDetailController.initialView();
	}

}
