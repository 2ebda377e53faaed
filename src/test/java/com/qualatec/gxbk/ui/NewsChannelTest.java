package com.qualatec.gxbk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.gxbk.GxbkTestRunner;
import com.qualatec.gxbk.Host;
import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ShadowSdkSandboxActivityAuthority;
import com.qualatec.gxbk.ability.adapter.SimpleListViewAdapter;
import com.qualatec.gxbk.business.dao.NewsDao;
import com.qualatec.gxbk.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * 美好频道 and the news detail, with a vote handed back to the list.
 */
@RunWith(GxbkTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class NewsChannelTest {

	private StubServer server;

	@After
	public void tearDown() {
		server.stop();
	}

	private static SimpleListViewAdapter rows(ListView list) {
		return (SimpleListViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Votes in the news detail that the intent opens and hands the result back to the opener.
	 */
	private NewsDetailActivity vote(android.app.Activity opener, Intent detail, int button) {
		NewsDetailActivity page = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get();
		page.findViewById(button).performClick();
		assertFalse(page.findViewById(R.id.praise).isEnabled());
		assertFalse(page.findViewById(R.id.tread).isEnabled());
		assertTrue(Host.waitFor(() -> Host.idle() && shadowOf(page).getResultCode() == 1, 10000));
		shadowOf(opener).receiveResult(detail, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		return page;
	}

	@Test
	public void channelListsStoresPagesAndAVoteShowsInTheRow() throws Exception {
		JSONArray news = new JSONArray();
		for (int i = 0; i < 12; i++) {
			news.put(new JSONObject().put("NEWS_TITLE", "t" + i).put("NEWS_CONTENT", "美好 " + i)
					.put("NEWS_TIME", String.format("2013-09-%02d 10:00:00", 28 - i)));
		}
		Host.prepare(true);
		server = Host.startServer(new JSONObject().put("news", new JSONObject().put("02", news)));
		MainActivity main = Host.enter(Host.launch());
		Host.choose(main, R.id.xhxc);
		NewsActivity channel = (NewsActivity) main.getLocalActivityManager().getActivity("beautifulchannel");
		ListView list = (ListView) channel.findViewById(R.id.contentList);
		assertEquals("美好频道", ((TextView) channel.findViewById(R.id.center_title)).getText().toString());
		assertTrue(Host.waitFor(() -> Host.idle() && rows(list).getCount() == 10, 10000));
		NewsDao dao = new NewsDao(channel);
		assertEquals(10, dao.queryDataByType("02").length());
		dao.close();
		channel.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(Host.waitFor(() -> Host.idle() && rows(list).getCount() == 12, 10000));

		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent detail = Host.nextStarted();
		assertEquals("美好 0", detail.getStringExtra("NEWS_CONTENT"));
		vote(channel, detail, R.id.praise);
		assertEquals("1", server.news(detail.getStringExtra("NEWS_ID")).getString("PRAISE_NUM"));
		assertEquals("1", rows(list).getItemValue(0, "PRAISE_NUM"));
		assertEquals("P", rows(list).getItemValue(0, "EVALUAT_STATE"));
	}

	@Test
	public void newsDetailVoteIsCountedAndHandedBackToTheNewsTab() throws Exception {
		Host.prepare(true);
		server = Host.startServer("default.json");
		ContentActivity content = Pages.content(Host.enter(Host.launch()));
		assertTrue(Host.waitFor(() -> Host.idle() && rows(content.mListView).getCount() == 3, 10000));
		float rowCenter = content.mListView.getChildAt(1).getTop() + 20;
		Host.tap(content.mListView, rowCenter + 60 + content.mListView.getTop());
		Intent detail = Host.nextStarted();

		NewsDetailActivity page = vote(content, detail, R.id.tread);
		assertEquals("1", ((TextView) page.findViewById(R.id.tread_num)).getText().toString());
		assertEquals("1", server.news(detail.getStringExtra("NEWS_ID")).getString("STEP_NUM"));
		assertEquals("1", rows(content.mListView).getItemValue(0, "STEP_NUM"));
		assertEquals("S", rows(content.mListView).getItemValue(0, "EVALUAT_STATE"));
	}
}
