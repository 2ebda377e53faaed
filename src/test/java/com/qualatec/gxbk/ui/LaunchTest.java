package com.qualatec.gxbk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.qualatec.gxbk.GxbkTestRunner;
import com.qualatec.gxbk.Host;
import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ShadowSdkSandboxActivityAuthority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@RunWith(GxbkTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class LaunchTest {

	@Test
	public void enterOpensMainScreenWithContentPage() {
		Host.prepare(false);
		final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertTrue(Host.waitFor(() -> loading.findViewById(R.id.enter).getVisibility() == View.VISIBLE, 10000));

		loading.findViewById(R.id.enter).performClick();
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(loading.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(1, main.contentLayout.getChildCount());
		ContentActivity content = (ContentActivity) main.getLocalActivityManager().getActivity("contentA");
		assertNotNull(content);
		assertEquals(content.getWindow().getDecorView(), main.contentLayout.getChildAt(0));
		assertNotNull(content.findViewById(R.id.xListView));
	}
}
