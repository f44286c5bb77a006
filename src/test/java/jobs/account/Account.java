package jobs.account;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import activity.common.MainMyself;
import cn.evvivel.Main;
import core.container.LoginActivity;
import cn.evvivel.nce.testhost.App;

/** What the account tests share: the "myself" tab, screens opened and come back to, typing, the SMS code, the account as the backend holds it. */
final class Account {
	private Account() {
	}

	private static final Map<Activity, ActivityController<?>> screens = new WeakHashMap<>();
	private static int phones = (int) (System.nanoTime() % 1000000);

	/** The app's process starts anew, nobody logged in: the login screens' shared flags are fresh too. */
	static void freshStart() {
		App.loggedOut();
		LoginActivity.isFind = LoginActivity.isUserFind = LoginActivity.bindSuccess = LoginActivity.isRegister = false;
	}

	/** Taps a dialog's button (its click arrives through the main looper). */
	static void press(android.app.AlertDialog d, int which) {
		d.getButton(which).performClick();
		App.idle();
	}

	/** Main started as the launcher does, on its "myself" tab. */
	static MainMyself myself() {
		App.startMain();
		return backToMyself();
	}

	/** The user comes back to the "myself" tab (it resumes). */
	static MainMyself backToMyself() {
		Main.tabHost.setCurrentTab(0);
		Main.tabHost.setCurrentTab(4);
		App.idle();
		return (MainMyself) Main.allTab.get("MainMyself");
	}

	/** Opens the screen {@code from} started last (as App.follow), keeping it so the user can come back to it. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
		try {
			ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next)
					.setup().visible();
			App.idle();
			screens.put(c.get(), c);
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen above has closed: the user is back on this one (it pauses and resumes). */
	static void comeBack(Activity a) {
		screens.get(a).pause().resume();
		App.idle();
	}

	/** Waits until the screen has started another one. */
	static void waitStarted(Activity a) {
		App.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
	}

	static String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with this text. */
	static void toastIs(String text) {
		App.waitFor(() -> text.equals(toast()));
	}

	/** A mobile number nobody has registered. */
	static String newMobile() {
		return String.format("139%08d", ++phones);
	}

	/** The code the backend sent by SMS to this number (what the user reads on the phone). */
	@SuppressWarnings("unchecked")
	static String smsCode(String mobile) {
		try {
			java.lang.reflect.Field f = Class.forName("stubs.server.Users").getDeclaredField("codes");
			f.setAccessible(true);
			return ((Map<String, Set<String>>) f.get(null)).get(mobile).iterator().next();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The account as the backend now holds it (its login reply); fails when the password is wrong. */
	static JSONObject account(String mobile, String passwd) {
		return App.post("nce4user/login", "uname=" + mobile + "&passwd=" + passwd).optJSONObject("msg");
	}
}
