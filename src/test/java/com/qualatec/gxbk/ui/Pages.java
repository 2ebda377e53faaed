package com.qualatec.gxbk.ui;

import android.view.View;
import android.widget.HeaderViewListAdapter;

import com.qualatec.gxbk.Host;
import com.qualatec.gxbk.R;

import org.json.JSONArray;

/**
 * What the tests read off the content page.
 */
final class Pages {

	private Pages() {
	}

	static ContentActivity content(MainActivity main) {
		return (ContentActivity) main.getLocalActivityManager().getActivity("contentA");
	}

	/**
	 * 精品: a tap on the content page's switch, once the first refresh is done.
	 */
	static void showWorks(ContentActivity content) {
		Host.waitFor(() -> Host.idle(), 10000);
		Host.swipe(content.findViewById(R.id.tab_sbtn), 5, 5);
	}

	static JSONArray works(ContentActivity content) {
		return ((ContentActivity.CListAdapter) ((HeaderViewListAdapter) content.mListView.getAdapter())
				.getWrappedAdapter()).getData();
	}

	static boolean shows(ContentActivity content, int rows) {
		JSONArray data = works(content);
		return Host.idle() && data != null && data.length() == rows;
	}

	/**
	 * The drawn row of the list's row-th item.
	 */
	static View row(ContentActivity content, int row) {
		return content.mListView.getChildAt(row + 1 - content.mListView.getFirstVisiblePosition());
	}
}
