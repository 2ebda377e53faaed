/*
 * Checks the ranking and time machine pages, both reached from the menu of the main screen. The
 * ranking page changes its period through a dialog opened from its title and reloads the works for
 * that period. The time machine page shows the works of one day, names that day in its title, and
 * shows the failure title when the server has no works. The helpers read the title and the works
 * array straight off the shared content page.
 */
package com.qualatec.gxbk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.qualatec.gxbk.GxbkTestRunner;
import com.qualatec.gxbk.Host;
import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ShadowSdkSandboxActivityAuthority;
import com.qualatec.gxbk.business.cache.Cache;
import com.qualatec.gxbk.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(GxbkTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class RankingAndTimeMachineTest extends MainScreenTest {

	/**
	 * Enters the main screen, waits for its first refresh, and then picks a menu item.
	 */
	private void open(StubServer server, int menuItem) {
		start(server);
		Host.choose(main, menuItem);
	}

	private JSONArray shown() {
		return Pages.works(content);
	}

	private boolean shows(int rows) {
		return Pages.shows(content, rows);
	}

	private String title() {
		return ((TextView) content.findViewById(R.id.center_title)).getText().toString();
	}

	@Test
	public void rankingPeriodsReloadTheMostPraised() throws Exception {
		open(Host.startServer("default.json"), R.id.grb);
		// The first ranking shows one work.
		assertTrue(Host.waitFor(() -> shows(1), 10000));

		content.findViewById(R.id.center_title).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		picker.findViewById(R.id.week).performClick();
		// The title is set at once, including its trailing full-width space, before the reload
		// finishes.
		assertEquals("周精华　", title());
		assertTrue(Host.waitFor(() -> shows(3), 10000));
		// Three works for the week, with the most praised first and its count at 30.
		assertEquals("30", shown().getJSONObject(0).getString("PRAISE_NUM"));

		content.findViewById(R.id.center_title).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.month).performClick();
		assertTrue(Host.waitFor(() -> shows(4), 10000));
		// This is an identity check: the list shows the very array held in Cache.curData_C_3 after
		// the month reload.
		assertTrue(Cache.curData_C_3 == shown());
	}

	@Test
	public void timeMachineShowsTheWorksOfOneDayAndTravelsAgain() throws Exception {
		open(Host.startServer("default.json"), R.id.sgj);
		// On success the title becomes a date in the form yyyy-mm-dd.
		assertTrue(Host.waitFor(() -> Host.idle() && title().matches("\\d{4}-\\d{2}-\\d{2}"), 10000));
		String day = title();
		for (int i = 0; i < shown().length(); i++) {
			// Every work shown belongs to the day named in the title.
			assertTrue(shown().getJSONObject(i).getString("WORKS_TIME").startsWith(day));
		}

		// The edit button on this page travels again and must again end with a date in the title.
		content.findViewById(R.id.edit).performClick();
		assertTrue(Host.waitFor(() -> Host.idle() && title().matches("\\d{4}-\\d{2}-\\d{2}"), 10000));
	}

	@Test
	public void timeMachineWithoutWorksFails() throws Exception {
		// The server is seeded with an empty works array, so there is no day to land on.
		open(Host.startServer(new JSONObject().put("works", new JSONArray())), R.id.sgj);
		assertTrue(Host.waitFor(() -> Host.idle() && "穿越失败".equals(title()), 10000));
	}
}
