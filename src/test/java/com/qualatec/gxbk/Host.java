package com.qualatec.gxbk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.qualatec.gxbk.business.cache.Cache;
import com.qualatec.gxbk.stubserver.StubServer;
import com.qualatec.gxbk.ui.LoadingActivity;
import com.qualatec.gxbk.ui.LoginActivity;
import com.qualatec.gxbk.ui.MainActivity;
import com.qualatec.gxbk.ui.base.SlidingLayout;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * What the phone gives the app before it starts: permissions, mounted storage and a network.
 */
public final class Host {

	private Host() {
	}

	public static void prepare(boolean connected) {
		freshProcess();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		setNetwork(connected);
	}

	/**
	 * The app's process-wide Cache as a new process has it, since tests share one process.
	 */
	@SuppressWarnings("rawtypes")
	private static void freshProcess() {
		try {
			for (Field field : Cache.class.getFields()) {
				if (Modifier.isFinal(field.getModifiers())) {
					continue;
				}
				if (field.getType() == boolean.class) {
					field.set(null, true);
				} else if (field.getType() == long.class) {
					field.set(null, 0L);
				} else if (Map.class.isAssignableFrom(field.getType())) {
					((Map) field.get(null)).clear();
				} else {
					field.set(null, null);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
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
	 * app at it: ShadowNetUtil for its HttpClient, the proxy properties for pictures.
	 */
	public static StubServer startServer(String dataFile) throws IOException {
		File file = new File(dataFile);
		StubServer server = StubServer.start(0, file.isAbsolute() ? file : new File("stubs/data", dataFile));
		ShadowNetUtil.serverPort = server.getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	/**
	 * The server's default starting data.
	 */
	public static JSONObject defaultData() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File("stubs/data/default.json").toPath()),
				StandardCharsets.UTF_8));
	}

	/**
	 * Starts the server with the default data changed by the given entries, written to target/
	 * beside copies of the default data's files.
	 */
	public static StubServer startServer(JSONObject changes) throws Exception {
		JSONObject data = defaultData();
		for (Iterator<String> keys = changes.keys(); keys.hasNext();) {
			String key = keys.next();
			data.put(key, changes.get(key));
		}
		File file = new File("target/test-data/" + System.nanoTime() + ".json").getAbsoluteFile();
		file.getParentFile().mkdirs();
		// The pictures and the APK that the data names lie next to it.
		for (File part : new File("stubs/data").listFiles()) {
			File copy = new File(file.getParentFile(), part.getName());
			if (!part.getName().endsWith(".json") && !copy.exists()) {
				Files.copy(part.toPath(), copy.toPath());
			}
		}
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		return startServer(file.getPath());
	}

	/**
	 * The activity that the app asked to start last, or null.
	 */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * A tap on a list's row at the screen position where it is drawn, which a list joined to
	 * SlidingLayout receives through its touch listener.
	 */
	public static void tap(View view, float rawY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, rawY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, rawY, 0));
		waitFor(() -> false, 200);
	}

	/**
	 * A horizontal drag across a view, from fromX to toX, as a finger makes it.
	 */
	public static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		for (int i = 1; i <= 10; i++) {
			float x = fromX + (toX - fromX) * i / 10;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 15, MotionEvent.ACTION_MOVE, x, 200, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 160, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	/**
	 * The first view under root that shows the text.
	 */
	public static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Opens the main screen's left menu, taps the item and waits until the menu is still again.
	 */
	public static void choose(MainActivity main, int id) {
		final SlidingLayout menu = main.getsLayout();
		if (!menu.isLeftMenuVisible) {
			main.popMenu(0);
		}
		waitFor(() -> !menu.isSliding && menu.isLeftMenuVisible, 5000);
		main.findViewById(id).performClick();
		waitFor(() -> !menu.isSliding, 5000);
		waitFor(() -> false, 300);
	}

	/**
	 * Signs in from the main menu's head, as a user who is logged out does, and closes the menu.
	 */
	public static void login(MainActivity main) {
		choose(main, R.id.head);
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted()).setup().get();
		login.findViewById(R.id.qq_login).performClick();
		waitFor(() -> login.isFinishing(), 10000);
		closeMenu(main);
	}

	/**
	 * Slides the main screen's left menu shut, as the menu button does.
	 */
	public static void closeMenu(MainActivity main) {
		final SlidingLayout menu = main.getsLayout();
		main.popMenu(0);
		waitFor(() -> !menu.isSliding && !menu.isLeftMenuVisible, 5000);
	}

	/**
	 * Launches the app as a user does and waits until the launch screen's background work is done
	 * and Enter shows.
	 */
	public static LoadingActivity launch() {
		final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		waitFor(() -> idle() && loading.findViewById(R.id.enter).getVisibility() == View.VISIBLE, 20000);
		return loading;
	}

	/**
	 * True when no background task of the app's is running or waiting.
	 */
	public static boolean idle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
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
