/*
 * Runs BusinessControl calls against the server replacement loaded with default.json and checks
 * what they leave in Cache, in the app's shared preferences and in the returned JSON. setUp first
 * resets the process-wide Cache through Host.prepare, then sets the fields these tests count from,
 * and tearDown stops the server so the next test starts its own.
 */
package com.qualatec.gxbk.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qualatec.gxbk.GxbkTestRunner;
import com.qualatec.gxbk.Host;
import com.qualatec.gxbk.business.cache.Cache;
import com.qualatec.gxbk.business.setting.Setting;
import com.qualatec.gxbk.stubserver.StubServer;
import com.qualatec.gxbk.ui.MessageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(GxbkTestRunner.class)
public class BusinessControlTest {

	private StubServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		Host.prepare(true);
		server = Host.startServer("default.json");
		context = RuntimeEnvironment.getApplication();
		// Fixed start values: an empty tagTime means the first syn stores the tags, and the two
		// list slots start empty.
		Cache.userId = "";
		Cache.imei = "test-imei";
		Cache.tagTime = "";
		Cache.curData_C_2 = null;
		Cache.curData_C_3 = null;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void firstPageReplacesItsSlotAndLaterPagesAppend() {
		// Going by the asserts, "01" in the second argument fills curData_C_2 and "04" fills
		// curData_C_3; rows 0 to 2 and then 2 to 4 give 4 rows, because only a page starting at
		// "0" replaces the slot.
		BusinessControl.synList(context, "02", "01", "", "01", "", "0", "2");
		BusinessControl.synList(context, "02", "01", "", "01", "", "2", "4");
		assertEquals(4, Cache.curData_C_2.length());
		assertNull(Cache.curData_C_3);

		BusinessControl.synList(context, "02", "04", "", "01", "", "0", "1");
		// A new first page cuts slot C_2 from 4 rows back to 1 and leaves slot C_3 as it was.
		BusinessControl.synList(context, "02", "01", "", "01", "", "0", "1");
		assertEquals(1, Cache.curData_C_2.length());
		assertEquals(1, Cache.curData_C_3.length());
	}

	@Test
	public void anEmptyLaterPageEndsOnlyItsOwnTab() {
		Cache.isC_0_noEnd = Cache.isC_1_noEnd = Cache.isC_2_noEnd = Cache.isC_3_noEnd = true;
		// An offset the default data has no rows for must clear only the flag of the tab asked
		// for, C_1 here and then C_2.
		BusinessControl.synList(context, "02", "", "01", "01", "", "100", "110");
		assertFalse(Cache.isC_1_noEnd);
		assertTrue(Cache.isC_0_noEnd);

		BusinessControl.synList(context, "02", "01", "", "01", "", "100", "110");
		assertFalse(Cache.isC_2_noEnd);
		assertTrue(Cache.isC_3_noEnd);
	}

	@Test
	public void tagsAreStoredOnlyWhenTheirDateChanges() throws Exception {
		BusinessControl.syn(context);
		assertEquals(7, Cache.tags.length());
		assertEquals("2013-09-01", Cache.tagTime);

		JSONArray one = new JSONArray().put(new JSONObject().put("WORKS_TAG", "新").put("WORKS_TAG_ID", "TAG_009"));
		server.setData("tags", one);
		// New tags under an unchanged date are ignored; the count stays at 7 until tagDate
		// changes.
		BusinessControl.syn(context);
		assertEquals(7, Cache.tags.length());

		server.setData("tagDate", "2013-10-01");
		BusinessControl.syn(context);
		assertEquals(1, Cache.tags.length());
		assertTrue(context.getSharedPreferences(Setting.configname, 0).getString("tags", "").contains("TAG_009"));
	}

	@Test
	public void loginIsStoredAndSetsTheUser() throws Exception {
		JSONObject result = BusinessControl.Login(context, "2", "openid-new", "新用户", "");
		assertEquals("USER_LOGIN_001", result.optString("RE_CODE"));
		assertEquals("U3", Cache.userId);
		String stored = context.getSharedPreferences(Setting.configname, 0).getString("userData", "");
		assertEquals("U3", new JSONObject(stored).optString("USER_ID"));

		// A second login with the same openid keeps user U3, so no further user is made.
		BusinessControl.Login(context, "2", "openid-new", "新用户", "");
		assertEquals("U3", Cache.userId);
	}

	@Test
	public void refusalPostsItsNoteToTheScreen() {
		MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
		assertFalse(BusinessControl.optAttention(screen, "U1", "01", "U1"));
		// The refusal's toast appears only once the main looper runs, so the test waits for it.
		Host.waitFor(() -> ShadowToast.getLatestToast() != null, 2000);
		assertEquals("关注失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noAnswerGivesCode999() {
		// Stopping the server first means the request gets no answer.
		server.stop();
		JSONObject result = BusinessControl.evaluat("W1", "P");
		assertEquals("999", result.optString("RE_CODE"));
		assertEquals("哎呀，网络好像出了点问题", result.optString("NOTE"));
	}
}
