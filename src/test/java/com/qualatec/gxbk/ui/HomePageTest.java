package com.qualatec.gxbk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.gxbk.GxbkTestRunner;
import com.qualatec.gxbk.Host;
import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ShadowManagedDialogActivity;
import com.qualatec.gxbk.ShadowSdkSandboxActivityAuthority;
import com.qualatec.gxbk.ability.adapter.SimpleListViewAdapter;
import com.qualatec.gxbk.business.BusinessControl;
import com.qualatec.gxbk.stubserver.StubServer;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Home pages: the own one (the QQ stand-in's identity is the first seed user, 小明) and another's.
 */
@RunWith(GxbkTestRunner.class)
@Config(shadows = { ShadowSdkSandboxActivityAuthority.class, ShadowManagedDialogActivity.class })
public class HomePageTest {

	// The stub server started in setUp; tearDown stops it after each test.
	private StubServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		JSONObject data = Host.defaultData();
		data.getJSONArray("users").getJSONObject(0).put("CHANNAL_USERCODE", Tencent.OPENID);
		// An extra work by user 0, posted an hour ago with state "00": the own page lists it first
		// as under review, and its detail refuses collecting.
		data.getJSONArray("works").put(new JSONObject().put("user", 0).put("WORKS_CONTENT", "还在审核的一段话")
				.put("hoursAgo", 1).put("WORKS_STATE", "00"));
		Host.prepare(true);
		// Only the users and works arrays are sent to the server.
		server = Host.startServer(new JSONObject().put("users", data.getJSONArray("users")).put("works",
				data.getJSONArray("works")));
		main = Host.enter(Host.launch());
		Host.login(main);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private HomeDetailActivity ownPage() {
		// Choosing the head item shows the personal page; the wait ends once the works list has
		// rows, or after ten seconds.
		Host.choose(main, R.id.head);
		HomeDetailActivity page = (HomeDetailActivity) main.getLocalActivityManager().getActivity("personalPage");
		Host.waitFor(() -> Host.idle() && rows(page, R.id.person_works_list) > 0, 10000);
		return page;
	}

	private static int rows(HomeDetailActivity page, int list) {
		ListView view = (ListView) page.findViewById(list);
		// Before data arrives the list has no adapter, which counts as zero rows.
		return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
	}

	// Presses a row of the works list.
	private static void press(HomeDetailActivity page, int row, long heldMs) {
		press(page, R.id.person_works_list, row, heldMs);
	}

	/**
	 * A press on a row of one of the own page's lists, held for the given time.
	 */
	private static void press(HomeDetailActivity page, int listId, int row, long heldMs) {
		ListView list = (ListView) page.findViewById(listId);
		// getChildAt takes a position among the drawn rows, so the adapter position is shifted by
		// the first visible one; y is the middle of the row.
		View drawn = list.getChildAt(row - list.getFirstVisiblePosition());
		float y = (drawn.getTop() + drawn.getBottom()) / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
		// The up event is timed heldMs after the down event; the tests use 100 for a tap and 1500
		// for a long press.
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + heldMs, android.view.MotionEvent.ACTION_UP,
				10, y, 0));
		// A condition that never holds makes this a plain 200 ms wait for the press to take
		// effect.
		Host.waitFor(() -> false, 200);
	}

	@Test
	public void ownPageShowsTheUserAndAllTheirWorks() {
		HomeDetailActivity page = ownPage();
		assertEquals("小明", ((TextView) page.findViewById(R.id.per_user_name)).getText().toString());
		assertEquals("100", ((TextView) page.findViewById(R.id.goldnum_textview)).getText().toString());
		// Four rows, with the added unapproved work first and marked with the pending label.
		assertEquals(4, rows(page, R.id.person_works_list));
		assertEquals("审核中", ((TextView) ((ListView) page.findViewById(R.id.person_works_list)).getChildAt(0)
				.findViewById(R.id.per_check_text1)).getText().toString());

		press(page, 1, 100);
		Intent detail = Host.nextStarted();
		assertEquals(ContentDetailActivity.class.getName(), detail.getComponent().getClassName());
		// A tap opens the detail with ISSHOWREVIEW false; the default of true makes the check fail
		// if the extra is missing.
		assertFalse(detail.getBooleanExtra("ISSHOWREVIEW", true));
	}

	@Test
	public void ownUnapprovedWorkCannotBeCollected() {
		HomeDetailActivity page = ownPage();
		// Row 0 is the unapproved work.
		press(page, 0, 100);
		ContentDetailActivity detail = Robolectric.buildActivity(ContentDetailActivity.class, Host.nextStarted())
				.setup().get();
		Host.waitFor(() -> Host.idle(), 10000);
		detail.findViewById(R.id.collect).performClick();
		assertEquals("作品未审核通过，还不能收藏哦", ShadowToast.getTextOfLatestToast());
	}

	private static String worksId(HomeDetailActivity page, int list, int row) {
		// Reads the WORKS_ID field of the row through the list's SimpleListViewAdapter.
		return ((SimpleListViewAdapter) ((ListView) page.findViewById(list)).getAdapter()).getItemValue(row,
				"WORKS_ID");
	}

	/**
	 * Checks the long press's dialog and taps one of its buttons.
	 */
	private static void answer(String message, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
	}

	@Test
	public void longPressesOnTheOwnPageDeleteOrDropTheItemPressed() throws Exception {
		// Two collections are seeded before the page opens, so the collection list shows two rows.
		BusinessControl.collect("W2", "U2", "01");
		BusinessControl.collect("W4", "U2", "01");
		HomeDetailActivity page = ownPage();
		String first = worksId(page, R.id.person_works_list, 0);
		String second = worksId(page, R.id.person_works_list, 1);
		press(page, 0, 1500);
		// The negative button cancels, so the first work stays; the last assertion checks this.
		answer("真的要删除人家么？", DialogInterface.BUTTON_NEGATIVE);

		// Switching to the collection tab makes its list visible.
		page.findViewById(R.id.mycollection_but).performClick();
		Host.waitFor(() -> false, 200);
		assertEquals(View.VISIBLE, page.findViewById(R.id.person_collection_list).getVisibility());
		assertEquals(2, rows(page, R.id.person_collection_list));
		String dropped = worksId(page, R.id.person_collection_list, 1);
		press(page, R.id.person_collection_list, 1, 1500);
		// Confirming drops the second collected work from the list and from the server.
		answer("真的不要人家了么？", DialogInterface.BUTTON_POSITIVE);
		assertTrue(Host.waitFor(() -> Host.idle() && rows(page, R.id.person_collection_list) == 1, 10000));
		assertFalse(server.isCollected("U1", dropped));

		page.findViewById(R.id.myworks_but).performClick();
		Host.waitFor(() -> false, 200);
		// Back on the works tab, confirming a long hold on row 1 deletes that work: four rows
		// become three, the second work is gone on the server and the first one remains.
		press(page, 1, 1500);
		answer("真的要删除人家么？", DialogInterface.BUTTON_POSITIVE);
		assertTrue(Host.waitFor(() -> Host.idle() && rows(page, R.id.person_works_list) == 3, 10000));
		assertNull(server.work(second));
		assertNotNull(server.work(first));
	}

	@Test
	public void followingAFanFromTheFriendsMenuAddsThemToTheFollowed() throws Exception {
		// Seeds one fan relation before the page opens; the call must report success.
		assertTrue(BusinessControl.optAttention(main, "U2", "01", "U1"));
		HomeDetailActivity page = ownPage();
		page.findViewById(R.id.friends).performClick();
		// The friends button slides in the right menu; the wait holds until the slide has ended
		// and the menu is visible.
		assertTrue(Host.waitFor(() -> !main.getsLayout().isSliding && main.getsLayout().isRightMenuVisible, 5000));
		LinearLayout friends = main.getRightLayout();
		ListView list = (ListView) friends.findViewById(R.id.fans_list);
		// fans_list serves both tabs: it holds the one fan here, nothing under the followed tab,
		// and the fan again after switching back.
		assertTrue(Host.waitFor(() -> Host.idle() && list.getAdapter().getCount() == 1, 10000));
		friends.findViewById(R.id.myfollower_but).performClick();
		assertTrue(Host.waitFor(() -> Host.idle() && list.getAdapter().getCount() == 0, 10000));
		friends.findViewById(R.id.myfans_but).performClick();
		Host.waitFor(() -> Host.idle() && list.getAdapter().getCount() == 1, 10000);

		// Opens the fan's page from the row, and follows them there.
		list.getChildAt(0).findViewById(R.id.friends_col_layout).performClick();
		HomeDetailActivity fan = Robolectric.buildActivity(HomeDetailActivity.class, Host.nextStarted()).setup().get();
		Button follow = (Button) fan.findViewById(R.id.per_attention);
		assertTrue(Host.waitFor(() -> Host.idle() && follow.getVisibility() == View.VISIBLE, 10000));
		follow.performClick();
		assertTrue(server.isFollowing("U1", "U2"));

		friends.findViewById(R.id.myfollower_but).performClick();
		assertTrue(Host.waitFor(() -> Host.idle() && list.getAdapter().getCount() == 1, 10000));
		// The followed tab now lists the fan, 小红.
		assertEquals("小红", ((TextView) list.getChildAt(0).findViewById(R.id.friends_name)).getText().toString());

		// Clicking again unfollows; the list is checked at once, without a wait, and must already
		// be empty.
		follow.performClick();
		assertFalse(server.isFollowing("U1", "U2"));
		assertEquals(0, list.getAdapter().getCount());
	}

	// Returns the dialog's Robolectric shadow, whose getMessage gives the text the dialog was
	// built with.
	private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog dialog) {
		return org.robolectric.Shadows.shadowOf(dialog);
	}

	@Test
	public void anotherUsersPageCanBeFollowedAndHasNoLongPress() {
		Pages.showWorks(Pages.content(main));
		ContentActivity content = Pages.content(main);
		// Switches the main content to the works list and waits until it shows four rows.
		Host.waitFor(() -> Pages.shows(content, 4), 10000);
		// The second row is 小红's.
		Pages.row(content, 1).findViewById(R.id.top).performClick();
		HomeDetailActivity other = Robolectric.buildActivity(HomeDetailActivity.class, Host.nextStarted()).setup()
				.get();
		Button follow = (Button) other.findViewById(R.id.per_attention);
		assertTrue(Host.waitFor(() -> Host.idle() && follow.getVisibility() == View.VISIBLE, 10000));
		assertEquals("关注", follow.getText().toString());

		follow.performClick();
		// Each click flips the button's label, and the server's follow state changes along with
		// it.
		assertEquals("已关注", follow.getText().toString());
		assertTrue(server.isFollowing("U1", "U2"));
		follow.performClick();
		assertEquals("关注", follow.getText().toString());
		assertFalse(server.isFollowing("U1", "U2"));

		ListView works = (ListView) other.findViewById(R.id.person_works_list);
		// A plain click on another user's work opens its detail.
		works.performItemClick(works.getChildAt(0), 0, 0);
		assertEquals(ContentDetailActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		// Clearing the recorded dialog first means a null result below shows the long click opened
		// none.
		ShadowAlertDialog.reset();
		works.getOnItemLongClickListener().onItemLongClick(works, works.getChildAt(0), 0, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
