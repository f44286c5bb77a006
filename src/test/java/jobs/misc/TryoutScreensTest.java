package jobs.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;

/** Jobs 91 to 93: the screens nothing in the app starts, each started by its name as the system starts a declared activity. */
@RunWith(AppTestRunner.class)
public class TryoutScreensTest {
	@SuppressWarnings("unchecked")
	static Activity byName(String name) throws Exception {
		Intent i = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
		assertNotNull(name + " is not declared", RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0));
		return App.start((Class<Activity>) Class.forName(name), i);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** All the text a screen shows. */
	static String seen(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(seen(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	@Test
	public void theTryoutScreensShowWhenStartedByName() throws Exception {
		App.loggedOut();
		// 91: the sound test's four buttons, each saying what it plays
		Activity sound = byName("activity.test.testSound");
		App.waitFor(() -> ShadowToast.showedToast("请求了")); // the talk it names has come
		int[] ids = {R.id.nom, R.id.fast, R.id.slow, R.id.play};
		String[] said = {"正常速度", "快速度", "慢速度", "播放"};
		for (int k = 0; k < ids.length; k++) {
			sound.findViewById(ids[k]).performClick();
			assertEquals(said[k], ShadowToast.getTextOfLatestToast());
		}
		// 92: the empty screen
		assertEquals(false, byName("activity.test.rview").isFinishing());
		// 93: the static pages
		Activity remark = byName("activity.read.readPayPriceRemark");
		assertEquals(true, seen(remark.findViewById(R.id.activityLayout)).contains(remark.getString(R.string.ly_teacher_remarks_cost_gold_coins_the_coin)));
		Activity map = byName("activity.my.RemittanceMap");
		assertEquals("汇款示意图", text(map, R.id.title));
		assertEquals(true, seen(map.findViewById(R.id.activityLayout)).contains(map.getString(R.string.ly_remittance_send_the_order_amount_by_bank)));
	}
}
