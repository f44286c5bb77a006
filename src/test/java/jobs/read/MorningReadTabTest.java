/*
 * Exercises the morning-read tab, tab 3 of Main. A category from its grid opens a list of talks, a
 * talk opens its detail, the header opens the newer read home, and another category opens a poll
 * in a popup window. tab() waits for the grid to load, and position finds a category by its
 * cate_id. count reads one poll option's count from the server, so the vote can be checked as a
 * difference.
 */
package jobs.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import activity.common.MainRead;
import activity.read.MorningReadListDetails;
import activity.read.readDetail;
import activity.read1.ReadIndex;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import cn.evvivel.Main;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;

/** Job 54: the morning-read tab (categories, a category's talks, the vote, the header). */
@RunWith(AppTestRunner.class)
public class MorningReadTabTest {
	static MainRead tab() {
		Main main = App.startMain();
		Main.tabHost.setCurrentTab(3);
		MainRead read = (MainRead) main.getLocalActivityManager().getCurrentActivity();
		GridView grid = read.findViewById(R.id.a_common_read_gv);
		// The grid fills asynchronously; a null or empty adapter means the categories have not
		// arrived yet.
		App.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		return read;
	}

	/**
	 * Grid items are maps compared by cate_id, so the tests do not depend on the grid's order. A
	 * missing category fails the test.
	 */
	static int position(GridView grid, String cate) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (cate.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("cate_id")))
				return i;
		throw new AssertionError("no cate " + cate);
	}

	@Test
	public void categoryListsItsTalksAndATalkOpensItsDetail() {
		MainRead read = tab();
		assertTrue(((TextView) read.findViewById(R.id.a_common_read_play_tv)).getText().toString().endsWith("次播放"));
		GridView grid = read.findViewById(R.id.a_common_read_gv);
		grid.performItemClick(null, position(grid, "1"), 0);
		MorningReadListDetails list = App.follow(read);
		ListView lv = list.findViewById(R.id.list_read);
		// Waits for the talks to load before reading rows past the headers.
		App.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
		int first = lv.getHeaderViewsCount();
		// The first item after the headers carries the category intro, and the next one is the
		// first talk.
		assertEquals("跟着老师读新概念课文", ((Map<?, ?>) lv.getAdapter().getItem(first)).get("intro"));
		assertEquals("Sorry, sir.", ((Map<?, ?>) lv.getAdapter().getItem(first + 1)).get("title"));
		View row = lv.getAdapter().getView(first + 1, null, lv);
		row.findViewById(R.id.list_count).performClick();
		Intent talk = shadowOf(list).getNextStartedActivity();
		assertEquals(readDetail.class.getName(), talk.getComponent().getClassName());
		// The talk row's list_count starts readDetail with that talk's talk_id, "2".
		assertEquals("2", talk.getStringExtra("talk_id"));
		// the header opens the newer morning-read home
		read.findViewById(R.id.activity_common_read_title_bg_iv).performClick();
		assertEquals(ReadIndex.class.getName(), shadowOf(read).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void voteEntryOpensThePollAndCountsTheChosenOption() throws Exception {
		MainRead read = tab();
		GridView grid = read.findViewById(R.id.a_common_read_gv);
		grid.performItemClick(null, position(grid, "0"), 0);
		// Category "0" opens a popup rather than an activity, so its content is taken from the
		// application's latest popup window.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView options = pop.findViewById(R.id.choice_lv);
		App.waitFor(() -> options.getAdapter() != null);
		assertEquals("下一期晨读想读什么？", ((TextView) pop.findViewById(R.id.title)).getText().toString());
		pop.findViewById(R.id.enter_bt).performClick();
		assertEquals("您还没有选择", ShadowToast.getTextOfLatestToast());
		// Reading the count before voting makes the check a +1 difference, whatever earlier votes
		// left. The test expects option "12" at list position 1.
		int before = count("12");
		options.performItemClick(null, 1, 0);
		pop.findViewById(R.id.enter_bt).performClick();
		App.waitFor(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, count("12"));
	}

	static int count(String option) throws Exception {
		// Reads poll 1 from the server; a missing option fails the test.
		org.json.JSONArray l = App.post("nce4vote/vote", "vote_id=1").getJSONObject("msg").getJSONArray("options");
		for (int i = 0; i < l.length(); i++)
			if (option.equals(l.getJSONObject(i).getString("option_id")))
				return l.getJSONObject(i).getInt("count");
		throw new AssertionError(option);
	}
}
