package jobs.courses;

import static org.junit.Assert.fail;

import java.util.List;

import org.json.JSONObject;
import org.robolectric.Shadows;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.Screen;
import core.module.LoginManager;

/** What the course tests share: reading a screen, tapping a row (through testhost.Screen), a second student. */
final class Ui {
	private Ui() {
	}

	static View root(Activity act) {
		return act.getWindow().getDecorView();
	}

	static boolean shows(Activity act, String text) {
		return Screen.shows(root(act), text);
	}

	static void tap(Activity act, String text) {
		Screen.tap(root(act), text);
	}

	/** Clicks the view showing text (a button, a filter, a list header's label). */
	static void click(View root, String text) {
		List<TextView> t = Screen.texts(root, text);
		if (t.isEmpty())
			fail("nothing shows " + text);
		t.get(0).performClick();
		App.idle();
	}

	static void waitShows(View root, String text) {
		App.waitFor(() -> Screen.shows(root, text));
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
