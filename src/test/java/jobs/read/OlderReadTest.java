/*
 * Drives the older morning-read screens end to end under Robolectric: the today's-read page, the
 * talk detail page and the my-reads list. Each test logs in or out through App, opens a screen by
 * clicking or starting it, then waits with App.waitFor until server data has filled the views
 * before asserting. Several tests check their result twice, once in the views and once by posting
 * to the server directly, as the mine helper does. Login state is read at click time, so a test
 * can log out mid-test and click again on a page that is already open.
 */
package jobs.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.time.Duration;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import activity.common.MainIndex;
import activity.my.UserLogin;
import activity.read.MorningReadAward;
import activity.read.MyMorningRead;
import activity.read.morningRead;
import activity.read.readDetail;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;
import cn.evvivel.nce.testhost.Media;
import core.module.LoginManager;

import static org.robolectric.Shadows.shadowOf;

/** Jobs 57, 58 and 60: the older today's-read page, the older talk detail with its replies, my reads. */
@RunWith(AppTestRunner.class)
public class OlderReadTest {
	/**
	 * Runs before every test, so the microphone setup is in place before any page that records is
	 * opened.
	 */
	@Before
	public void mic() {
		Media.mic();
		Media.lasting(2000);
	}

	/**
	 * Fetches the current user's replies to a talk straight from the server, bypassing the UI.
	 * optJSONArray yields null rather than throwing when msg is not an array. The tests read index
	 * 0 as the newest reply: first the text reply, later the recorded one.
	 */
	static JSONArray mine(String talk, String auth) {
		return App.post("nce4talk/comments2", "auth=" + auth + "&talk_id=" + talk + "&reply=2&p=1").optJSONArray("msg");
	}

	/**
	 * Reaches the today's-read page the way a user does, by tapping its tile on the main index. It
	 * returns only once the total-number label starts with its prefix, so callers can rely on the
	 * page's data having loaded.
	 */
	static morningRead openMorningRead() {
		MainIndex index = App.start(MainIndex.class, new Intent());
		index.findViewById(R.id.a_index_rl_read).performClick();
		morningRead page = App.follow(index);
		App.waitFor(() -> ((TextView) page.findViewById(R.id.activity_morning_read_total_number_tv)).getText().toString().startsWith("已有"));
		return page;
	}

	/**
	 * Reads the activity intent the given activity most recently started, or null if it started
	 * none since the last read.
	 */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void todaysReadPageOpensTodaysTalkAndGatesAwardsOnLogin() {
		App.loggedOut();
		App.login();
		// The talk id the server names as today's, so the detail intent opened by the picture can
		// be checked against it.
		String today = App.post("nce4talk/index", "auth=" + LoginManager.userInfo.get("auth_code")).optJSONObject("msg").optString("today_talk");
		morningRead page = openMorningRead();
		// The streak shows 0 here, as expected for the user just logged in.
		assertEquals("0", ((TextView) page.findViewById(R.id.activity_morning_read_day_tv)).getText().toString());
		page.findViewById(R.id.iv).performClick();
		Intent talk = next(page);
		assertEquals(readDetail.class.getName(), talk.getComponent().getClassName());
		assertEquals(today, talk.getStringExtra("talk_id"));
		page.findViewById(R.id.activity_award).performClick();
		assertEquals(MorningReadAward.class.getName(), next(page).getComponent().getClassName());
		// The login check is made on each click, not when the page is built, so logging out now
		// changes where the same button leads.
		App.loggedOut();
		page.findViewById(R.id.activity_award).performClick();
		assertEquals(UserLogin.class.getName(), next(page).getComponent().getClassName());
	}

	@Test
	public void myReadsShowWhatIPostedOrLeadBackToTodaysRead() {
		App.login();
		String auth = LoginManager.userInfo.get("auth_code");
		morningRead page = openMorningRead();
		page.findViewById(R.id.my_read).performClick();
		MyMorningRead empty = App.follow(page);
		// The empty-state layout is awaited first: the new user has posted no reading yet.
		App.waitFor(() -> empty.findViewById(R.id.nodata_ll).getVisibility() == View.VISIBLE);
		assertEquals("立即开始今日晨读", ((TextView) empty.findViewById(R.id.go_morningread)).getText().toString());
		empty.findViewById(R.id.go_morningread).performClick();
		assertEquals(morningRead.class.getName(), next(empty).getComponent().getClassName());
		// The reply is posted directly to the server, then the list is reopened from the
		// still-open today's-read page to check that it appears.
		App.post("nce4talk/commit1", "auth=" + auth + "&talk_id=2&text=Sorry sir");
		page.findViewById(R.id.my_read).performClick();
		MyMorningRead mine = App.follow(page);
		ListView list = mine.findViewById(R.id.list_my_read);
		App.waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, mine.findViewById(R.id.nodata_ll).getVisibility());
		// Asking the adapter for the position just past the headers yields the first data row,
		// whatever the header count.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("Sorry sir", ((TextView) row.findViewById(R.id.readdetail_adapter_item_tv)).getText().toString());
		// The row shows both the reply text and the title of the talk it answers, here talk 2.
		assertEquals("Sorry, sir.", ((TextView) row.findViewById(R.id.read_title)).getText().toString());
	}

	@Test
	public void talkDetailTakesATextAndARecordedScoredReplyAndSharesIt() throws Exception {
		App.login();
		String auth = LoginManager.userInfo.get("auth_code");
		readDetail d = App.start(readDetail.class, new Intent().putExtra("read", "list").putExtra("title", "Excuse me!").putExtra("talk_id", "1"));
		// Waits for the header view to exist before reading it, because it is added after the page
		// starts.
		App.waitFor(() -> d.findViewById(R.id.read_header_title_tv) != null);
		assertEquals("Excuse me!", ((TextView) d.findViewById(R.id.read_header_title_tv)).getText().toString());
		// an empty reply is refused
		d.findViewById(R.id.btn_reply).performClick();
		// The toast comes at once, with no wait, so the empty check is made before any request is
		// sent.
		assertEquals("您还没有输入任何内容", ShadowToast.getTextOfLatestToast());
		// text
		((EditText) d.findViewById(R.id.et_reply)).setText("Good morning, teacher");
		d.findViewById(R.id.btn_reply).performClick();
		App.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Good morning, teacher", mine("1", auth).getJSONObject(0).getString("text"));
		// recorded: the microphone panel, record, stop, the score, send
		d.findViewById(R.id.is_show_editText).performClick();
		d.findViewById(R.id.is_show_editText).performClick();
		// Advances the main looper 600 ms so UI work posted with a delay runs before the mic
		// panel's visibility is read.
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(600));
		assertEquals(View.VISIBLE, d.findViewById(R.id.rl_mic).getVisibility());
		d.findViewById(R.id.bt_record).performClick();
		Media.speak();
		d.findViewById(R.id.bt_record).performClick();
		// The reset button appearing marks the end of scoring, so the score label is read only
		// after it.
		App.waitFor(() -> d.findViewById(R.id.bt_reset).getVisibility() == View.VISIBLE);
		assertEquals("50", ((TextView) d.findViewById(R.id.my_score)).getText().toString());
		d.findViewById(R.id.btn_reply).performClick();
		// Polls the server until a second reply exists: the text reply and this recorded one.
		App.waitFor(() -> mine("1", auth).length() == 2);
		JSONObject rec = mine("1", auth).getJSONObject(0);
		assertEquals(50, rec.getInt("score"));
		assertEquals(2, rec.getInt("mp3_time"));
		byte[] head = new byte[3];
		try (InputStream in = new URL(rec.getString("mp3")).openStream()) {
			in.read(head);
		}
		// && binds before ||, so this passes either on an MP3 frame sync (a first byte of 0xff and
		// the top three bits of the second byte set) or on an ID3 tag header.
		assertTrue("an MP3 frame", (head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0 || new String(head).equals("ID3"));
		// share today's reading: the first share of it earns coins
		int coins = App.post("nce4user/info", "auth=" + auth).optJSONObject("msg").optInt("score");
		d.findViewById(R.id.share_tv).performClick();
		App.waitFor(() -> d.findViewById(R.id.share_back_rl).getVisibility() == View.VISIBLE);
		// Sharing raised the server's coin balance by exactly 2 over the value read before the
		// share.
		assertEquals(coins + 2, App.post("nce4user/info", "auth=" + auth).optJSONObject("msg").optInt("score"));
		// the header's filter: my readings only
		d.findViewById(R.id.comment_bt).performClick();
		App.idle();
		((ListView) d.findViewById(R.id.bg_lv)).performItemClick(null, 2, 2);
		App.waitFor(() -> "回复2".equals(((TextView) d.findViewById(R.id.reply_tv)).getText().toString()));
		ListView list = d.findViewById(R.id.activity_read_detail_lv);
		// Counts only data rows by subtracting headers and footers, so 2 means just this user's
		// two replies.
		App.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
	}

	@Test
	public void replyWhileLoggedOutAsksToLogIn() {
		App.loggedOut();
		readDetail d = App.start(readDetail.class, new Intent().putExtra("read", "today").putExtra("talk_id", "3"));
		App.waitFor(() -> d.findViewById(R.id.read_header_title_tv) != null);
		((EditText) d.findViewById(R.id.et_reply)).setText("hello");
		d.findViewById(R.id.btn_reply).performClick();
		// A logged-out reply opens the login page instead of sending.
		assertEquals(UserLogin.class.getName(), next(d).getComponent().getClassName());
		d.findViewById(R.id.comment_bt).performClick();
		App.idle();
		((ListView) d.findViewById(R.id.bg_lv)).performItemClick(null, 2, 2);
		// The my-readings filter is refused with a toast when logged out, rather than by opening a
		// page.
		assertEquals("登录后可见", ShadowToast.getTextOfLatestToast());
	}
}
