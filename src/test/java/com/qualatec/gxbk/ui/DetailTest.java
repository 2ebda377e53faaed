/*
 * Drives a work's detail screen: its text and progress bar, review paging by a pull at the list's
 * end, links to reviewer, author and big picture, the connotation diary page, and posting a review
 * through ReviewActivity. Each test starts on the works list, with four works served from
 * default.json. openDetail opens a row's detail the way a user does, and reviews counts the review
 * rows loaded so far. Some tests post data through BusinessControl before a page opens, and set
 * Cache.userId around those calls.
 */
package com.qualatec.gxbk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualatec.gxbk.GxbkTestRunner;
import com.qualatec.gxbk.Host;
import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ShadowSdkSandboxActivityAuthority;
import com.qualatec.gxbk.business.BusinessControl;
import com.qualatec.gxbk.business.cache.Cache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The work's detail, its reviews and the review screen.
 */
@RunWith(GxbkTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class DetailTest extends MainScreenTest {

	@Before
	public void setUp() throws Exception {
		startOnWorks(Host.startServer("default.json"), 4);
	}

	/**
	 * Clicks the row's review button and builds ContentDetailActivity from the intent that click
	 * started. It then waits up to ten seconds for background work to settle and ignores the
	 * wait's result.
	 */
	private ContentDetailActivity openDetail(int row) {
		Pages.row(content, row).findViewById(R.id.review).performClick();
		ContentDetailActivity page = Robolectric.buildActivity(ContentDetailActivity.class, Host.nextStarted())
				.setup().get();
		Host.waitFor(() -> Host.idle(), 10000);
		return page;
	}

	/**
	 * The list's adapter is a HeaderViewListAdapter, and counting its wrapped adapter leaves out
	 * header and footer rows, so only loaded reviews are counted.
	 */
	private static int reviews(ContentDetailActivity page) {
		return ((HeaderViewListAdapter) ((ListView) page.findViewById(R.id.detail)).getAdapter())
				.getWrappedAdapter().getCount();
	}

	@Test
	public void detailShowsTheWorkAndPagesItsReviews() throws Exception {
		String workId = Pages.works(content).getJSONObject(0).getString("WORKS_ID");
		// The reviews are posted while the cached user is U2, which is why reviewer rows later
		// lead to U2; the user is cleared before the page opens.
		Cache.userId = "U2";
		for (int i = 0; i < 12; i++) {
			BusinessControl.reView(workId, "U1", "review " + i);
		}
		Cache.userId = "";
		ContentDetailActivity page = openDetail(0);
		assertEquals(server.work(workId).getString("WORKS_CONTENT"),
				((TextView) page.findViewById(R.id.content)).getText().toString());
		// The expected progress is integer arithmetic: 12 * 100 / 13 = 1200 / 13 = 92.
		assertEquals(12 * 100 / 13, ((ProgressBar) page.findViewById(R.id.progress_horizontal)).getProgress());
		// Only ten of the twelve reviews arrive with the first page.
		assertEquals(10, reviews(page));

		// A pull up at the end of the list loads the next page.
		ListView list = (ListView) page.findViewById(R.id.detail);
		// Scrolls to the last row; the never-true wait then just lets 200 ms pass so the list
		// settles before the drag.
		list.setSelection(list.getCount() - 1);
		Host.waitFor(() -> false, 200);
		View pull = page.findViewById(R.id.main_pull_refresh_view);
		long t = SystemClock.uptimeMillis();
		// A press at y 400 is dragged up to y 150, a pull of 250 pixels, and released at the same
		// spot.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 50, 150, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, 150, 0));
		// The pull loads the remaining two reviews, bringing the count to twelve.
		assertTrue(Host.waitFor(() -> Host.idle() && reviews(page) == 12, 10000));

		// At the end of the list the rows are reviews: a reviewer's head; at the top, the author's.
		page.findViewById(R.id.top).performClick();
		Intent reviewer = Host.nextStarted();
		assertEquals(HomeDetailActivity.class.getName(), reviewer.getComponent().getClassName());
		assertEquals("U2", reviewer.getBundleExtra("USERINFO").getString("USER_ID"));
		list.setSelection(0);
		Host.waitFor(() -> false, 200);
		page.findViewById(R.id.top).performClick();
		assertEquals("U1", Host.nextStarted().getBundleExtra("USERINFO").getString("USER_ID"));

		page.findViewById(R.id.content_image).performClick();
		Intent big = Host.nextStarted();
		assertEquals(BigPicActivity.class.getName(), big.getComponent().getClassName());
		// The picture intent carries the work's WORKS_PIC value, unchanged, as its url.
		assertEquals(server.work(workId).getString("WORKS_PIC"), big.getStringExtra("url"));
	}

	@Test
	public void connotationDiaryShowsTheNewestConnotationWorkAndReloadsWithItsReview() throws Exception {
		// Choosing nhrj shows the embedded page "contentB", itself a ContentDetailActivity; the
		// wait holds until its content text is the expected diary entry.
		Host.choose(main, R.id.nhrj);
		ContentDetailActivity page = (ContentDetailActivity) main.getLocalActivityManager().getActivity("contentB");
		assertTrue(Host.waitFor(() -> Host.idle() && "内涵日记：他说要给我一个家，然后给了我一把扫帚。".equals(
				((TextView) page.findViewById(R.id.content)).getText().toString()), 10000));

		// Another work's detail opened and closed in between.
		Pages.row(content, 1).findViewById(R.id.review).performClick();
		// Runs a second detail screen through its whole lifecycle to destroy; the review posted
		// below must still reload the first page.
		Robolectric.buildActivity(ContentDetailActivity.class, Host.nextStarted()).setup().pause().stop().destroy();
		Host.login(main);
		page.findViewById(R.id.review_btn).performClick();
		ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, Host.nextStarted()).setup().get();
		((EditText) review.findViewById(R.id.review_edit)).setText("有内涵");
		review.findViewById(R.id.upload).performClick();
		// After the upload, the embedded page reloads and shows the one new review.
		assertTrue(Host.waitFor(() -> Host.idle() && reviews(page) == 1, 10000));
	}

	@Test
	public void aSentReviewReachesTheServerAndTheDetailReloads() throws Exception {
		String workId = Pages.works(content).getJSONObject(1).getString("WORKS_ID");
		ContentDetailActivity page = openDetail(1);
		page.findViewById(R.id.review_btn).performClick();
		// While logged out, the review button starts LoginActivity instead of the review screen.
		assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

		Host.login(main);
		page.findViewById(R.id.review_btn).performClick();
		ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, Host.nextStarted()).setup().get();
		review.findViewById(R.id.upload).performClick();
		// Uploading with an empty text box only shows this toast.
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) review.findViewById(R.id.review_edit)).setText("好笑");
		// With the two-character text entered, the counter reads 148.
		assertEquals("148", ((TextView) review.findViewById(R.id.checkNum)).getText().toString());
		review.findViewById(R.id.upload).performClick();
		assertTrue(Host.waitFor(() -> Host.idle() && reviews(page) == 1, 10000));
		// The server must hold the review text, and the work's review count must be "1".
		assertEquals("好笑", server.reviews(workId).get(0).getString("REVIEW_CONTENT"));
		assertEquals("1", server.work(workId).getString("REVIEW_NUM"));
	}
}
