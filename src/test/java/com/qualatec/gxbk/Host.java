package com.qualatec.gxbk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.qualatec.gxbk.ability.file.FileControl;
import com.qualatec.gxbk.ability.network.NetUtil;
import com.qualatec.gxbk.stubserver.StubServer;
import com.qualatec.gxbk.ui.LoadingActivity;
import com.qualatec.gxbk.ui.MainActivity;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * What the phone gives the app before it starts: permissions, mounted storage and a network.
 */
public final class Host {

	private Host() {
	}

	public static void prepare(boolean connected) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setNetwork(connected);
	}

	public static void setNetwork(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, connected,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// A phone on Wi-Fi: the type name is what the app reads first.
		ReflectionHelpers.setField(info, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/**
	 * Starts the server replacement with a data file (under stubs/data when relative) and points the
	 * app at it: NetUtil's proxy fields for its HttpClient, the proxy properties for pictures.
	 */
	public static StubServer startServer(String dataFile) throws IOException {
		File file = new File(dataFile);
		StubServer server = StubServer.start(0, file.isAbsolute() ? file : new File("stubs/data", dataFile));
		NetUtil.useProxy = true;
		NetUtil.proxyHost = "127.0.0.1";
		NetUtil.proxyPort = server.getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	/**
	 * Launches the app as a user does and waits until the launch screen's background work is done
	 * (its last step stores the loading picture) and Enter shows.
	 */
	public static LoadingActivity launch() {
		final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		final File stored = new File(FileControl.getSDPath() + "/gxbk/image/load_bg.png");
		waitFor(() -> stored.exists() && loading.findViewById(R.id.enter).getVisibility() == View.VISIBLE, 20000);
		return loading;
	}

	/**
	 * Presses Enter on the launch screen and starts the main screen it asks for.
	 */
	public static MainActivity enter(LoadingActivity loading) {
		loading.findViewById(R.id.enter).performClick();
		Intent next = shadowOf(loading).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		waitFor(() -> false, 500);
		return main;
	}

	/**
	 * Runs the main looper, 50 ms of its clock a step, and waits, up to timeoutMs, until the condition holds.
	 */
	public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				if (condition.call()) {
					return true;
				}
				if (System.currentTimeMillis() > end) {
					return false;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
