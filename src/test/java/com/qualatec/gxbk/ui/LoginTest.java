package com.qualatec.gxbk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.qualatec.gxbk.GxbkTestRunner;
import com.qualatec.gxbk.Host;
import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ShadowSdkSandboxActivityAuthority;
import com.qualatec.gxbk.business.cache.Cache;
import com.qualatec.gxbk.stubserver.StubServer;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(GxbkTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class LoginTest {

	/**
	 * The user name shown in MainActivity's menu.
	 */
	private static String menuName(MainActivity main) {
		return ((TextView) main.findViewById(R.id.name)).getText().toString();
	}

	@Test
	public void loginShowsTheUserInTheMenuAndLastsToTheNextLaunch() throws Exception {
		JSONObject data = Host.defaultData();
		data.getJSONArray("users").getJSONObject(0).put("CHANNAL_USERCODE", Tencent.OPENID);
		Host.prepare(true);
		StubServer server = Host.startServer(new JSONObject().put("users", data.getJSONArray("users")));
		MainActivity main = Host.enter(Host.launch());
		// Before login, the menu shows the logged-out label.
		assertEquals("未登陆", menuName(main));
		Host.login(main);
		assertEquals("U1", Cache.userId);
		assertEquals("小明", menuName(main));
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.head).getVisibility() == View.VISIBLE, 10000));

		// Preparing and launching again still yields U1 and its name, so the login outlasts the
		// first MainActivity.
		Host.prepare(true);
		MainActivity again = Host.enter(Host.launch());
		assertEquals("U1", Cache.userId);
		assertEquals("小明", menuName(again));
		server.stop();
	}

	@Test
	public void aNewIdentityBecomesANewUser() throws Exception {
		Host.prepare(true);
		StubServer server = Host.startServer("default.json");
		MainActivity main = Host.enter(Host.launch());
		Host.login(main);
		assertEquals("U3", Cache.userId);
		assertEquals(Tencent.NICKNAME, menuName(main));
		assertEquals(Tencent.NICKNAME, server.user("U3").getString("USER_NAME"));
		server.stop();
	}

	@Test
	public void loggedOutFollowOpensLogin() throws Exception {
		Host.prepare(true);
		StubServer server = Host.startServer("default.json");
		ContentActivity content = Pages.content(Host.enter(Host.launch()));
		Pages.showWorks(content);
		Host.waitFor(() -> Pages.shows(content, 4), 10000);
		// The second row's top view opens that work's author page, and following from it while
		// logged out starts LoginActivity.
		Pages.row(content, 1).findViewById(R.id.top).performClick();
		HomeDetailActivity other = Robolectric.buildActivity(HomeDetailActivity.class, Host.nextStarted()).setup()
				.get();
		View follow = other.findViewById(R.id.per_attention);
		assertTrue(Host.waitFor(() -> Host.idle() && follow.getVisibility() == View.VISIBLE, 10000));
		follow.performClick();
		assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		server.stop();
	}

	@Test
	public void aLoginThatFailsShowsTheNoteAndStays() throws Exception {
		Host.prepare(true);
		// Starting the server and stopping it at once leaves nothing to answer, so the login
		// request fails.
		Host.startServer("default.json").stop();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.qq_login).performClick();
		assertTrue(Host.waitFor(() -> Host.idle() && "哎呀，网络好像出了点问题".equals(ShadowToast.getTextOfLatestToast()),
				10000));
		assertFalse(login.isFinishing());
		// A null user id counts as empty.
		assertEquals("", Cache.userId == null ? "" : Cache.userId);
	}
}
