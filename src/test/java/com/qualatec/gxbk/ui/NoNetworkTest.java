/*
 * Checks what the user sees when the network is off or the server does not answer. In each case
 * the note toast must appear and the content list's pull header must close, and the time machine
 * menu item must show its failure title. Each test goes through the loading page by itself rather
 * than through Host.launch, so it can wait on the enter button.
 */
package com.qualatec.gxbk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.qualatec.gxbk.GxbkTestRunner;
import com.qualatec.gxbk.Host;
import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ShadowSdkSandboxActivityAuthority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(GxbkTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class NoNetworkTest {

	/**
	 * The toast text each test expects.
	 */
	private static final String NOTE = "哎呀，网络好像出了点问题";

	private MainActivity enterMain() {
		final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The enter button becomes visible once loading is done, which can take up to 20 s here.
		assertTrue(Host.waitFor(() -> loading.findViewById(R.id.enter).getVisibility() == View.VISIBLE, 20000));
		return Host.enter(loading);
	}

	/**
	 * The pull-refresh header is closed when its height is 0, which marks a refresh that has
	 * ended.
	 */
	private static boolean headerClosed(ContentActivity content) {
		return content.findViewById(R.id.xlistview_header_content).getLayoutParams().height == 0;
	}

	@Test
	public void withoutNetworkListsStopAndTheNoteShows() {
		Host.prepare(false);
		MainActivity main = enterMain();
		final ContentActivity content = (ContentActivity) main.getLocalActivityManager().getActivity("contentA");
		assertEquals(NOTE, ShadowToast.getTextOfLatestToast());

		// Clearing the toasts first makes sure the later check sees a note from this manual
		// refresh, not the one shown at launch.
		ShadowToast.reset();
		content.mListView.startRefresh();
		assertTrue(Host.waitFor(() -> headerClosed(content), 2000));
		assertEquals(NOTE, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aServerThatDoesNotAnswerGivesTheNote() throws Exception {
		Host.prepare(true);
		// The server is started and stopped at once, so requests go to an address where nothing
		// answers.
		Host.startServer("default.json").stop();
		MainActivity main = enterMain();
		final ContentActivity content = (ContentActivity) main.getLocalActivityManager().getActivity("contentA");
		assertTrue(Host.waitFor(() -> NOTE.equals(ShadowToast.getTextOfLatestToast()) && headerClosed(content), 20000));
	}

	@Test
	public void timeMachineWithoutNetworkFails() {
		Host.prepare(false);
		MainActivity main = enterMain();
		final ContentActivity content = (ContentActivity) main.getLocalActivityManager().getActivity("contentA");
		main.popMenu(0);
		// The menu item is clicked only after the sliding menu has stopped moving.
		assertTrue(Host.waitFor(() -> !main.getsLayout().isSliding, 5000));
		main.findViewById(R.id.sgj).performClick();
		final TextView title = (TextView) content.findViewById(R.id.center_title);
		assertTrue(Host.waitFor(() -> "穿越失败".equals(title.getText().toString()), 5000));
	}
}
