/*
 * Checks the app's start through Main. A first run sends the user to the FirstInstallActivity
 * guide, whose button opens Main with six tabs. Each tab opens its own screen, and Back asks for
 * confirmation before leaving. A push bundle in Main's start intent leads to ReadDetailTwo, with
 * the talk id taken from its custom value. A guide already shown is remembered, so order within a
 * test matters: later builds of Main in the same test skip the guide.
 */
package jobs.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import activity.common.MainCurriculum;
import activity.common.MainHomePage;
import activity.common.MainIndex;
import activity.common.MainMyself;
import activity.common.MainRead;
import activity.common.MainTopic;
import activity.guide.FirstInstallActivity;
import activity.read1.ReadDetailTwo;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import cn.evvivel.Main;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;

/** The app's start (jobs 1 and 2): the first-run guide, the tabs (five, and the older index as a sixth), Back, a push that started the app. */
@RunWith(AppTestRunner.class)
public class StartTest {
	@Test
	public void firstRunShowsTheGuideWhoseButtonOpensMain() {
		Main first = Robolectric.buildActivity(Main.class).setup().get();
		// On a first run Main finishes itself at once and the guide is started in its place.
		assertTrue(first.isFinishing());
		FirstInstallActivity guide = App.follow(first);
		// a dot per page shows, the current page's marked
		LinearLayout dots = guide.findViewById(R.id.ll_firstinstall_img);
		assertEquals(3, dots.getChildCount());
		for (int i = 0; i < 3; i++) {
			View dot = dots.getChildAt(i);
			// Each of the three dots is laid out with a size, and only the first has the selected
			// drawable.
			assertTrue(dot.isShown() && dot.getWidth() > 0 && dot.getHeight() > 0);
			assertEquals(i == 0 ? R.drawable.activity_item_select : R.drawable.activity_item_no_select, shadowOf(dot.getBackground()).getCreatedFromResId());
		}
		((ViewPager) guide.findViewById(R.id.vp_fisrtinstall_install_id)).setCurrentItem(2, false);
		assertEquals(R.drawable.activity_item_select, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
		guide.findViewById(R.id.btn_firstinstall_intent).performClick();
		assertTrue(guide.isFinishing());
		Main main = App.follow(guide);
		assertEquals(6, main.getTabHost().getTabWidget().getTabCount());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MainHomePage);
		// the guide is shown once
		assertTrue(!Robolectric.buildActivity(Main.class).setup().get().isFinishing());
	}

	@Test
	public void eachTabOpensItsScreenAndBackAsksBeforeLeaving() {
		Main main = App.startMain();
		Class<?>[] tabs = {MainHomePage.class, MainCurriculum.class, MainTopic.class, MainRead.class, MainMyself.class, MainIndex.class};
		for (int i = 0; i < tabs.length; i++) {
			// Clicks the tab widget's own views as a user would, then idles before reading the
			// current activity.
			main.getTabHost().getTabWidget().getChildTabViewAt(i).performClick();
			App.idle();
			assertEquals(tabs[i], main.getLocalActivityManager().getCurrentActivity().getClass());
		}
		// MainCurriculum shows its inner pages: live, courses, video courses, free lessons
		main.getTabHost().setCurrentTab(1);
		ViewPager inner = (ViewPager) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.vp_cur);
		assertEquals(4, inner.getAdapter().getCount());
		// a finished payment page switches to "myself"
		Main.settab(4);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MainMyself);
		main.getLocalActivityManager().getCurrentActivity().onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(ask);
		// Back on a tab's screen asks first; only the positive button finishes Main.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void pushThatStartedTheAppIsRouted() {
		App.appTaskRunning();
		Bundle bundle = new Bundle();
		// custom holds talk_ followed by the id; Main passes the number on as the talk_id extra.
		bundle.putString("custom", "talk_2");
		// the very first run shows the guide first; its button comes back to Main, which opens the pushed talk
		FirstInstallActivity guide = App.follow(App.start(Main.class, new Intent().putExtra("bundle", bundle)));
		((ViewPager) guide.findViewById(R.id.vp_fisrtinstall_install_id)).setCurrentItem(2, false);
		guide.findViewById(R.id.btn_firstinstall_intent).performClick();
		// The cast gives App.follow's generic result the Activity type that shadowOf needs.
		Intent read = shadowOf((android.app.Activity) App.follow(guide)).getNextStartedActivity();
		assertEquals(ReadDetailTwo.class.getName(), read.getComponent().getClassName());
		assertEquals("2", read.getStringExtra("talk_id"));
		// later cold starts
		bundle.putString("custom", "talk_7");
		// The guide has already run in this test, so Main starts the talk itself.
		Main main = App.start(Main.class, new Intent().putExtra("bundle", bundle));
		read = shadowOf((android.app.Activity) main).getNextStartedActivity();
		assertEquals(ReadDetailTwo.class.getName(), read.getComponent().getClassName());
		assertEquals("7", read.getStringExtra("talk_id"));
	}
}
