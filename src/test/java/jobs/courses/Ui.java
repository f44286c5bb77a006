package jobs.courses;

import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Shadows;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.evvivel.nce.testhost.App;
import core.module.LoginManager;

/** What the course tests share: reading the screen, tapping a row, a test-side grant on the server. */
final class Ui {
	private Ui() {
	}

	/** The text views under root showing exactly this text, list rows and list headers included. */
	static List<TextView> texts(View root, String text) {
		List<TextView> out = new ArrayList<>();
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			out.add((TextView) root);
		if (root instanceof AdapterView) {
			Adapter a = ((AdapterView<?>) root).getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++)
				out.addAll(texts(a.getView(i, null, (AdapterView<?>) root), text));
		} else if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) root).getChildAt(i), text));
		return out;
	}

	static List<AdapterView<?>> lists(View root) {
		List<AdapterView<?>> out = new ArrayList<>();
		if (root instanceof AdapterView)
			out.add((AdapterView<?>) root);
		else if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				out.addAll(lists(((ViewGroup) root).getChildAt(i)));
		return out;
	}

	static View root(Activity act) {
		return act.getWindow().getDecorView();
	}

	static boolean shows(View root, String text) {
		return !texts(root, text).isEmpty();
	}

	static boolean shows(Activity act, String text) {
		return shows(root(act), text);
	}

	/** Taps the list row showing text, in whichever list under root holds it. */
	static void tap(View root, String text) {
		for (AdapterView<?> l : lists(root)) {
			Adapter a = l.getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++) {
				View v = a.getView(i, null, l);
				if (shows(v, text)) {
					// rows that carry their own click listener (the list has none for them) are clicked themselves
					if (!l.performItemClick(v, i, a.getItemId(i)))
						v.performClick();
					App.idle();
					return;
				}
			}
		}
		fail("no row " + text);
	}

	static void tap(Activity act, String text) {
		tap(root(act), text);
	}

	/** Clicks the view showing text (a button, a filter, a list header's label). */
	static void click(View root, String text) {
		List<TextView> t = texts(root, text);
		if (t.isEmpty())
			fail("nothing shows " + text);
		t.get(0).performClick();
		App.idle();
	}

	static void waitShows(View root, String text) {
		App.waitFor(() -> shows(root, text));
	}

	static void waitShows(Activity act, String text) {
		waitShows(root(act), text);
	}

	/** What the activity started last (and takes it off the list). */
	static Intent next(Activity act) {
		Intent i = Shadows.shadowOf(act).getNextStartedActivity();
		if (i == null)
			fail("nothing started from " + act.getClass().getSimpleName());
		return i;
	}

	static String started(Activity act) {
		return next(act).getComponent().getClassName();
	}

	/** Test-side setup: the logged-in user owns this item ("0" course, "2" class), as a paid order would leave it. */
	static void own(String mobile, String type, String id) throws Exception {
		Method by = Class.forName("stubs.server.Users").getDeclaredMethod("byMobile", String.class);
		by.setAccessible(true);
		Method grant = Class.forName("stubs.server.Courses").getDeclaredMethod("grant", Class.forName("stubs.server.Users$User"),
				String.class, String.class);
		grant.setAccessible(true);
		grant.invoke(null, by.invoke(null, mobile), type, id);
	}

	/** A second student, logged in on the backend only: its auth code. */
	static String student() throws Exception {
		String mobile = App.register("secret1");
		return new JSONObject(App.post("nce4user/login", "uname=" + mobile + "&passwd=secret1").get("msg").toString())
				.getString("auth_code");
	}

	/** The msg of a backend reply for the logged-in user. */
	static String msg(String path, String form) {
		JSONObject r = App.post(path, "auth=" + LoginManager.userInfo.get("auth_code") + "&" + form);
		return r.opt("msg").toString();
	}
}
