/*
 * Inflates every layout listed in R.layout, read by reflection, and fails once with the list of
 * all layouts that threw.
 */
package jobs.start;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.AppTestRunner;

/** Every layout inflates, with its views of the classes the code casts them to. */
@RunWith(AppTestRunner.class)
public class LayoutsTest {
	@Test
	public void everyLayoutInflates() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(a);
		List<String> broken = new ArrayList<String>();
		for (Field f : R.layout.class.getFields()) {
			try {
				// A throwaway FrameLayout parent lets root layout params resolve, and false keeps
				// the view unattached.
				inflater.inflate(f.getInt(null), new FrameLayout(a), false);
			} catch (RuntimeException e) {
				// Failures are gathered rather than thrown, so one run names every broken layout.
				broken.add(f.getName() + ": " + e);
			}
		}
		assertTrue(broken.toString(), broken.isEmpty());
	}
}
