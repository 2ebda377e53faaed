/*
 * Checks each way of sharing a work, both from its row in the works list and from its detail page.
 * The stub server is seeded with one work whose text is 120 characters long and which has a
 * picture. Each share path must carry the first 104 characters followed by three dots, and, where
 * the path supports it, the loaded picture. Some results are read from log messages under fixed
 * tags, and others from toasts, the started SMS intent or the clipboard.
 */
package com.qualatec.gxbk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.qualatec.gxbk.GxbkTestRunner;
import com.qualatec.gxbk.Host;
import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ShadowSdkSandboxActivityAuthority;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Pattern;

@RunWith(GxbkTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class ShareTest extends MainScreenTest {

	/**
	 * Static so the static helpers can build the expected text, and rebuilt before each test.
	 */
	private static String text;
	@Before
	public void setUp() throws Exception {
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 120; i++) {
			// This builds 120 consecutive characters counting up from '一', so the text is longer
			// than the share cut.
			longText.append((char) ('一' + i));
		}
		text = longText.toString();
		// One work from user 0 with a picture, and startOnWorks waits until exactly that one row
		// shows.
		startOnWorks(Host.startServer(new JSONObject().put("works", new JSONArray().put(new JSONObject()
				.put("user", 0).put("WORKS_CONTENT", text).put("pic", "w1.png").put("hoursAgo", 1)))), 1);
		// Shares are tested only after the picture has loaded, so that it can go with them.
		assertTrue(pictureShown(Pages.row(content, 0)));
	}

	/**
	 * Whether the view's picture has loaded over its placeholder.
	 */
	private static boolean pictureShown(View page) {
		ImageView view = (ImageView) page.findViewById(R.id.content_image);
		// The drawable stops reporting a source resource (-1) once the real picture has replaced
		// the placeholder.
		return Host.waitFor(() -> Host.idle() && shadowOf(view.getDrawable()).getCreatedFromResId() == -1, 10000);
	}

	private static String shareText() {
		// The share text is the first 104 of the 120 characters plus "...", between a fixed prefix
		// and a fixed suffix.
		return "分享gxbk趣事：「" + text.substring(0, 104) + "...」http://t.cn/zRSI0FT";
	}

	/**
	 * The share button under the root view, then one of the dialog's buttons.
	 */
	private static void share(View root, int button) {
		root.findViewById(R.id.share).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	private static boolean logged(String tag, String pattern) {
		// The log is polled for up to 10 s. find lets the pattern match anywhere in a message.
		Pattern wanted = Pattern.compile(pattern);
		return Host.waitFor(() -> Host.idle() && ShadowLog.getLogsForTag(tag).stream()
				.anyMatch(item -> wanted.matcher(item.msg).find()), 10000);
	}

	/**
	 * QQ, then both WeChat scenes, each with the text cut at 105 and the loaded picture.
	 */
	private static void sharesTextAndPicture(View root) {
		share(root, R.id.qq_share);
		// "/ pic" must be followed by a number that starts with a nonzero digit, which shows a
		// non-empty picture went along.
		assertTrue(logged("Tencent", shareText() + ".* / pic [1-9]"));
		assertTrue(Host.waitFor(() -> "已分享给你的小伙伴们".equals(ShadowToast.getTextOfLatestToast()), 5000));
		share(root, R.id.weixin_share);
		// Scene 0 and scene 1 are the two targets of the same log tag. Each must log the cut text
		// and a thumbnail.
		assertTrue(logged("WXAPI", "scene 0 \\w+: .*" + text.substring(0, 104) + "\\.\\.\\..* / thumb [1-9]"));
		share(root, R.id.pengyou_share);
		assertTrue(logged("WXAPI", "scene 1 \\w+: .*" + text.substring(0, 104) + "\\.\\.\\..* / thumb [1-9]"));
	}

	@Test
	public void eachShareGetsTheTextCutAt105AndThePicture() {
		sharesTextAndPicture(Pages.row(content, 0));

		share(Pages.row(content, 0), R.id.sms_share);
		Intent sms = Host.nextStarted();
		// The SMS path puts the full share text into the sms_body extra of the started intent.
		assertEquals(shareText(), sms.getStringExtra("sms_body"));

		share(Pages.row(content, 0), R.id.copy);
		ClipboardManager clip = (ClipboardManager) content.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(shareText(), clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功，可贴到你想贴的任何地方啦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weiboPostThatCannotBeMadeEndsInTheFailureToast() {
		share(Pages.row(content, 0), R.id.sina_share);
		// This failure can take longer to appear, so the wait is 20 s.
		assertTrue(Host.waitFor(() -> Host.idle() && "很抱歉，分享失败了，再试试吧".equals(ShadowToast.getTextOfLatestToast()),
				20000));
	}

	@Test
	public void detailSharesTheTextAndThePicture() {
		Pages.row(content, 0).findViewById(R.id.review).performClick();
		ContentDetailActivity page = Robolectric.buildActivity(ContentDetailActivity.class, Host.nextStarted())
				.setup().get();
		// In the detail, the share button and the picture are searched for under the page's
		// content root.
		assertTrue(pictureShown(page.findViewById(android.R.id.content)));
		sharesTextAndPicture(page.findViewById(android.R.id.content));
	}
}
