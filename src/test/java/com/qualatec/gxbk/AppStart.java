package com.qualatec.gxbk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.qualatec.gxbk.stubserver.StubServer;
import com.qualatec.gxbk.ui.LoadingActivity;
import com.qualatec.gxbk.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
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
		Host.launch().finish();
		final LoadingActivity loading = Host.launch();
		Host.waitFor(() -> false, 1500);
		System.out.println("launch screen: " + screen(loading, "loading"));

		final MainActivity main = Host.enter(loading);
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
