package com.qualatec.gxbk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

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

@RunWith(GxbkTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class ShareTest extends MainScreenTest {

	private static String text;
	@Before
	public void setUp() throws Exception {
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 120; i++) {
			longText.append((char) ('一' + i));
		}
		text = longText.toString();
		startOnWorks(Host.startServer(new JSONObject().put("works", new JSONArray().put(new JSONObject()
				.put("user", 0).put("WORKS_CONTENT", text).put("hoursAgo", 1)))), 1);
	}

	private static String shareText() {
		return "分享gxbk趣事：「" + text.substring(0, 104) + "...」http://t.cn/zRSI0FT";
	}

	private void share(int button) {
		Pages.row(content, 0).findViewById(R.id.share).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	private static boolean logged(String tag, String part) {
		return Host.waitFor(() -> Host.idle() && ShadowLog.getLogsForTag(tag).stream()
				.anyMatch(item -> item.msg.contains(part)), 10000);
	}

	@Test
	public void eachShareGetsTheTextCutAt105() {
		share(R.id.qq_share);
		assertTrue(logged("Tencent", shareText()));
		assertTrue(Host.waitFor(() -> "已分享给你的小伙伴们".equals(ShadowToast.getTextOfLatestToast()), 5000));

		share(R.id.weixin_share);
		assertTrue(logged("WXAPI", "scene 0"));
		assertTrue(logged("WXAPI", shareText()));
		share(R.id.pengyou_share);
		assertTrue(logged("WXAPI", "scene 1"));

		share(R.id.sms_share);
		Intent sms = Host.nextStarted();
		assertEquals(shareText(), sms.getStringExtra("sms_body"));

		share(R.id.copy);
		ClipboardManager clip = (ClipboardManager) content.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(shareText(), clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功，可贴到你想贴的任何地方啦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weiboPostThatCannotBeMadeEndsInTheFailureToast() {
		share(R.id.sina_share);
		assertTrue(Host.waitFor(() -> Host.idle() && "很抱歉，分享失败了，再试试吧".equals(ShadowToast.getTextOfLatestToast()),
				20000));
	}

	@Test
	public void detailSharesToWeChatMoments() {
		Pages.row(content, 0).findViewById(R.id.review).performClick();
		ContentDetailActivity page = Robolectric.buildActivity(ContentDetailActivity.class, Host.nextStarted())
				.setup().get();
		Host.waitFor(() -> Host.idle(), 10000);
		page.findViewById(R.id.share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pengyou_share).performClick();
		assertTrue(logged("WXAPI", "scene 1"));
		assertTrue(logged("WXAPI", shareText()));
	}
}
