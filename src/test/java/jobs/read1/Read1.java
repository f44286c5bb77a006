package jobs.read1;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.evvivel.Main;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.Media;
import core.module.LoginManager;

/** What the morning-read tests share: media that plays, a microphone that hears a tone, the texts a screen shows. */
final class Read1 {
	private Read1() {
	}

	/** Every audio the app plays prepares (3 s long); the microphone hears a tone (testhost.Media). */
	static void devices() {
		Media.lasting(3000);
		Media.mic();
	}

	/** The tab's screen Main shows now. */
	static Activity tab(Main main, int i) {
		Main.tabHost.setCurrentTab(i);
		App.idle();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Every text a user sees on the screen, one a line. */
	static String seen(Activity a) {
		StringBuilder b = new StringBuilder();
		seen(a.getWindow().getDecorView(), b);
		return b.toString();
	}

	static String seen(View v) {
		StringBuilder b = new StringBuilder();
		seen(v, b);
		return b.toString();
	}

	private static void seen(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			b.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				seen(((ViewGroup) v).getChildAt(i), b);
	}

	/** The child of a list (or any group) that shows this text; fails if none does. */
	static View row(ViewGroup list, String text) {
		// lists fill from their own backend replies: give them the time they take
		long end = System.currentTimeMillis() + 10000;
		while (!seen(list).contains(text) && System.currentTimeMillis() < end) {
			App.idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		for (int i = 0; i < list.getChildCount(); i++)
			if (seen(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		throw new AssertionError("no row shows " + text + " in:\n" + seen(list));
	}

	/** The row that shows this text in any list with this id under root (pages of a pager share ids). */
	static View row(View root, int listId, String text) {
		if (root.getId() == listId && seen(root).contains(text))
			return row((ViewGroup) root, text);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = ((ViewGroup) root).getChildAt(i);
				if (seen(v).contains(text))
					return row(v, listId, text);
			}
		throw new AssertionError("no list shows " + text);
	}

	/** What every row of a list shows, each drawn afresh by its adapter (as scrolling the list would). */
	static String rows(android.widget.ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			seen(list.getAdapter().getView(i, null, list), b);
		return b.toString();
	}

	static boolean shows(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	/** A list endpoint's rows as the server now holds them, asked with the logged-in user's auth. */
	static JSONArray rows(String path, String form) {
		return App.post(path, "auth=" + LoginManager.userInfo.get("auth_code") + "&" + form).optJSONArray("msg");
	}

	/** The bytes of a file the server serves. */
	static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
