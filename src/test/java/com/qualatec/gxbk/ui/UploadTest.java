/*
 * Checks the upload page, which is reached from the content page's edit button. When logged out,
 * that button opens login instead. A full upload with text, two tags and a gallery picture must
 * reach the server and then head the works list. The page must refuse short text and a fourth tag,
 * and it must keep its draft text but not a removed picture across leaving and reopening. A
 * stopped server must end in the failure toast.
 */
package com.qualatec.gxbk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatec.gxbk.GxbkTestRunner;
import com.qualatec.gxbk.Host;
import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ShadowSdkSandboxActivityAuthority;
import com.qualatec.gxbk.ability.file.FileControl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(GxbkTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class UploadTest extends MainScreenTest {

	@Before
	public void setUp() throws Exception {
		// Every test starts logged out, and the tests that upload log in themselves.
		start(Host.startServer("default.json"));
	}

	/**
	 * This works only after Host.login, because when logged out the same button opens the login
	 * page.
	 */
	private UpLoadContentActivity openUpload() {
		content.findViewById(R.id.edit).performClick();
		return Robolectric.buildActivity(UpLoadContentActivity.class, Host.nextStarted()).setup().get();
	}

	private static void type(Activity upload, String text) {
		((EditText) upload.findViewById(R.id.upload_edit)).setText(text);
	}

	@Test
	public void loggedOutTheEditButtonOpensLogin() {
		content.findViewById(R.id.edit).performClick();
		assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void anUploadWithPictureAndTagsReachesTheServerAndTheList() throws Exception {
		Host.login(main);
		UpLoadContentActivity upload = openUpload();
		type(upload, "今天的晚霞像一盘番茄炒蛋");
		// The text has 12 characters, so the counter shows 300 - 12 = 288.
		assertEquals(String.valueOf(300 - 12), ((TextView) upload.findViewById(R.id.checkNum)).getText().toString());
		// Tags are found by their text inside the tags container and picked by clicking them.
		Host.withText(upload.findViewById(R.id.tags), "吐槽").performClick();
		Host.withText(upload.findViewById(R.id.tags), "吃货").performClick();

		upload.findViewById(R.id.pic).performClick();
		Intent gallery = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The gallery result is given as a file URI to a picture in the test data.
		shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("stubs/data/w2.png").getAbsoluteFile())));
		assertEquals(View.VISIBLE, upload.findViewById(R.id.content_image).getVisibility());
		// The chosen picture is written as pt.jpg under the gxbk/image folder of the storage path.
		assertTrue(new File(FileControl.getSDPath() + "/gxbk/image/pt.jpg").exists());

		upload.findViewById(R.id.upload).performClick();
		assertTrue(Host.waitFor(() -> Host.idle() && "上传成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		List<JSONObject> works = server.works();
		// The server appends uploads, so the last work is the new one.
		JSONObject uploaded = works.get(works.size() - 1);
		assertEquals("今天的晚霞像一盘番茄炒蛋", uploaded.getString("WORKS_CONTENT"));
		// U3 is the id these tests use for the user logged in through Host.login.
		assertEquals("U3", uploaded.getString("USER_ID"));
		assertEquals(2, uploaded.getJSONArray("TAG_GROUP").length());
		assertTrue(uploaded.getString("WORKS_PIC").endsWith(".jpg"));

		Pages.showWorks(content);
		// The four works from default.json plus the new one give 5 works, with the new one first.
		assertTrue(Host.waitFor(() -> Pages.shows(content, 5), 10000));
		assertEquals(uploaded.getString("WORKS_ID"), Pages.works(content).getJSONObject(0).getString("WORKS_ID"));
	}

	@Test
	public void shortTextFourthTagAndRemovedPictureAreRefusedOrLeftOut() throws Exception {
		Host.login(main);
		UpLoadContentActivity upload = openUpload();
		type(upload, "12345");
		upload.findViewById(R.id.upload).performClick();
		// Five characters are refused with this toast.
		assertEquals("跪求再多写点内容吧", ShadowToast.getTextOfLatestToast());

		for (String tag : new String[] { "吐槽", "小清新", "极品", "内涵" }) {
			Host.withText(upload.findViewById(R.id.tags), tag).performClick();
		}
		assertEquals("标签数不能大于3个", ShadowToast.getTextOfLatestToast());
		// The fourth tag is refused, and only three tag views are added.
		assertEquals(3, ((LinearLayout) upload.findViewById(R.id.content_tags)).getChildCount());

		upload.findViewById(R.id.pic).performClick();
		shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("stubs/data/w2.png").getAbsoluteFile())));
		upload.findViewById(R.id.remove).performClick();
		// Leaving and reopening the screen doesn't bring the removed photo back.
		upload.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		UpLoadContentActivity again = openUpload();
		assertEquals(View.GONE, again.findViewById(R.id.content_image).getVisibility());
		type(again, "没有图片的一段话");
		again.findViewById(R.id.upload).performClick();
		assertTrue(Host.waitFor(() -> Host.idle() && "上传成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		List<JSONObject> works = server.works();
		// With the picture removed, the upload sends an empty picture field.
		assertEquals("", works.get(works.size() - 1).getString("WORKS_PIC"));
	}

	@Test
	public void theDraftSurvivesLeavingTheScreen() {
		Host.login(main);
		UpLoadContentActivity upload = openUpload();
		type(upload, "写了一半");
		// The back key leaves the page with text still in the box, and reopening brings the text
		// back.
		upload.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("写了一半", ((EditText) openUpload().findViewById(R.id.upload_edit)).getText().toString());
	}

	@Test
	public void aRefusedUploadSaysSo() {
		Host.login(main);
		UpLoadContentActivity upload = openUpload();
		type(upload, "服务器不在的时候");
		// Stopping the server after the text is typed makes the upload request itself fail.
		server.stop();
		upload.findViewById(R.id.upload).performClick();
		assertTrue(Host.waitFor(() -> Host.idle() && "上传失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}
}
