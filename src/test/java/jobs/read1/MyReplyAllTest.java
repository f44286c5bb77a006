/*
 * Tests the my-replies page reached from the "myself" tab, whose pager splits replies into cast,
 * book and talk categories. The test first posts a cast reply and a talk reply straight to the
 * server, then checks that each shows in its tab and opens its own source. The book tab stays
 * empty, and its empty-state link leads to the book cast list.
 */
package jobs.read1;

import static jobs.read1.Read1.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;

import activity.read1.MorningReadForVideoPlay;
import activity.read1.MyReplyAll;
import activity.read1.ReadDetailTwo;
import activity.read1.TVDaren;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;
import core.module.LoginManager;

/** Job 72: my follow-read replies, by category, from the "myself" tab. */
@RunWith(AppTestRunner.class)
public class MyReplyAllTest {
	@Test
	public void myRepliesByCategoryOpenTheirTalkOrCastAndAnEmptyOneLeadsToItsList() throws Exception {
		App.login();
		String auth = "auth=" + LoginManager.userInfo.get("auth_code");
		// The cast's id is looked up by title on the server, and the later intent extra is
		// compared with it.
		String cast = CastTest.cast1();
		App.post("nce4cast/commit", auth + "&cast_id=" + cast + "&text=My box of chocolates");
		App.post("nce4talk/commit1", auth + "&talk_id=2&text=My sorry sir");
		Activity myself = tab(App.startMain(), 4);
		// On the "myself" tab the row tagged "4" opens my replies.
		myself.getWindow().getDecorView().findViewWithTag("4").performClick();
		MyReplyAll mine = App.follow(myself);
		App.waitFor(() -> seen(mine).contains("My box of chocolates"));
		assertTrue(seen(mine).contains("Life was like a box of chocolates"));
		ViewPager pages = mine.findViewById(R.id.vp_cur);
		// Tab 0 holds the cast reply, which shows its cast title as well and opens the video page
		// for that cast.
		row(pages, R.id.list_my_read, "My box of chocolates").findViewById(R.id.root_read).performClick();
		Intent video = shadowOf(mine).getNextStartedActivity();
		assertEquals(MorningReadForVideoPlay.class.getName(), video.getComponent().getClassName());
		assertEquals(cast, video.getStringExtra("cast_id"));

		// Tab 2 holds talk replies; its row opens the newer talk detail for talk 2.
		pages.setCurrentItem(2);
		App.waitFor(() -> seen(pages).contains("My sorry sir"));
		row(pages, R.id.list_my_read, "My sorry sir").findViewById(R.id.root_read).performClick();
		Intent talk = shadowOf(mine).getNextStartedActivity();
		assertEquals(ReadDetailTwo.class.getName(), talk.getComponent().getClassName());
		assertEquals("2", talk.getStringExtra("talk_id"));

		pages.setCurrentItem(1);
		App.waitFor(() -> seen(pages).contains("您还没有跟J读书记录"));
		// The empty book tab's link opens the cast list with category id 2.
		row(pages, R.id.nodata_ll, "立即开始跟J读书").performClick();
		Intent books = shadowOf(mine).getNextStartedActivity();
		assertEquals(TVDaren.class.getName(), books.getComponent().getClassName());
		assertEquals("2", books.getStringExtra("cate_id"));
	}
}
