package com.qualatec.gxbk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.qualatec.gxbk.GxbkTestRunner;
import com.qualatec.gxbk.Host;
import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ShadowSdkSandboxActivityAuthority;
import com.qualatec.gxbk.business.setting.Setting;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@RunWith(GxbkTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class WorksTabTest extends MainScreenTest {

	private JSONArray shown() {
		return Pages.works(content);
	}

	private boolean shows(int rows) {
		return Pages.shows(content, rows);
	}

	private void chooseTag(String tag) {
		Host.swipe(content.mListView, 330, 30);
		assertTrue(Host.waitFor(() -> main.getsLayout().isRightMenuVisible && !main.getsLayout().isSliding, 5000));
		Host.withText(main.getRightLayout(), tag).performClick();
	}

	@Test
	public void worksAreRefreshedKeptAndFilteredByTag() throws Exception {
		startOnWorks(Host.startServer("default.json"), 4);
		assertTrue(Host.waitFor(() -> shows(4), 10000));
		String kept = content.getSharedPreferences(Setting.configname, 0).getString("lastData_C_1", "");
		assertEquals(4, new JSONArray(kept).length());

		chooseTag("吃货");
		assertTrue(Host.waitFor(() -> shows(1), 10000));
		assertEquals("TAG_006", shown().getJSONObject(0).getJSONArray("TAG_GROUP").getJSONObject(0)
				.getString("WORKS_TAG_ID"));

		// A tag that no work carries empties the list.
		chooseTag("段子");
		assertTrue(Host.waitFor(() -> shows(0), 10000));

		chooseTag("所有");
		assertTrue(Host.waitFor(() -> shows(4), 10000));
	}

	@Test
	public void aPageStartedWithIsBackOnlyRecordsItself() {
		ContentActivity back = Robolectric.buildActivity(ContentActivity.class, new Intent().putExtra("isBack", true))
				.setup().get();
		assertSame(back, ContentActivity.contentActivity);
	}

	@Test
	public void scrollingToTheEndAppendsTheNextPage() throws Exception {
		JSONArray works = new JSONArray();
		for (int i = 0; i < 12; i++) {
			works.put(new JSONObject().put("user", i % 2).put("WORKS_CONTENT", "work " + i).put("hoursAgo", i));
		}
		startOnWorks(Host.startServer(new JSONObject().put("works", works)), 10);
		assertTrue(Host.waitFor(() -> shows(10), 10000));
		content.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(Host.waitFor(() -> shows(12), 10000));
		assertEquals("work 11", shown().getJSONObject(11).getString("WORKS_CONTENT"));
	}
}
