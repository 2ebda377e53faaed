/*
 * Checks the actions on a work, both in the works list and on its detail page. Each test starts on
 * the works tab with the four works from default.json. A vote must show at once, lock both vote
 * buttons and reach the server's count, and a second vote on a work is refused with the server's
 * note. Collecting and rewarding need a logged-in user: they open login otherwise, and once logged
 * in they change the server's collection and gold counts.
 */
package com.qualatec.gxbk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qualatec.gxbk.GxbkTestRunner;
import com.qualatec.gxbk.Host;
import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ShadowSdkSandboxActivityAuthority;
import com.qualatec.gxbk.business.BusinessControl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Votes, collections and rewards on the works list and the work's detail.
 */
@RunWith(GxbkTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class WorkActionsTest extends MainScreenTest {

	@Before
	public void setUp() throws Exception {
		startOnWorks(Host.startServer("default.json"), 4);
	}

	/**
	 * The work's id is read from the list's data, in the same order as the drawn rows.
	 */
	private String workId(int row) throws Exception {
		return Pages.works(content).getJSONObject(row).getString("WORKS_ID");
	}

	/**
	 * Waits up to 10 s for the background work to end and the latest toast to match.
	 */
	private boolean toasted(String text) {
		return Host.waitFor(() -> Host.idle() && text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	@Test
	public void aVoteRaisesTheCountLocksBothAndIsCounted() throws Exception {
		String id = workId(0);
		// The expected count is one more than the server holds before the click; for example, 5
		// gives "6".
		final String raised = String.valueOf(server.work(id).getInt("PRAISE_NUM") + 1);
		View row = Pages.row(content, 0);
		row.findViewById(R.id.good).performClick();
		// The row shows the raised count before the server has answered.
		assertEquals(raised, ((TextView) row.findViewById(R.id.good_t)).getText().toString());
		assertFalse(row.findViewById(R.id.good).isEnabled());
		assertFalse(row.findViewById(R.id.bad).isEnabled());
		assertTrue(Host.waitFor(() -> Host.idle() && raised.equals(server.work(id).optString("PRAISE_NUM")), 10000));

		// The lock holds when the row is drawn again.
		content.mListView.invalidateViews();
		// The wait always fails and serves only as a 200 ms pause so the list redraws.
		Host.waitFor(() -> false, 200);
		// The redrawn row still has the opposite vote button locked.
		assertFalse(Pages.row(content, 0).findViewById(R.id.bad).isEnabled());
	}

	@Test
	public void aRefusedVoteShowsTheServersNote() throws Exception {
		// The vote is recorded directly through the business layer first, so the click in the list
		// is the second vote on this work.
		BusinessControl.evaluat(workId(1), "P");
		Pages.row(content, 1).findViewById(R.id.bad).performClick();
		assertTrue(toasted("你已经评价过了"));
	}

	@Test
	public void detailVoteIsCountedToo() throws Exception {
		String id = workId(1);
		final String raised = String.valueOf(server.work(id).getInt("STEP_NUM") + 1);
		Pages.row(content, 1).findViewById(R.id.review).performClick();
		Intent detail = Host.nextStarted();
		ContentDetailActivity page = Robolectric.buildActivity(ContentDetailActivity.class, detail).setup().get();
		// The detail finishes its own loading before the vote.
		Host.waitFor(() -> Host.idle(), 10000);
		page.findViewById(R.id.bad).performClick();
		// Voting one way locks the other button too.
		assertFalse(page.findViewById(R.id.good).isEnabled());
		assertTrue(Host.waitFor(() -> Host.idle() && raised.equals(server.work(id).optString("STEP_NUM")), 10000));
	}

	@Test
	public void loggedOutCollectAndRewardOpenLogin() {
		// When logged out, both actions open the login page rather than calling the server.
		Pages.row(content, 0).findViewById(R.id.collect).performClick();
		assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		Pages.row(content, 0).findViewById(R.id.money).performClick();
		assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void collectTogglesTheServersCollection() throws Exception {
		Host.login(main);
		String id = workId(0);
		View collect = Pages.row(content, 0).findViewById(R.id.collect);
		collect.performClick();
		assertTrue(toasted("收藏成功"));
		// The server's collection for user U3 now holds the work.
		assertTrue(server.isCollected("U3", id));
		// The list data marks the work as collected with "1".
		assertEquals("1", Pages.works(content).getJSONObject(0).getString("COLLECTION_FLAG"));

		// A second click on the same view removes the work from the collection.
		collect.performClick();
		assertTrue(toasted("已取消收藏"));
		assertFalse(server.isCollected("U3", id));
	}

	@Test
	public void rewardMovesTenGoldToTheAuthor() throws Exception {
		Host.login(main);
		JSONObject work = Pages.works(content).getJSONObject(0);
		String author = work.getString("USER_ID");
		// The author's gold is read from the server before the reward.
		int before = server.user(author).getInt("GOLD_NUM");
		Pages.row(content, 0).findViewById(R.id.money).performClick();
		assertTrue(toasted("打赏成功，送出10金币"));
		// The rewarding user ends at 90 gold, and the author gains 10.
		assertEquals(90, server.user("U3").getInt("GOLD_NUM"));
		assertEquals(before + 10, server.user(author).getInt("GOLD_NUM"));
	}
}
