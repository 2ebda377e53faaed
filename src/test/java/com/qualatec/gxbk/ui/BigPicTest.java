/*
 * Checks the full-size picture screen reached from a work's detail: scaling to the screen width,
 * saving, keeping its bitmap after the screen closes, and the placeholder when the download fails.
 * setUp walks from the works list into the first work's detail and clicks its image, keeping the
 * intent that click started. Each test then builds BigPicActivity from that intent, sometimes
 * after changing its url or Setting.sysWidth first.
 */
package com.qualatec.gxbk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.qualatec.gxbk.GxbkTestRunner;
import com.qualatec.gxbk.Host;
import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ShadowSdkSandboxActivityAuthority;
import com.qualatec.gxbk.business.setting.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(GxbkTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class BigPicTest extends MainScreenTest {

	/**
	 * The intent started by the detail's image click; tests read its "url" extra, or change it
	 * before the screen is built.
	 */
	private Intent bigPicture;

	@Before
	public void setUp() throws Exception {
		startOnWorks(Host.startServer("default.json"), 4);
		// Opens the first work's detail through its review button; the detail must settle before
		// its image is clicked.
		Pages.row(content, 0).findViewById(R.id.review).performClick();
		ContentDetailActivity page = Robolectric.buildActivity(ContentDetailActivity.class, Host.nextStarted())
				.setup().get();
		Host.waitFor(() -> Host.idle(), 10000);
		page.findViewById(R.id.content_image).performClick();
		bigPicture = Host.nextStarted();
	}

	@Test
	public void pictureFitsTheWidthAndSaveStoresIt() {
		BigPicActivity big = Robolectric.buildActivity(BigPicActivity.class, bigPicture).setup().get();
		// The wait requires the save button to be visible, and the width check then reads the
		// bitmap the view shows.
		assertTrue(Host.waitFor(() -> Host.idle() && big.findViewById(R.id.save).getVisibility() == View.VISIBLE, 10000));
		ImageView view = (ImageView) big.findViewById(R.id.big);
		// The shown bitmap is exactly Setting.sysWidth pixels wide.
		assertEquals(Setting.sysWidth, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

		big.findViewById(R.id.save).performClick();
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast.startsWith("已保存到："));
		// The toast ends with the saved file's path, so cutting off the prefix gives that path,
		// and the file must not be empty.
		assertTrue(new File(toast.substring("已保存到：".length())).length() > 0);
	}

	@Test
	public void aPictureAsWideAsTheScreenStaysWholeWhenTheScreenCloses() {
		String name = Uri.parse(bigPicture.getStringExtra("url")).getLastPathSegment();
		// Sets the screen width to the stub picture's own width, read from stubs/data under the
		// url's last path segment, so the picture needs no resizing.
		Setting.sysWidth = BitmapFactory.decodeFile(new File("stubs/data", name).getPath()).getWidth();
		BigPicActivity big = Robolectric.buildActivity(BigPicActivity.class, bigPicture).setup().get();
		assertTrue(Host.waitFor(() -> Host.idle() && big.findViewById(R.id.save).getVisibility() == View.VISIBLE, 10000));
		big.finish();
		ImageView view = (ImageView) big.findViewById(R.id.big);
		// After finish, the bitmap the view still holds must not be recycled.
		assertFalse(((BitmapDrawable) view.getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void aListPictureOpensTheSameBigPicture() {
		// The thumbnail in the list row must start BigPicActivity with the same url extra as the
		// detail did.
		Pages.row(content, 0).findViewById(R.id.content_image).performClick();
		Intent fromList = Host.nextStarted();
		assertEquals(BigPicActivity.class.getName(), fromList.getComponent().getClassName());
		assertEquals(bigPicture.getStringExtra("url"), fromList.getStringExtra("url"));
	}

	@Test
	public void aFailedDownloadShowsThePlaceholder() {
		// Appending ".missing" points the url at a file the stub server does not have, so the
		// download fails.
		bigPicture.putExtra("url", bigPicture.getStringExtra("url") + ".missing");
		BigPicActivity big = Robolectric.buildActivity(BigPicActivity.class, bigPicture).setup().get();
		assertTrue(Host.waitFor(() -> Host.idle() && "下载高清图失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
		ImageView view = (ImageView) big.findViewById(R.id.big);
		// Robolectric's shadow records which resource the drawable was created from; it must be
		// the default content image.
		assertEquals(R.drawable.img_default_content, shadowOf(view.getDrawable()).getCreatedFromResId());
	}
}
