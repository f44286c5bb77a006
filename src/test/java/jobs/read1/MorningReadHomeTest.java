/*
 * Tests the newer morning-read home, its rules and level pages, and the album pages. openHome
 * reaches the index from the home tab, and click taps a view and returns the intent it started, so
 * most checks compare a target class or extra without opening the next page. Links that need a
 * login open the login page when logged out, and this is checked per link.
 */
package jobs.read1;

import static jobs.read1.Read1.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;

import activity.my.UserLogin;
import activity.read.MorningReadAward;
import activity.read.ReadChart;
import activity.read1.MorningReadTabViewPager;
import activity.read1.MyReplyAll;
import activity.read1.ReadDetailTwo;
import activity.read1.ReadIndex;
import activity.read1.ReadRule;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;

/** Jobs 53 (morning-read home), 67 (rules and level intro) and 68 (albums). */
@RunWith(AppTestRunner.class)
public class MorningReadHomeTest {
	/**
	 * Returns once the index's main layout is shown.
	 */
	static ReadIndex openHome() {
		Activity home = tab(App.startMain(), 0);
		home.findViewById(R.id.everyday_morningread).performClick();
		ReadIndex index = App.follow(home);
		App.waitFor(() -> shows(index.findViewById(R.id.rl)));
		return index;
	}

	static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void homeShowsStreakTodayAndTheTalksAndOpensItsLinks() {
		App.login();
		ReadIndex index = openHome();
		String seen = seen(index);
		assertTrue(seen, seen.contains("您已坚持晨读0天") && seen.contains("A Walk in the Park"));
		ListView talks = index.findViewById(R.id.read_index_lv);
		// The talk list adapter holds 4 entries, and position 2 opens talk 1 as a "list" read.
		assertEquals(4, talks.getAdapter().getCount());
		talks.performItemClick(null, 2, 0);
		Intent talk = shadowOf(index).getNextStartedActivity();
		assertEquals(ReadDetailTwo.class.getName(), talk.getComponent().getClassName());
		assertEquals("1", talk.getStringExtra("talk_id"));
		assertEquals("list", talk.getStringExtra("read"));
		assertEquals("3", click(index, R.id.read_index_today_tv).getStringExtra("talk_id"));
		// The two links open the same kind of page and differ only in the page extra, "0" and "1".
		assertEquals("0", click(index, R.id.share_iv).getStringExtra("page"));
		assertEquals("1", click(index, R.id.read_index_rank_iv).getStringExtra("page"));
		assertEquals(MorningReadTabViewPager.class.getName(), click(index, R.id.read_index_more_rl).getComponent().getClassName());
		assertEquals(ReadChart.class.getName(), click(index, R.id.read_index_rank_ll).getComponent().getClassName());
		Intent award = click(index, R.id.read_index_rewards_ll);
		assertEquals(MorningReadAward.class.getName(), award.getComponent().getClassName());
		// The rewards link passes the streak, 0 for this user, as the day extra.
		assertEquals("0", award.getStringExtra("day"));
		Intent mine = click(index, R.id.read_index_my_ll);
		assertEquals(MyReplyAll.class.getName(), mine.getComponent().getClassName());
		// "mine" opens on the morning-read tab
		MyReplyAll all = App.start(MyReplyAll.class, mine);
		App.waitFor(() -> seen(all).contains("您还没有晨读训练记录"));
	}

	@Test
	public void loggedOutTheStreakIsHiddenAndRewardsAndMineAskForLogin() {
		App.loggedOut();
		ReadIndex index = openHome();
		// The streak bar is hidden when logged out.
		assertFalse(shows(index.findViewById(R.id.read_index_info_rl)));
		assertEquals(UserLogin.class.getName(), click(index, R.id.read_index_rewards_ll).getComponent().getClassName());
		assertEquals(UserLogin.class.getName(), click(index, R.id.read_index_my_ll).getComponent().getClassName());
		// the level page asks for a login too
		index.findViewById(R.id.read_index_rank_iv).performClick();
		ReadRule rule = App.follow(index);
		rule.findViewById(R.id.level_iv).performClick();
		assertEquals(UserLogin.class.getName(), shadowOf(rule).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rulesAndLevelPagesShowTheRulesAndMyScore() {
		App.login();
		ReadIndex index = openHome();
		index.findViewById(R.id.share_iv).performClick();
		ReadRule rule = App.follow(index);
		ViewPager pages = rule.findViewById(R.id.vp_chart);
		assertEquals(0, pages.getCurrentItem());
		assertTrue(seen(rule).contains("每天坚持晨读"));
		((ViewGroup) rule.findViewById(R.id.ll_chart)).getChildAt(1).performClick();
		assertEquals(1, pages.getCurrentItem());
		// The level tab fills in after loading, so its text is awaited before the current score is
		// checked.
		App.waitFor(() -> seen(rule).contains("距离升级 ：201"));
		assertTrue(seen(rule).contains("当前积分 ：0"));
	}

	@Test
	public void albumsListTheTalksOfEachCategory() {
		App.login();
		Activity home = tab(App.startMain(), 0);
		// its "more" works once the home reply has come
		App.waitFor(() -> home.findViewById(R.id.chenduzhuanji_more).hasOnClickListeners());
		home.findViewById(R.id.chenduzhuanji_more).performClick();
		MorningReadTabViewPager albums = App.follow(home);
		App.waitFor(() -> seen(albums).contains("Sorry, sir."));
		// Each album tab lists its own talks: A Walk in the Park shows only after switching to tab
		// 1.
		assertFalse(seen(albums).contains("A Walk in the Park"));
		albums.viewpager.setCurrentItem(1);
		App.waitFor(() -> seen(albums).contains("A Walk in the Park"));
		row(albums.viewpager, R.id.list_read, "A Walk in the Park").findViewById(R.id.list_count).performClick();
		Intent talk = shadowOf(albums).getNextStartedActivity();
		assertEquals(ReadDetailTwo.class.getName(), talk.getComponent().getClassName());
		assertEquals("3", talk.getStringExtra("talk_id"));
		// From albums, the same link carries page "2".
		assertEquals("2", click(albums, R.id.share_iv).getStringExtra("page"));
	}
}
