package com.qualatec.gxbk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.qualatec.gxbk.ability.file.FileControl;
import com.qualatec.gxbk.stubserver.StubServer;
import com.qualatec.gxbk.ui.LoadingActivity;
import com.qualatec.gxbk.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app on its host: the launch screen, Enter, then the main screen. Run with
 * mvn test -Dtest=AppStart (-Dgxbk.data=file picks another data file for the server replacement);
 * the pictures of both screens go to target/screens.
 */
@RunWith(GxbkTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class, qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host.prepare(true);
		StubServer server = Host.startServer(System.getProperty("gxbk.data", "default.json"));
		// The first launch stores what the server sends (quote, tags, loading picture); the launch
		// screen shows them from the next launch on, so the start launches twice.
		final File stored = new File(FileControl.getSDPath() + "/gxbk/image/load_bg.png");
		ActivityController<LoadingActivity> first = Robolectric.buildActivity(LoadingActivity.class).setup();
		Host.waitFor(() -> stored.exists(), 20000);
		first.pause().stop().destroy();
		final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Host.waitFor(() -> loading.findViewById(R.id.enter).getVisibility() == View.VISIBLE, 20000);
		Host.waitFor(() -> false, 1500);
		System.out.println("launch screen: " + screen(loading, "loading"));

		loading.findViewById(R.id.enter).performClick();
		Intent next = shadowOf(loading).getNextStartedActivity();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Host.waitFor(() -> false, 3000);
		System.out.println("main screen: " + screen(main, "main"));
		server.stop();
	}

	private static String screen(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png").getAbsoluteFile();
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}
}
