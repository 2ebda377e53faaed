/*
 * Checks the news channel opened from the menu and the news tab on the main screen against a stub
 * server. Each test fills a list, opens one news item's detail, votes there, and then hands the
 * detail's result back to the main screen. It then checks three places: the server's count, the
 * stored store, and the row in the list that opened the detail. The server from each test is kept
 * in a field so that tearDown can stop it.
 */
package com.qualatec.gxbk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.ComponentCaller;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

/**
 * 美好频道 and the news detail, with a vote handed back to the list.
 */
@RunWith(GxbkTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class NewsChannelTest {

	/**
	 * Set by each test from Host.startServer and stopped after it.
	 */
	private StubServer server;

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The list wraps its adapter for the header and footer, so getCount here counts only the news
	 * rows.
	 */
	private static SimpleListViewAdapter rows(ListView list) {
		return (SimpleListViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Votes in the news detail that was started and hands the result back as the system does: to
	 * the main screen with the id of the page that opened the detail, through the form of
	 * dispatchActivityResult that the system calls and ActivityGroup overrides.
	 */
	private NewsDetailActivity vote(MainActivity main, String opener, IntentForResult started, int button) {
		// The detail is built from the intent the main screen passed to startActivityForResult, so
		// its request code can be used again when the result is handed back.
		NewsDetailActivity page = Robolectric.buildActivity(NewsDetailActivity.class, started.intent).setup().get();
		page.findViewById(button).performClick();
		// Both vote buttons are locked at the click itself, before the server has answered.
		assertFalse(page.findViewById(R.id.praise).isEnabled());
		assertFalse(page.findViewById(R.id.tread).isEnabled());
		// A result code of 1 is set once the background vote call has finished and the looper is
		// idle.
		assertTrue(Host.waitFor(() -> Host.idle() && shadowOf(page).getResultCode() == 1, 10000));
		// The opener string is the local activity id of the child page that started the detail
		// ("beautifulchannel" or "contentA"). The main screen's group uses it to pick which child
		// gets the result. The caller is passed as null.
		ReflectionHelpers.callInstanceMethod(main, "dispatchActivityResult", from(String.class, opener),
				from(int.class, started.requestCode), from(int.class, shadowOf(page).getResultCode()),
				from(Intent.class, shadowOf(page).getResultIntent()), from(ComponentCaller.class, null),
				from(String.class, "sendActivityResult"));
		return page;
	}

	@Test
	public void channelListsStoresPagesAndAVoteShowsInTheRow() throws Exception {
		// Twelve items whose times fall one day apart, from the 28th down to the 17th, so t0 is
		// the newest and comes first.
		JSONArray news = new JSONArray();
		for (int i = 0; i < 12; i++) {
			news.put(new JSONObject().put("NEWS_TITLE", "t" + i).put("NEWS_CONTENT", "美好 " + i)
					.put("NEWS_TIME", String.format("2013-09-%02d 10:00:00", 28 - i)));
		}
		Host.prepare(true);
		// The news are seeded under type "02", the type the channel asks for and the key its rows
		// are stored under.
		server = Host.startServer(new JSONObject().put("news", new JSONObject().put("02", news)));
		MainActivity main = Host.enter(Host.launch());
		Host.choose(main, R.id.xhxc);
		NewsActivity channel = (NewsActivity) main.getLocalActivityManager().getActivity("beautifulchannel");
		ListView list = (ListView) channel.findViewById(R.id.contentList);
		assertEquals("美好频道", ((TextView) channel.findViewById(R.id.center_title)).getText().toString());
		// The first page holds 10 of the 12 items.
		assertTrue(Host.waitFor(() -> Host.idle() && rows(list).getCount() == 10, 10000));
		NewsDao dao = new NewsDao(channel);
		// Only the first page, 10 rows, is in the store at this point.
		assertEquals(10, dao.queryDataByType("02").length());
		dao.close();
		channel.findViewById(R.id.xlistview_footer_content).performClick();
		// The footer click loads the remaining 2 items, giving 10 + 2 = 12.
		assertTrue(Host.waitFor(() -> Host.idle() && rows(list).getCount() == 12, 10000));

		// Position 0 is the list header, so position 1 and child 1 are the first news row, which
		// holds "美好 0".
		list.performItemClick(list.getChildAt(1), 1, 0);
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		Intent detail = started.intent;
		assertEquals("美好 0", detail.getStringExtra("NEWS_CONTENT"));
		vote(main, "beautifulchannel", started, R.id.praise);
		assertEquals("1", server.news(detail.getStringExtra("NEWS_ID")).getString("PRAISE_NUM"));
		// Row 0 holds the voted news, and the handed-back result has set its count and its state
		// "P".
		assertEquals("1", rows(list).getItemValue(0, "PRAISE_NUM"));
		assertEquals("P", rows(list).getItemValue(0, "EVALUAT_STATE"));
	}

	@Test
	public void newsDetailVoteIsCountedAndHandedBackToTheNewsTab() throws Exception {
		Host.prepare(true);
		server = Host.startServer("default.json");
		MainActivity main = Host.enter(Host.launch());
		ContentActivity content = Pages.content(main);
		assertTrue(Host.waitFor(() -> Host.idle() && rows(content.mListView).getCount() == 3, 10000));
		// Child 1 is the first row below the header, and 20 is added to its top to hit inside it.
		float rowCenter = content.mListView.getChildAt(1).getTop() + 20;
		// The same offset as in the news tab test: 60 plus the list's own top turns the row's y
		// into the raw y the list's touch code expects.
		Host.tap(content.mListView, rowCenter + 60 + content.mListView.getTop());
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		Intent detail = started.intent;

		NewsDetailActivity page = vote(main, "contentA", started, R.id.tread);
		assertEquals("1", ((TextView) page.findViewById(R.id.tread_num)).getText().toString());
		assertEquals("1", server.news(detail.getStringExtra("NEWS_ID")).getString("STEP_NUM"));
		assertEquals("1", rows(content.mListView).getItemValue(0, "STEP_NUM"));
		assertEquals("S", rows(content.mListView).getItemValue(0, "EVALUAT_STATE"));

		// The next refresh stores the vote; a launch without a network shows it from the store, and
		// the news opens with its votes locked.
		ContentActivity refreshed = Pages.content(Host.enter(Host.launch()));
		// This second launch waits for its refresh so the vote coming back from the server is
		// stored before the network is cut.
		assertTrue(Host.waitFor(() -> Host.idle() && rows(refreshed.mListView).getCount() == 3, 10000));
		Host.setNetwork(false);
		MainActivity again = Host.enter(Host.launch());
		ContentActivity stored = Pages.content(again);
		// Without a network the row's state can only come from the store.
		assertEquals("S", rows(stored.mListView).getItemValue(0, "EVALUAT_STATE"));
		Host.tap(stored.mListView, rowCenter + 60 + stored.mListView.getTop());
		// With no network the detail is started with a plain startActivity, so its intent is read
		// through Host.nextStarted.
		NewsDetailActivity shown = Robolectric.buildActivity(NewsDetailActivity.class, Host.nextStarted()).setup()
				.get();
		assertFalse(shown.findViewById(R.id.praise).isEnabled());
	}
}
