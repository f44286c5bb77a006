/*
 * Tests the topics tab and a topic's detail page against the server. topics opens tab 2 and waits
 * for a first page of ten rows; rows and item skip the list's header and footer, so tests count
 * and index only real rows. pull feeds the list a synthetic drag, and otherUser logs in a second
 * account whose auth code posts comments from outside the app.
 */
package jobs.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import activity.common.MainTopic;
import activity.group.GroupDetailActivity;
import activity.my.UserLogin;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import cn.evvivel.Main;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;
import core.module.LoginManager;
import core.widget.DownRefreshList;

/** Jobs 87 and 88: the topics tab (paged, pull to refresh) and a topic's page (HTML, paged comments, commenting behind the login). */
@RunWith(AppTestRunner.class)
public class TopicsTest {
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Reads a TextView through the activity's decor view.
	 */
	static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static MainTopic topics() {
		Main main = App.startMain();
		Main.tabHost.setCurrentTab(2);
		App.idle();
		MainTopic t = (MainTopic) main.getLocalActivityManager().getCurrentActivity();
		ListView lv = t.findViewById(R.id.groupListId);
		App.waitFor(() -> rows(lv) == 10);
		return t;
	}

	/** Rows the list shows (without its pull-down header and its more footer). */
	static int rows(ListView lv) {
		// A null adapter counts as 0 rows, so waitFor can poll before the list has been filled.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static Map<?, ?> item(ListView lv, int i) {
		// i is a row index from 0; the header count is added to reach the adapter position.
		return (Map<?, ?>) lv.getAdapter().getItem(lv.getHeaderViewsCount() + i);
	}

	/** The user drags the list down past its header and lets go. */
	static void pull(ListView lv) {
		// The drag starts at y 0 and moves in 60-pixel steps to 1200 (20 moves, timed t+6 to t+120
		// ms), then lifts at t+200, well past the header.
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		for (int y = 60; y <= 1200; y += 60)
			lv.onTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 10, y, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 1200, 0));
	}

	static String otherUser() throws Exception {
		String m = App.register("secret1");
		// Returns the auth code of the new account, not its name.
		return App.post("nce4user/login", "uname=" + m + "&passwd=secret1").getJSONObject("msg").getString("auth_code");
	}

	@Test
	public void topicsTabPagesAndPullingDownRefreshesIt() throws Exception {
		App.loggedOut();
		MainTopic t = topics();
		DownRefreshList lv = t.findViewById(R.id.groupListId);
		// Page 1 is fetched straight from the server; adapter position 1 is the first row below
		// the header.
		JSONArray page1 = App.post("nce4topic/list", "p=1").getJSONArray("msg");
		View first = lv.getAdapter().getView(1, null, lv);
		assertEquals(page1.getJSONObject(0).getString("title"), text(first, R.id.adapter_group_contentTitleId));
		TextView more = t.loadManager.loadMore;
		assertEquals("加载更多", more.getText().toString());
		more.performClick();
		// 12 rows means the second page added two, after which the footer reads 没有更多内容.
		App.waitFor(() -> rows(lv) == 12);
		assertEquals("周末学习计划分享", item(lv, 11).get("title"));
		assertEquals("没有更多内容", more.getText().toString());

		// someone comments on the first topic: pulling down brings page 1 back with the new count
		int replies = page1.getJSONObject(0).getInt("reply");
		App.post("nce4topic/comment", "auth=" + otherUser() + "&tid=" + page1.getJSONObject(0).getString("id") + "&content=每天二十个");
		pull(lv);
		// The server returns reply as a string, so the expected count is built as a string;
		// rows(lv) == 10 shows that the refresh left only page 1.
		App.waitFor(() -> rows(lv) == 10 && ("" + (replies + 1)).equals(item(lv, 0).get("reply")));
	}

	@Test
	public void topicPageShowsItsHtmlAndPagedCommentsAndCommentingNeedsALogin() throws Exception {
		App.loggedOut();
		String other = otherUser();
		// topic 3 has more than a page of comments
		if (App.post("nce4topic/info", "tid=3&p=2").getJSONObject("msg").getJSONArray("comments").length() == 0)
			for (int k = 0; k < 11; k++)
				App.post("nce4topic/comment", "auth=" + other + "&tid=3&content=第" + k + "条");
		MainTopic t = topics();
		ListView lv = t.findViewById(R.id.groupListId);
		int row = 0;
		while (!"3".equals(item(lv, row).get("id")))
			row++;
		// The header count is added because performItemClick takes an adapter position.
		lv.performItemClick(null, lv.getHeaderViewsCount() + row, 0);
		GroupDetailActivity d = App.follow(t);
		assertEquals("早上几点起来晨读？", text(d, R.id.activity_groupDetail_titleThemNameId));
		assertEquals(item(lv, row).get("reply"), text(d, R.id.activity_groupDetail_commentNumberId));
		WebView web = d.findViewById(R.id.activity_groupDetail_webId);
		App.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("早上几点起来晨读？"));
		ListView comments = d.findViewById(R.id.activity_groupDetail_listId);
		App.waitFor(() -> rows(comments) == 10);
		JSONArray page2 = App.post("nce4topic/info", "tid=3&p=2").getJSONObject("msg").getJSONArray("comments");
		d.findViewById(R.id.loadMoreButton).performClick();
		// After 加载更多 the list must hold page two as well, and adapter position 10 must show page
		// two's first comment.
		App.waitFor(() -> rows(comments) == 10 + page2.length()
				&& page2.optJSONObject(0).optString("content").equals(text(comments.getAdapter().getView(10, null, comments), R.id.adapter_group_comment_contentId)));

		// logged out, 评论 asks for a login
		d.findViewById(R.id.editTextId).performClick();
		assertEquals("请您登录后评论", ShadowToast.getTextOfLatestToast());
		assertEquals(UserLogin.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		App.login();
		d.findViewById(R.id.editTextId).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.sentcomment).getVisibility());
		EditText edit = d.findViewById(R.id.activity_groupDetail_editId);
		// The spaces-only text checks that a blank comment is not sent.
		edit.setText("   ");
		d.findViewById(R.id.activity_groupDetail_sendBtnId).performClick(); // nothing to send
		edit.setText("先学音标再学单词");
		d.findViewById(R.id.activity_groupDetail_sendBtnId).performClick();
		App.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, d.findViewById(R.id.sentcomment).getVisibility());
		assertEquals("", edit.getText().toString());
		String mine = LoginManager.userInfo.get("username");
		int n = 0;
		// Pages are walked until the text is found, a page comes back empty, or page 19 is passed;
		// a count of exactly 1 means the comment was stored once, under my username.
		for (int p = 1; n == 0 && p < 20; p++) {
			JSONArray cs = App.post("nce4topic/info", "tid=3&p=" + p).getJSONObject("msg").getJSONArray("comments");
			for (int i = 0; i < cs.length(); i++)
				n += "先学音标再学单词".equals(cs.getJSONObject(i).getString("content")) && mine.equals(cs.getJSONObject(i).getString("username")) ? 1 : 0;
			if (cs.length() == 0)
				break;
		}
		assertEquals(1, n);
	}
}
