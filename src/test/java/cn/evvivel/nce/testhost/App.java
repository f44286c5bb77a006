package cn.evvivel.nce.testhost;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;

import activity.my.UserLogin;
import android.widget.EditText;
import cn.evvivel.Main;
import cn.evvivel.nce.R;
import core.module.LoginManager;

/** Test helpers: start screens the way the app does and wait for the backend's replies. */
public final class App {
	private App() {
	}

	/** Starts Main as the launcher does once the first-run guide has been seen. */
	public static Main startMain() {
		RuntimeEnvironment.getApplication().getSharedPreferences("guide", 0).edit().putBoolean("installed", true).commit();
		Main main = Robolectric.buildActivity(Main.class).setup().visible().get();
		idle();
		return main;
	}

	/** Starts an activity with the intent a caller built (its extras), as the system would. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().visible().get();
		idle();
		return a;
	}

	/** Starts the activity that {@code from} started last, with that intent; fails if it started none. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) {
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
		try {
			return start((Class<T>) Class.forName(next.getComponent().getClassName()), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Lets background work (backend calls, downloads) finish and its results reach the main looper. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 100000));

	/** Registers a new account on the backend (code sent, checked, account made); returns its mobile number. */
	public static String register(String passwd) {
		String mobile = String.format("138%08d", phones.incrementAndGet());
		String sent = post("nce4user/sendcode", "mobile=" + mobile).optString("msg");
		post("nce4user/checkcode", "mobile=" + mobile + "&code=" + sent.substring(sent.length() - 4));
		post("nce4user/reg", "mobile=" + mobile + "&passwd=" + passwd);
		return mobile;
	}

	/** A new account, logged in through the app's own login screen (UserLogin). */
	public static String login() {
		loggedOut();
		String mobile = register("secret1");
		UserLogin login = start(UserLogin.class, new Intent());
		((EditText) login.findViewById(R.id.user_login_account)).setText(mobile);
		((EditText) login.findViewById(R.id.user_login_password)).setText("secret1");
		login.findViewById(R.id.user_login_btn).performClick();
		waitFor(() -> LoginManager.userIsLogin);
		return mobile;
	}

	/** The system's task list shows the app's task, as it does on a device while the app runs. */
	public static void appTaskRunning() {
		android.app.ActivityManager am = (android.app.ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		task.baseActivity = new android.content.ComponentName(RuntimeEnvironment.getApplication(), Main.class);
		Shadows.shadowOf(am).setTasks(java.util.Collections.singletonList(task));
	}

	/** Nobody logged in (LoginManager's state is static and outlives a test). */
	public static void loggedOut() {
		// a backend reply still on its way from an earlier test would log someone in again: let it land first
		java.util.concurrent.ThreadPoolExecutor calls = (java.util.concurrent.ThreadPoolExecutor) core.module.ReqInternet.executorService;
		waitFor(() -> calls.getActiveCount() == 0 && calls.getQueue().isEmpty());
		idle();
		LoginManager.userInfo = new java.util.HashMap<String, String>();
		LoginManager.userIsLogin = false;
	}

	/** Test-side setup on the server: the user with this mobile owns an item ("0" course, "2" class, "3" live course), as a paid order leaves it. */
	public static void own(String mobile, String type, String id) {
		try {
			Method by = Class.forName("stubs.server.Users").getDeclaredMethod("byMobile", String.class);
			by.setAccessible(true);
			Method grant = Class.forName("stubs.server.Courses").getDeclaredMethod("grant", Class.forName("stubs.server.Users$User"),
					String.class, String.class);
			grant.setAccessible(true);
			grant.invoke(null, by.invoke(null, mobile), type, id);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Calls the backend directly (as the app's transport does: a form POST); fails unless code is 200. */
	public static JSONObject post(String path, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("https://api.lessons.example/" + path).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				in.transferTo(body);
			}
			JSONObject reply = new JSONObject(body.toString("UTF-8"));
			if (reply.getInt("code") != 200)
				throw new AssertionError(path + ": " + reply);
			return reply;
		} catch (Exception e) {
			throw new AssertionError(path, e);
		}
	}
}
