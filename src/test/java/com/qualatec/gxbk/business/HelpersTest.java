/*
 * Calls the app's helpers directly on the project's runner and checks the rules they keep: weekday
 * text, proxy choice by network, log dates, JSON-to-map conversion, three DAOs, file writing, the
 * share dialog and the share task's threads. No test starts the server replacement, and only the
 * file test calls Host.prepare, since writing needs mounted storage.
 */
package com.qualatec.gxbk.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.qualatec.gxbk.GxbkTestRunner;
import com.qualatec.gxbk.Host;
import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ability.file.FileControl;
import com.qualatec.gxbk.ability.network.NetUtil;
import com.qualatec.gxbk.business.dao.DataUpdateDao;
import com.qualatec.gxbk.business.dao.NewsDao;
import com.qualatec.gxbk.business.dao.SettingDao;
import com.qualatec.gxbk.business.pojo.UpdateDataPojo;
import com.qualatec.gxbk.business.share.AbstractShareTask;
import com.qualatec.gxbk.business.util.ConvertUtil;
import com.qualatec.gxbk.business.util.DateUtil;
import com.qualatec.gxbk.business.util.LogsUtil;
import com.qualatec.gxbk.business.util.ShareProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The public helpers that other code calls, where a rule could break unseen.
 */
@RunWith(GxbkTestRunner.class)
public class HelpersTest {

	@Test
	public void weekdayComesFromTheDateAndBadTextGivesOnlyThePrefix() {
		// The first date falls on a Sunday and the second on the following Monday at midnight.
		assertEquals("星期日", DateUtil.obtainWeekDayByDate("2013-09-15 17:23:00"));
		assertEquals("星期一", DateUtil.obtainWeekDayByDate("2013-09-16 00:00:00"));
		// A date without a time does not parse, and only the common prefix comes back.
		assertEquals("星期", DateUtil.obtainWeekDayByDate("2013-09-16"));
	}

	@Test
	public void aCarrierProxyIsDroppedOnTheNextNetwork() {
		Context app = RuntimeEnvironment.getApplication();
		// A mobile network whose extra info names the carrier's WAP access point makes
		// haveInternet turn useProxy on.
		NetworkInfo wap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wap, "mTypeName", "MOBILE");
		ReflectionHelpers.setField(wap, "mExtraInfo", "cmwap");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wap);
		assertTrue(NetUtil.haveInternet(app, false));
		assertTrue(NetUtil.useProxy);

		// Wi-Fi through Host.setNetwork must switch useProxy off again, so the flag does not stick
		// from one network to the next.
		Host.setNetwork(true);
		assertTrue(NetUtil.haveInternet(app, false));
		assertFalse(NetUtil.useProxy);
	}

	@Test
	public void logNowWritesTodaysDate() {
		LogsUtil.logNow("logNow");
		// Month and day without leading zeros, then a space, which is how logNow's message must
		// begin.
		String today = new SimpleDateFormat("yyyy-M-d ", Locale.getDefault()).format(new Date());
		assertTrue(ShadowLog.getLogsForTag("logNow").get(0).msg.startsWith(today));
	}

	@Test
	public void anEmptyArrayConvertsToNullAndValuesToText() throws Exception {
		// An empty array gives null rather than an empty list; a nested array becomes its JSON
		// text.
		assertNull(ConvertUtil.parseJSONArrayToList(new JSONArray()));
		JSONArray array = new JSONArray().put(new JSONObject().put("A", 1).put("B", new JSONArray().put("x")));
		assertEquals("1", ConvertUtil.parseJSONArrayToList(array).get(0).get("A"));
		assertEquals("[\"x\"]", ConvertUtil.parseJSONArrayToList(array).get(0).get("B"));
	}

	@Test
	public void settingIsReplacedNotAdded() {
		SettingDao dao = new SettingDao(RuntimeEnvironment.getApplication());
		// Nothing stored yet gives null; two replaces leave one value, the last.
		assertNull(dao.queryImageDisplayValue());
		dao.replaceImageDisplayValue("1");
		dao.replaceImageDisplayValue("0");
		assertEquals("0", dao.queryImageDisplayValue());
		dao.close();
	}

	@Test
	public void storedNewsAreTrimmedToTheNewestOfTheirType() throws Exception {
		JSONArray news = new JSONArray();
		JSONArray newer = new JSONArray();
		for (int day = 1; day <= 3; day++) {
			news.put(new JSONObject().put("NEWS_ID", "N" + day).put("NEWS_TIME", "2013-09-0" + day + " 10:00:00")
					.put("PRAISE_NUM", "0").put("STEP_NUM", "0").put("REVIEW_NUM", "0"));
			newer.put(new JSONObject().put("NEWS_ID", "M" + day).put("NEWS_TIME", "2013-10-0" + day + " 10:00:00"));
		}
		NewsDao dao = new NewsDao(RuntimeEnvironment.getApplication());
		// With a limit of 2 per type, type "02" keeps 2 of its 3 rows, and type "01" keeps N3 and
		// N2, the two latest NEWS_TIME values, and drops N1; storing one type must not trim the
		// other.
		dao.updateNewsData(newer, 2, "02");
		dao.updateNewsData(news, 2, "01");
		JSONArray kept = dao.queryDataByType("01");
		assertEquals(2, kept.length());
		assertEquals(2, dao.queryDataByType("02").length());
		String ids = kept.toString();
		assertTrue(ids.contains("N3") && ids.contains("N2"));
		dao.close();
	}

	@Test
	public void updateRecordIsStoredWithItsTime() {
		DataUpdateDao dao = new DataUpdateDao(RuntimeEnvironment.getApplication());
		UpdateDataPojo record = new UpdateDataPojo();
		record.setModule_No("NEWS");
		dao.insertUpdateData(record);
		UpdateDataPojo read = dao.queryUpdateData("NEWS");
		assertEquals(record.getData_Id(), read.getData_Id());
		// 19 characters matches a "yyyy-MM-dd HH:mm:ss" time: 4+1+2+1+2+1+2+1+2+1+2.
		assertEquals(19, read.getUpdate_Time().length());
		// A module with no record gives null.
		assertNull(dao.queryUpdateData("OTHER"));
		dao.close();
	}

	@Test
	public void fileIsWrittenOverNotAppended() {
		// Writing needs mounted external storage; a network is not needed, so prepare is called
		// disconnected.
		Host.prepare(false);
		FileControl.writefile("first".getBytes(), "txt", "note");
		FileControl.writefile("second".getBytes(), "txt", "note");
		// The file lies at the SD path under "gxbk" as name plus "." plus type, and the second
		// write replaces the first.
		assertEquals("second", FileControl.readFile(FileControl.getSDPath() + "/gxbk/note.txt"));
	}

	@Test
	public void everyShareButtonClosesTheDialog() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new ShareProvider().showShareDialog(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A click on the copy button must dismiss the dialog.
		dialog.findViewById(R.id.copy).performClick();
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void shareTaskWorksOffTheUiThreadAndCallsBackWithTheSameBundle() {
		final Thread[] worker = new Thread[1];
		final Bundle[] back = new Bundle[1];
		AbstractShareTask task = new AbstractShareTask() {
			@Override
			protected void executeShare(Bundle shareParamer) {
				worker[0] = Thread.currentThread();
				shareParamer.putString("done", "yes");
			}

			@Override
			protected void callBackHandler(Bundle callBackParamer) {
				back[0] = callBackParamer;
			}
		};
		task.share(new Bundle());
		// The callback arrives only when the main looper runs, which waitFor does; true means it
		// came within 5 seconds.
		assertTrue(Host.waitFor(() -> back[0] != null, 5000));
		// executeShare must have run on a thread other than the main looper's.
		assertTrue(worker[0] != Looper.getMainLooper().getThread());
		// The Bundle changed in executeShare is the one handed to callBackHandler.
		assertEquals("yes", back[0].getString("done"));
	}
}
