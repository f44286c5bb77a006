/*
 * Tests asking a teacher to review a recorded reading, the review records and the review rules
 * page. A test opens a talk, shows its panel with talk, opens the teacher-remark list with remark,
 * and requests a review through the RemarkDialog that askFor waits for. The server's list of
 * pending reviews, from reviews, confirms whether a request was actually made; a request that went
 * only as far as the recharge page leaves the count unchanged. Some tests log in as a fixture
 * account whose reading already has a review.
 */
package jobs.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activity.common.MainMyself;
import activity.my.MyGoldRecharge;
import activity.my.UserLogin;
import activity.read.MyMorningReadCommentWithTeacher;
import activity.read.ReadRemarkRule;
import activity.read.TeacherRemark;
import activity.read.readDetail;
import activity.read.view.RemarkDialog;
import activity.read1.ReadIndex;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import cn.evvivel.Main;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;

/** Jobs 61, 62 and 63: asking a teacher to review my readings, my review records, the review rules. */
@RunWith(AppTestRunner.class)
public class TeacherReviewTest {
	/**
	 * Returns only the class name of the last activity started, because these tests check
	 * destinations, not extras.
	 */
	static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Opens a talk detail page and taps the plus icon, which shows the panel with the
	 * teacher-remark and rule buttons.
	 */
	static readDetail talk(String id) {
		readDetail d = App.start(readDetail.class, new Intent().putExtra("read", "list").putExtra("title", "t").putExtra("talk_id", id));
		App.waitFor(() -> d.findViewById(R.id.read_header_title_tv) != null);
		d.findViewById(R.id.plus_icon_iv).performClick();
		return d;
	}

	/**
	 * Opens the teacher-remark list and waits until it holds exactly rows readings, so that
	 * callers know which readings they are offering for review.
	 */
	static TeacherRemark remark(readDetail d, int rows) {
		d.findViewById(R.id.teacher_remark_iv).performClick();
		TeacherRemark t = App.follow(d);
		ListView lv = t.findViewById(R.id.lv);
		App.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return t;
	}

	/**
	 * Keeps the dialog that was current before the tap, so the wait succeeds only on a newly shown
	 * RemarkDialog and not on a stale one.
	 */
	static Dialog askFor(TeacherRemark t) {
		Dialog before = ShadowDialog.getLatestDialog();
		t.findViewById(R.id.remark_send_bt).performClick();
		App.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof RemarkDialog);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Lists this user's review requests with the given status from the server.
	 */
	static JSONArray reviews(int status) {
		return App.post("nce4talk/myreview", "auth=" + Fixture.auth() + "&status=" + status + "&p=1").optJSONArray("msg");
	}

	@Test
	public void firstReviewIsFreeAndTheNextNeedsCoinsOrARecharge() throws Exception {
		App.login();
		// Two readings of talk 1, so the remark list waits for 2 rows.
		Fixture.reading("1");
		Fixture.reading("1");
		TeacherRemark t = remark(talk("1"), 2);
		Dialog free = askFor(t);
		// The first request shows the free-review panel with its price of 10.
		assertEquals(View.VISIBLE, free.findViewById(R.id.remark_rl).getVisibility());
		assertEquals("10", ((TextView) free.findViewById(R.id.remark_dialog_coin)).getText().toString());
		free.findViewById(R.id.remark_enter_tv).performClick();
		App.waitFor(() -> "已申请老师点评".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, reviews(1).length());
		// A successful request moves on to the review-records page, whose first tab lists the
		// pending request with its countdown text.
		MyMorningReadCommentWithTeacher log = App.follow(t);
		ListView list = ((ViewPager) log.findViewById(R.id.vp_cur)).getChildAt(0).findViewById(R.id.list_my_read);
		App.waitFor(() -> list.getVisibility() == View.VISIBLE);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("24小时内完成点评", ((TextView) row.findViewById(R.id.time_count_down)).getText().toString());
		// today's free review is used: the next costs 10 coins, which a new student lacks
		Dialog pay = askFor(t);
		assertEquals(View.VISIBLE, pay.findViewById(R.id.go_pay_rl).getVisibility());
		assertEquals("10", ((TextView) pay.findViewById(R.id.remark_dialog_coin1)).getText().toString());
		pay.findViewById(R.id.pay_enter_tv).performClick();
		// Confirming payment without coins leads to the recharge page, and the unchanged count of
		// 1 shows that no second request was sent.
		assertEquals(MyGoldRecharge.class.getName(), next(t));
		assertEquals(1, reviews(1).length());
	}

	@Test
	public void aReviewedReadingCannotBeAskedAgain() throws Exception {
		Fixture.loginAs("13900000001");
		TeacherRemark t = remark(talk("1"), 1);
		askFor(t).findViewById(R.id.remark_enter_tv).performClick();
		App.waitFor(() -> "这条录音不能申请点评".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal is only a toast: no page is opened.
		assertEquals(null, shadowOf(t).getNextStartedActivity());
	}

	@Test
	public void reviewRecordsFromMyPageShowWaitingAndReviewedReadings() {
		Fixture.loginAs("13900000001");
		Main main = App.startMain();
		// Tab 4 of the main tab host is the "myself" page, and its views are found by tag.
		Main.tabHost.setCurrentTab(4);
		MainMyself me = (MainMyself) main.getLocalActivityManager().getCurrentActivity();
		me.getWindow().getDecorView().findViewWithTag("5").performClick();
		MyMorningReadCommentWithTeacher log = App.follow(me);
		ViewPager pages = log.findViewById(R.id.vp_cur);
		View waiting = pages.getChildAt(0);
		App.waitFor(() -> waiting.findViewById(R.id.nodata_ll).getVisibility() == View.VISIBLE);
		assertEquals("您还没有召唤老师点评，快去参与吧！", ((TextView) waiting.findViewById(R.id.canyu)).getText().toString());
		waiting.findViewById(R.id.go_morningread).performClick();
		// The empty waiting tab leads back to the newer morning-read index.
		assertEquals(ReadIndex.class.getName(), next(log));
		pages.setCurrentItem(1);
		ListView done = pages.getChildAt(1).findViewById(R.id.list_my_read);
		App.waitFor(() -> done.getVisibility() == View.VISIBLE);
		// The first reviewed row holds an inner list of teacher advice, and its first entry is
		// read.
		View row = done.getAdapter().getView(done.getHeaderViewsCount(), null, done);
		ListView advice = row.findViewById(R.id.readdetail_adapter_item_lv);
		View teacher = advice.getAdapter().getView(0, null, advice);
		assertTrue(((TextView) teacher.findViewById(R.id.tail_item_tv)).getText().toString().contains("handbag"));
		// logged out, the row asks to log in
		App.loggedOut();
		me.getWindow().getDecorView().findViewWithTag("5").performClick();
		// Logged out, the same tagged row opens the login page.
		assertEquals(UserLogin.class.getName(), next(me));
	}

	@Test
	public void reviewRulesOpenFromTheTalkPanel() {
		App.login();
		readDetail d = talk("2");
		d.findViewById(R.id.remark_rule_iv).performClick();
		ReadRemarkRule rules = App.follow(d);
		// The hidden progress bar shows the rules page has finished loading, and the remark panel
		// on the talk page has been closed.
		assertEquals(View.GONE, rules.progressBar.getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.read_detail_remark_dlg).getVisibility());
	}
}
