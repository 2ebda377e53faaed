/*
 * Checks that the news tab on the main screen fills from the stub server and writes the news to
 * its store. It also checks that tapping a row opens that news item's detail, and that the next
 * launch without a network shows the stored list. Paging is tested by seeding 12 items and
 * clicking the list footer once.
 */
package com.qualatec.gxbk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;

import com.qualatec.gxbk.GxbkTestRunner;
import com.qualatec.gxbk.Host;
import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ShadowSdkSandboxActivityAuthority;
import com.qualatec.gxbk.business.adapt.NewsListViewAdapter;
import com.qualatec.gxbk.business.dao.NewsDao;
import com.qualatec.gxbk.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GxbkTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class NewsTabTest {

	/**
	 * Unwraps the header adapter so the header and footer are not counted.
	 */
	static int rows(ContentActivity content) {
		return ((HeaderViewListAdapter) content.mListView.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void newsAreRefreshedStoredAndARowOpensItsDetail() throws Exception {
		Host.prepare(true);
		StubServer server = Host.startServer("default.json");
		MainActivity main = Host.enter(Host.launch());
		final ContentActivity content = (ContentActivity) main.getLocalActivityManager().getActivity("contentA");
		// default.json gives three news items for the tab.
		assertTrue(Host.waitFor(() -> rows(content) == 3, 10000));
		NewsDao dao = new NewsDao(content);
		// All three are stored under type "01".
		assertEquals(3, dao.queryDataByType("01").length());
		dao.close();

		// The list sits below the 48 dp bar and the code takes 60 dp off the raw y; rows start
		// after the closed header.
		float rowCenter = content.mListView.getChildAt(2).getTop() + 20;
		Host.tap(content.mListView, rowCenter + 60 + content.mListView.getTop());
		Intent detail = Host.nextStarted();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Child 2 is the second news row after the header, so the detail gets cursor index 1.
		assertEquals(1, detail.getIntExtra("cursor", -1));
		assertEquals("秋季将推出铜鼓专题展。", detail.getStringExtra("NEWS_CONTENT"));

		// The stored news show at once on the next launch, before any answer.
		server.stop();
		Host.setNetwork(false);
		MainActivity again = Host.enter(Host.launch());
		ContentActivity stored = (ContentActivity) again.getLocalActivityManager().getActivity("contentA");
		// The stored list is put into NewsListViewAdapter at launch, not only after a network
		// answer.
		assertEquals(NewsListViewAdapter.class, ((HeaderViewListAdapter) stored.mListView.getAdapter())
				.getWrappedAdapter().getClass());
		assertEquals(3, rows(stored));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		JSONArray news = new JSONArray();
		for (int i = 0; i < 12; i++) {
			news.put(new JSONObject().put("NEWS_TITLE", "t" + i).put("NEWS_CONTENT", "news " + i)
					.put("NEWS_TIME", String.format("2013-09-%02d 10:00:00", 28 - i)));
		}
		Host.prepare(true);
		StubServer server = Host.startServer(new JSONObject().put("news", new JSONObject().put("01", news)));
		MainActivity main = Host.enter(Host.launch());
		final ContentActivity content = (ContentActivity) main.getLocalActivityManager().getActivity("contentA");
		// The first page stops at 10 of the 12 seeded items.
		assertTrue(Host.waitFor(() -> rows(content) == 10, 10000));
		content.findViewById(R.id.xlistview_footer_content).performClick();
		// The footer click fetches the last 2, giving 12.
		assertTrue(Host.waitFor(() -> rows(content) == 12, 10000));
		// There is no @After here, so each test stops its own server.
		server.stop();
	}
}
