/*
 * Covers LoadingActivity, the first screen: entering the main screen by button or by a leftward
 * swipe, and the quote and picture it gets from the stub server on a later launch. It also covers
 * downloading a changed loading picture, the missing-storage case, and the update offer with its
 * download and install intent. Most tests call Host.prepare, start a stub server from
 * default.json, change parts of its data with setData, and stop the server at the end.
 */
package com.qualatec.gxbk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.qualatec.gxbk.GxbkTestRunner;
import com.qualatec.gxbk.Host;
import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ShadowSdkSandboxActivityAuthority;
import com.qualatec.gxbk.ability.file.FileControl;
import com.qualatec.gxbk.business.cache.Cache;
import com.qualatec.gxbk.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(GxbkTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class LaunchTest {

	@Test
	public void enterOpensMainScreenWithContentPage() {
		// No server is started for this test.
		Host.prepare(false);
		final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The enter button appears once loading is done; clicking it must start MainActivity and
		// finish the loading screen.
		assertTrue(Host.waitFor(() -> loading.findViewById(R.id.enter).getVisibility() == View.VISIBLE, 10000));

		loading.findViewById(R.id.enter).performClick();
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(loading.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The main screen holds exactly one child: the decor view of the embedded page "contentA",
		// which carries xListView.
		assertEquals(1, main.contentLayout.getChildCount());
		ContentActivity content = (ContentActivity) main.getLocalActivityManager().getActivity("contentA");
		assertNotNull(content);
		assertEquals(content.getWindow().getDecorView(), main.contentLayout.getChildAt(0));
		assertNotNull(content.findViewById(R.id.xListView));
	}

	@Test
	public void secondLaunchShowsServersQuoteAndPictureAndSwipeEnters() throws Exception {
		Host.prepare(true);
		StubServer server = Host.startServer("default.json");
		// The first launch is finished at once; the second launch shows the server's quote and a
		// bitmap background.
		Host.launch().finish();
		LoadingActivity loading = Host.launch();
		assertEquals("笑一笑，十年少；愁一愁，白了头。", ((TextView) loading.findViewById(R.id.tip1)).getText().toString());
		assertTrue(loading.findViewById(R.id.load_r).getBackground() instanceof BitmapDrawable);

		long t = SystemClock.uptimeMillis();
		// A drag from x 400 to x 150 at a fixed height, a leftward swipe, must start MainActivity.
		loading.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		loading.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 300, 0));
		loading.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 150, 300, 0));
		assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent()
				.getClassName());
		server.stop();
	}

	@Test
	public void loadingPictureIsFetchedOnlyWhenItChanges() throws Exception {
		Host.prepare(true);
		StubServer server = Host.startServer("default.json");
		Host.launch().finish();
		Host.launch().finish();
		// With the default data, both launches leave Cache.loadPic empty.
		assertEquals("", Cache.loadPic);

		// Once the server names w1.png as its loading picture, a new loading screen must store
		// that file's exact bytes as load_bg.png under the SD path; the wait rereads the file
		// until it matches.
		server.setData("loadingPic", "w1.png");
		File stored = new File(FileControl.getSDPath() + "/gxbk/image/load_bg.png");
		byte[] wanted = Files.readAllBytes(new File("stubs/data/w1.png").toPath());
		Robolectric.buildActivity(LoadingActivity.class).setup();
		assertTrue(Host.waitFor(() -> stored.exists() && Arrays.equals(Files.readAllBytes(stored.toPath()), wanted),
				10000));
		server.stop();
	}

	@Test
	public void withoutStorageAsksForTheCard() {
		Host.prepare(false);
		// Marking external storage as removed makes the loading screen show this toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Robolectric.buildActivity(LoadingActivity.class).setup();
		assertTrue(Host.waitFor(() -> "请加载sd卡后再试".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	@Test
	public void confirmedUpdateStoresTheApkAndStartsTheInstaller() throws Exception {
		Host.prepare(true);
		StubServer server = Host.startServer("default.json");
		LoadingActivity loading = Host.launch();
		// With the default data, the launch shows an update dialog carrying the server's update
		// note.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新增美好频道，修复若干问题。", shadowOf(dialog).getMessage().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Intent[] started = new Intent[1];
		// The array lets the lambda keep the intent it polls for; the wait ends once the confirm
		// click has started an activity.
		assertTrue(Host.waitFor(() -> (started[0] = shadowOf(loading).getNextStartedActivity()) != null, 10000));
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		// The intent views a file as an Android package, and that file's bytes must match the stub
		// apk.
		assertEquals("application/vnd.android.package-archive", started[0].getType());
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/gxbk-1.1.apk").toPath()),
				Files.readAllBytes(new File(started[0].getData().getPath()).toPath()));
		server.stop();
	}

	@Test
	public void updateIsOfferedOnlyForAnotherVersionWithAnAddress() throws Exception {
		Host.prepare(true);
		StubServer server = Host.startServer("default.json");
		// The first launch gets version 1.0 with an apk name, and the second gets version 1.2 with
		// an empty apk name; no update dialog may be recorded.
		server.setData("version", new JSONObject().put("C_VERSION", "1.0").put("apk", "gxbk-1.1.apk"));
		Host.launch().finish();
		server.setData("version", new JSONObject().put("C_VERSION", "1.2").put("apk", ""));
		Host.launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		server.stop();
	}
}
