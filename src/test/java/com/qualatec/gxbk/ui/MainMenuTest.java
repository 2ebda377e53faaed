/*
 * Tests the left menu of MainActivity: each item either swaps the single embedded page or starts
 * another screen. The chosen item's text turns teal while the others stay white, and pressing back
 * twice in quick succession ends the app. setUp starts the main screen against the default stub
 * data.
 */
package com.qualatec.gxbk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.qualatec.gxbk.GxbkTestRunner;
import com.qualatec.gxbk.Host;
import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ShadowSdkSandboxActivityAuthority;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(GxbkTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class MainMenuTest extends MainScreenTest {

	/**
	 * Text color of the chosen menu item.
	 */
	private static final int TEAL = Color.rgb(69, 198, 168);

	@Before
	public void setUp() throws Exception {
		start(Host.startServer("default.json"));
	}

	private void choose(int id) {
		Host.choose(main, id);
	}

	/**
	 * Checks that contentLayout holds one child, and that it is the decor view of the embedded
	 * activity with this id.
	 */
	private void assertShown(String pageId) {
		assertEquals(1, main.contentLayout.getChildCount());
		assertEquals(main.getLocalActivityManager().getActivity(pageId).getWindow().getDecorView(),
				main.contentLayout.getChildAt(0));
	}

	@Test
	public void eachMenuItemOpensItsPageAndOnePageStaysAttached() {
		assertShown("contentA");
		choose(R.id.nhrj);
		assertShown("contentB");
		choose(R.id.xhxc);
		assertShown("beautifulchannel");
		// grb and sgj reuse contentA and only change the menu type; grb also sets its title.
		choose(R.id.grb);
		assertShown("contentA");
		assertEquals(MainActivity.TYPE_GRB, main.getMenuType());
		assertEquals("日精华　", ((TextView) main.getLocalActivityManager().getActivity("contentA")
				.findViewById(R.id.center_title)).getText().toString());
		choose(R.id.sgj);
		assertEquals(MainActivity.TYPE_SGJ, main.getMenuType());

		// While logged out, head starts LoginActivity; set starts SettingActivity.
		choose(R.id.head);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent()
				.getClassName());
		choose(R.id.set);
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent()
				.getClassName());
	}

	@Test
	public void chosenItemIsMarkedAndTheOthersAreNot() {
		choose(R.id.grb);
		assertEquals(TEAL, ((Button) main.findViewById(R.id.grb)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((Button) main.findViewById(R.id.sbgg)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((Button) main.findViewById(R.id.nhrj)).getCurrentTextColor());
		choose(R.id.nhrj);
		assertEquals(TEAL, ((Button) main.findViewById(R.id.nhrj)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((Button) main.findViewById(R.id.grb)).getCurrentTextColor());
	}

	@Test
	public void backTwiceWithinTwoSecondsEndsTheApp() {
		// Only ACTION_UP back events are sent.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// Waiting 2.5 s lets the first press expire, so the next press counts as a new first
		// press; the one right after it ends the app.
		Host.waitFor(() -> false, 2500);
		main.dispatchKeyEvent(back);
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}
}
