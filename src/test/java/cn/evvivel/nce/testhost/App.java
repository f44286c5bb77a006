package cn.evvivel.nce.testhost;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;

import cn.evvivel.Main;

/** Test helpers: start screens the way the app does and wait for the backend's replies. */
public final class App {
	private App() {
	}

	/** Starts Main as the launcher does once the first-run guide has been seen. */
	public static Main startMain() {
		RuntimeEnvironment.getApplication().getSharedPreferences("common", 0).edit().putBoolean("installed", true).commit();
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
}
