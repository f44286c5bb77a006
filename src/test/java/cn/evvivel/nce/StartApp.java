package cn.evvivel.nce;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.evvivel.nce.testhost.AppTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * README's start command (not part of the normal test run): starts the activity that the manifest names as
 * launcher, the way a user's tap does, follows what it starts (the first-run guide, then its button back to
 * the launcher), prints the texts on each screen and saves a screenshot PNG of each under target/screens/.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Intent next = launch;
		for (int screen = 1; next != null && screen <= 4; screen++) {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity a = Robolectric.buildActivity(cls, next).setup().visible().get();
			// let the screen's first replies from the backend arrive
			for (int i = 0; i < 50; i++) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(40);
			}
			System.out.println("== screen " + screen + ": " + cls.getName() + (a.isFinishing() ? " (finished itself)" : ""));
			if (!a.isFinishing()) {
				print(a.getWindow().getDecorView());
				save(a, new File("target/screens/screen" + screen + ".png"));
			}
			next = shadowOf(a).getNextStartedActivity();
			if (next == null) {
				// the guide: go to its last page and tap its button, as a user would
				View button = a.findViewById(id(a, "btn_firstinstall_intent"));
				if (button != null) {
					((android.support.v4.view.ViewPager) a.findViewById(id(a, "vp_fisrtinstall_install_id"))).setCurrentItem(2, false);
					ShadowLooper.idleMainLooper();
					button.performClick();
					next = shadowOf(a).getNextStartedActivity();
				}
			}
		}
	}

	private static int id(Activity a, String name) {
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}

	private static void save(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot: " + file);
	}
}
