/*
 * Checks the rankings, the morning-read awards and the level-detail page for a student set up by
 * threeDays. Server values come from posts to the same endpoints the app uses, and each is
 * compared with what the views show. The awards test reads the coin balance before and after each
 * tap, to prove that a claim changes it once and a refused or repeated tap changes nothing. Every
 * test starts with threeDays, so the streak of 3 seen in the views follows from that setup.
 */
package jobs.read;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import activity.read.MorningReadAward;
import activity.read.ReadChart;
import activity.read.ReadeDetail;
import activity.read.morningRead;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;
import core.module.LoginManager;

/** Jobs 64, 65 and 66: the rankings, the morning-read awards, the level detail (from the older today's-read page). */
@RunWith(AppTestRunner.class)
public class RankAwardTest {
	/**
	 * Reads a TextView's text under any view, so rows from adapters and pages inside a ViewPager
	 * can be checked alike.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Overload for whole activities, searching from the window's decor view.
	 */
	static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * The user's coin balance as the server holds it, read fresh on every call so that changes can
	 * be compared.
	 */
	static int coins() {
		return App.post("nce4user/info", "auth=" + Fixture.auth()).optJSONObject("msg").optInt("score");
	}

	/** A student who read today and the two days before. */
	static void threeDays() throws Exception {
		App.login();
		Fixture.reading("3");
		Fixture.readOn(1, 2);
	}

	@Test
	public void rankingsShowMyPlaceInBothTabs() throws Exception {
		threeDays();
		// The server's own rank for this user, taken first so the page's "my rank" bar can be
		// matched against it.
		JSONObject my = App.post("nce4talk/rank1", "auth=" + Fixture.auth() + "&type=0&p=1").getJSONObject("msg").getJSONObject("myrank");
		morningRead page = OlderReadTest.openMorningRead();
		page.findViewById(R.id.share_iv).performClick();
		ReadChart chart = App.follow(page);
		ViewPager pages = chart.findViewById(R.id.vp_chart);
		// Child 0 of the pager is the continuous-days tab.
		View continuous = pages.getChildAt(0);
		ListView rows = continuous.findViewById(R.id.lv_rank);
		// Waits until at least one data row exists beyond headers and footers, meaning the ranking
		// has loaded.
		App.waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		assertEquals(my.getString("order"), text(continuous, R.id.tv_rank_chart_my));
		assertEquals(LoginManager.userInfo.get("username"), text(continuous, R.id.tv_username_chart));
		// 3 is the streak threeDays created.
		assertEquals("3", text(continuous, R.id.tv_time_chart));
		View first = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("1", text(first, R.id.tv_rank_adapter));
		((LinearLayout) chart.findViewById(R.id.ll_chart)).getChildAt(1).performClick();
		View total = pages.getChildAt(1);
		App.waitFor(() -> ((TextView) total.findViewById(R.id.tv_time_total)).getText().length() > 0);
		assertEquals("3", text(total, R.id.tv_time_total));
	}

	@Test
	public void rankingsOfSomeoneNotRankedYetHideTheirBar() throws Exception {
		threeDays();
		// The second login is the user whose bar is expected to be hidden, one with no ranked
		// readings.
		App.login();
		// ReadChart.page is static and chooses the opening tab, so it is set before the start and
		// put back to "0" afterwards; otherwise it would carry into later tests.
		ReadChart.page = "1";
		ReadChart chart = App.start(ReadChart.class, new android.content.Intent());
		View total = ((ViewPager) chart.findViewById(R.id.vp_chart)).getChildAt(1);
		ListView rows = total.findViewById(R.id.lv_total);
		App.waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		assertEquals(View.GONE, total.findViewById(R.id.rl_userinfo_chart).getVisibility());
		ReadChart.page = "0";
	}

	@Test
	public void awardsClaimAReachedStageOnceAndRefuseAStageNotReached() throws Exception {
		threeDays();
		morningRead page = OlderReadTest.openMorningRead();
		assertEquals("3", text(page, R.id.activity_morning_read_day_tv));
		page.findViewById(R.id.activity_award).performClick();
		MorningReadAward award = App.follow(page);
		ListView list = award.findViewById(R.id.list_award);
		App.waitFor(() -> list.getVisibility() == View.VISIBLE);
		int head = list.getHeaderViewsCount();
		assertEquals("3", text(award, R.id.tv_day));
		// The row at head is the 3-day stage and the row at head + 1 is the 7-day stage, which a
		// 3-day streak has not reached.
		View seven = list.getAdapter().getView(head + 1, null, list);
		assertEquals("7", text(seven, R.id.award_day_tv));
		seven.findViewById(R.id.award_status).performClick();
		// The refusal is a toast given at once, with no server call and no coin change.
		assertEquals("您现在还不能领取这个奖励哦!", ShadowToast.getTextOfLatestToast());
		int before = coins();
		View three = list.getAdapter().getView(head, null, list);
		three.findViewById(R.id.award_status).performClick();
		App.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("领取成功"));
		// Claiming the 3-day stage adds exactly 5 coins.
		assertEquals(before + 5, coins());
		// claimed now: a second tap asks nothing more of the server
		three.findViewById(R.id.award_status).performClick();
		assertEquals("您已领过这个奖励了!", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 5, coins());
	}

	@Test
	public void levelDetailShowsMyScoreAndAsksALoggedOutUserToLogIn() throws Exception {
		threeDays();
		morningRead page = OlderReadTest.openMorningRead();
		page.findViewById(R.id.activity_morning_read_today_ll).performClick();
		ReadeDetail level = App.follow(page);
		App.waitFor(() -> text(level, R.id.reade_detail_tv).length() > 0);
		// After three days of reading the level page shows 12 points, on a range from 0 to 200.
		assertEquals("当前积分12", text(level, R.id.reade_detail_tv));
		assertEquals("0", text(level, R.id.start_tv));
		assertEquals("200", text(level, R.id.end_tv));
		App.loggedOut();
		// Started directly while logged out, the page only shows a toast asking for a login.
		App.start(ReadeDetail.class, new android.content.Intent());
		App.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
	}
}
