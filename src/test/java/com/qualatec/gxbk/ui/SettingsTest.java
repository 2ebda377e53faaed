/*
 * Checks the settings page and its feedback page, which are opened from the main screen's menu.
 * The picture switch must store "1" and make lists and details show the placeholder instead of
 * loading pictures. The choice must also survive a new launch. Feedback must refuse empty text,
 * count down the characters left, and reach the server with the app version.
 */
package com.qualatec.gxbk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.gxbk.GxbkTestRunner;
import com.qualatec.gxbk.Host;
import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ShadowSdkSandboxActivityAuthority;
import com.qualatec.gxbk.business.cache.Cache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(GxbkTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class SettingsTest extends MainScreenTest {

	/**
	 * Built in setUp from the intent the menu choice started.
	 */
	private SettingActivity settings;

	@Before
	public void setUp() throws Exception {
		// The menu is closed after the settings page is built, so later taps reach the content
		// page.
		start(Host.startServer("default.json"));
		Host.choose(main, R.id.set);
		settings = Robolectric.buildActivity(SettingActivity.class, Host.nextStarted()).setup().get();
		Host.closeMenu(main);
	}

	/**
	 * This returns the resource id the drawable was created from. A loaded picture reports -1, and
	 * a placeholder reports its own resource id.
	 */
	private static int placeholderOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pictureSwitchHidesPicturesInListsAndDetailsAndIsKept() {
		assertEquals("1.0", ((TextView) settings.findViewById(R.id.version)).getText().toString());
		Host.swipe(settings.findViewById(R.id.connsetswitch), 5, 5);
		// The switch stores the value "1" while pictures are hidden.
		assertEquals("1", Cache.getImageDisplaySettingValue());

		Pages.showWorks(content);
		assertTrue(Host.waitFor(() -> Pages.shows(content, 4), 10000));
		// With pictures hidden, the row keeps the default image and loads no picture.
		assertEquals(R.drawable.img_default_content,
				placeholderOf((ImageView) Pages.row(content, 0).findViewById(R.id.content_image)));

		Pages.row(content, 0).findViewById(R.id.review).performClick();
		ContentDetailActivity page = Robolectric.buildActivity(ContentDetailActivity.class, Host.nextStarted())
				.setup().get();
		ImageView picture = (ImageView) page.findViewById(R.id.content_image);
		assertEquals(R.drawable.img_default_content, placeholderOf(picture));
		picture.performClick();
		// A tap on the placeholder picture starts nothing.
		assertNull(Host.nextStarted());

		// A new launch reads the stored choice.
		Cache.settingMap.clear();
		Host.launch();
		assertEquals("1", Cache.getImageDisplaySettingValue());
	}

	@Test
	public void feedbackIsCheckedAndReachesTheServer() throws Exception {
		settings.findViewById(R.id.feedback).performClick();
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, Host.nextStarted()).setup().get();
		feedback.findViewById(R.id.upload).performClick();
		assertEquals("意见反馈不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.review_edit)).setText("希望多一些新闻");
		// The text has 7 characters, so the counter shows 150 - 7 = 143.
		assertEquals("143", ((TextView) feedback.findViewById(R.id.checkNum)).getText().toString());
		feedback.findViewById(R.id.upload).performClick();
		assertTrue(Host.waitFor(() -> Host.idle() && "感谢你的反馈".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The server keeps the feedback it receives, and entry 0 is this one.
		assertEquals("希望多一些新闻", server.feedback().get(0).getString("ADVISE_CONTENT"));
		assertEquals("1.0", server.feedback().get(0).getString("VERSION_NUMBER"));
	}
}
