package cn.evvivel.nce.testhost;

import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

/** Reading the screen as a user sees it and tapping a list's row. */
public final class Screen {
	private Screen() {
	}

	/** The text views under root showing exactly this text, list rows (drawn by their adapters) and list headers included. */
	public static List<TextView> texts(View root, String text) {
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

	public static boolean shows(View root, String text) {
		return !texts(root, text).isEmpty();
	}

	/** The lists under root (root itself if it is one). */
	public static List<AdapterView<?>> lists(View root) {
		List<AdapterView<?>> out = new ArrayList<>();
		if (root instanceof AdapterView)
			out.add((AdapterView<?>) root);
		else if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				out.addAll(lists(((ViewGroup) root).getChildAt(i)));
		return out;
	}

	/** Taps the list row showing text, in whichever list under root (or root itself) holds it. */
	public static void tap(View root, String text) {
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
}
