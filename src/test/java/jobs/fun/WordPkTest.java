/*
 * Tests cover the word PK home, a full match, details, the ranking, the user's log and the rules
 * page. Records are prepared by playing matches straight against the backend with match, which
 * finds an opponent, answers every word at once and returns the log id; playAMatch is the one test
 * that plays a match through the screens. auth() reads the logged-in user's code, so App.login has
 * to come before it, while auth(mobile) logs in a separately registered user whose password is
 * secret1. until and the looper calls supply the fake time the timed screens need.
 */
package jobs.fun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import activity.my.UserLogin;
import activity.wordpk.MyPKLogList;
import activity.wordpk.PKHelp;
import activity.wordpk.PKING;
import activity.wordpk.PkRankViewPage;
import activity.wordpk.StartPK;
import activity.wordpk.WordPKDetailsActivity;
import activity.wordpk.WordPKIndex;
import activity.wordpk.WordPKResultActivity;
import cn.evvivel.Main;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;
import cn.evvivel.nce.testhost.Media;
import core.module.LoginManager;

/** Jobs 77-82: word PK home, a match against the backend's opponent, details, ranking, my log, rules. */
@RunWith(AppTestRunner.class)
public class WordPkTest {

	@Before
	public void media() {
		// Each fetched recording lasts one second in these tests.
		Media.lasting(1000);
	}

	/** Home tab → 单词PK. */
	static WordPKIndex pkHome() {
		// The PK home is reached through Main's first tab and the words_pk entry, and App.follow
		// starts whatever the home tab queued.
		Main main = App.startMain();
		Main.tabHost.setCurrentTab(0);
		App.idle();
		Activity home = main.getLocalActivityManager().getCurrentActivity();
		home.findViewById(R.id.words_pk).performClick();
		return App.follow(home);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String auth() {
		return LoginManager.userInfo.get("auth_code");
	}

	/**
	 * Only works for a user registered with the password secret1, as rankingChallenge does through
	 * App.register.
	 */
	static String auth(String mobile) throws Exception {
		return App.post("nce4user/login", "uname=" + mobile + "&passwd=secret1").getJSONObject("msg").getString("auth_code");
	}

	/** A match played straight against the backend: all right in 1 ms wins, all wrong and slow loses. */
	static String match(String auth, boolean win) throws Exception {
		// find returns the opponent's words and a log id; data then maps each word_id to "1" or
		// "0", e.g. five words give five entries all "1" for a win, and duration is 1 for a win or
		// 999999 for a loss.
		JSONObject m = App.post("nce4pk/find", "auth=" + auth).getJSONObject("msg");
		JSONObject data = new JSONObject();
		JSONArray words = m.getJSONArray("words");
		for (int i = 0; i < words.length(); i++)
			data.put(words.getJSONObject(i).getString("word_id"), win ? "1" : "0");
		App.post("nce4pk/answer", "auth=" + auth + "&data=" + data + "&duration=" + (win ? 1 : 999999) + "&log_id=" + m.get("log_id"));
		return m.getString("log_id");
	}

	/**
	 * Asks with the logged-in user's auth, so the match must belong to that user.
	 */
	static JSONObject detail(String logId) throws Exception {
		return App.post("nce4pk/detail", "auth=" + auth() + "&log_id=" + logId).getJSONObject("msg");
	}

	/** Lets fake time pass until the activity starts another. */
	static void until(Activity a) {
		// At most 200 rounds of 200 ms, 40 s of fake time, stopping as soon as a start is queued;
		// peek leaves the intent in place for App.follow.
		for (int i = 0; i < 200 && shadowOf(a).peekNextStartedActivity() == null; i++) {
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			App.idle();
		}
	}

	/**
	 * Same lookup as the list tests: first laid-out row whose view id shows text, or an
	 * AssertionError.
	 */
	static View row(ViewGroup lv, int id, String text) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = lv.getChildAt(i).findViewById(id);
			if (t != null && t.getText().toString().equals(text))
				return lv.getChildAt(i);
		}
		throw new AssertionError("no row " + text);
	}

	/** 77: win rate, wins, best streak and losses as the backend counts them. */
	@Test
	public void pkHomeShowsTheRecord() throws Exception {
		// Two wins then a loss: 2 of 3 shows as 66%, cut rather than rounded, and the best streak
		// is 2 because the two wins came in a row.
		App.login();
		match(auth(), true);
		match(auth(), true);
		match(auth(), false);
		WordPKIndex idx = pkHome();
		App.waitFor(() -> "2".equals(text(idx, R.id.success_num)));
		assertEquals("66%", text(idx, R.id.winning));
		assertEquals("2", text(idx, R.id.all_success_num));
		assertEquals("1", text(idx, R.id.fail_num));
	}

	/** 77: logged out, 开始PK and 我的PK ask for a login, and no record is fetched. */
	@Test
	public void pkHomeLoginGate() throws Exception {
		App.loggedOut();
		WordPKIndex idx = pkHome();
		// The hidden title shows that no record was loaded for a logged-out user.
		assertEquals(View.GONE, idx.findViewById(R.id.title).getVisibility());
		idx.findViewById(R.id.start_pk).performClick();
		// getNextStartedActivity takes the intent off the queue, so the second check sees only the
		// my_pk click's login screen.
		assertEquals(UserLogin.class.getName(), shadowOf(idx).getNextStartedActivity().getComponent().getClassName());
		idx.findViewById(R.id.my_pk).performClick();
		assertEquals(UserLogin.class.getName(), shadowOf(idx).getNextStartedActivity().getComponent().getClassName());
	}

	/** 78: a whole match: opponent found, five timed questions answered right, result, share, rematch. */
	@Test
	public void playAMatch() throws Exception {
		App.login();
		WordPKIndex idx = pkHome();
		// Waiting for the fresh user's 0 wins makes sure the home has loaded before the match
		// starts.
		App.waitFor(() -> "0".equals(text(idx, R.id.success_num)));
		idx.findViewById(R.id.start_pk).performClick();
		StartPK start = App.follow(idx);
		assertEquals("对手匹配中...", text(start, R.id.loading));
		App.waitFor(() -> !text(start, R.id.pk_name).isEmpty());
		String opponent = text(start, R.id.pk_name);
		// The matching screen moves on to the match by itself once fake time passes.
		until(start);
		PKING pk = App.follow(start);
		// The match screen gets a map holding the words as a JSON string and the log_id used below
		// for details.
		Map<?, ?> found = (Map<?, ?>) pk.getIntent().getSerializableExtra("words");
		JSONArray words = new JSONArray((String) found.get("words"));
		ViewGroup options = pk.findViewById(R.id.select_linear);
		for (int n = 0; n < words.length(); n++) {
			final String q = "第" + (n + 1) + "题";
			// Polls up to 100 steps of 100 ms until the label reads question n+1 and four options
			// are shown.
			for (int i = 0; i < 100 && !(q.equals(text(pk, R.id.subject_num)) && options.getChildCount() == 4); i++)
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			JSONObject w = words.getJSONObject(n);
			// Words with empty content are not checked against the word view.
			if (!w.getString("content").isEmpty())
				assertEquals(w.getString("content"), text(pk, R.id.word_tv));
			JSONArray answers = w.getJSONArray("answers");
			// Taps the option whose answer is marked right "1", so every answer given is correct.
			for (int a = 0; a < answers.length(); a++)
				if ("1".equals(answers.getJSONObject(a).getString("right")))
					row(options, R.id.word, answers.getJSONObject(a).getString("answer")).performClick();
		}
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		App.waitFor(() -> shadowOf(pk).peekNextStartedActivity() != null);
		WordPKResultActivity result = App.follow(pk);

		// The backend's detail shows every one of the user's answers right; his counts the
		// opponent's right answers.
		JSONObject d = detail((String) found.get("log_id"));
		int his = 0;
		for (int i = 0; i < d.getJSONArray("log").length(); i++) {
			assertEquals("1", d.getJSONArray("log").getJSONObject(i).getString("me"));
			his += "1".equals(d.getJSONArray("log").getJSONObject(i).getString("oponent")) ? 1 : 0;
		}
		boolean won = "1".equals(d.getString("is_win"));
		// A loss is only accepted when the opponent also answered all five right.
		assertTrue(won || his == 5);
		assertEquals(opponent, text(result, R.id.pk_Result_tv_other_username));
		assertTrue(text(result, R.id.pk_Result_tv_win).startsWith(won ? "胜利" : "失败"));
		assertEquals(won ? "炫耀一下" : "吐槽一下", text(result, R.id.pk_Result_bt_share));

		result.findViewById(R.id.pk_Result_bt_share).performClick();
		App.waitFor(() -> "分享成功...".equals(ShadowToast.getTextOfLatestToast()));
		// The rematch screen shows this one match's record: 1 win and 0 losses, or the reverse.
		result.findViewById(R.id.pk_Result_bt_again).performClick();
		StartPK again = App.follow(result);
		assertEquals(won ? "1" : "0", text(again, R.id.success_my));
		assertEquals(won ? "0" : "1", text(again, R.id.loss_my));
	}

	/** 81 and 79: the last 15 matches; a lost one opens its details, whose 复仇 replays that opponent. */
	@Test
	public void myLogAndDetails() throws Exception {
		App.login();
		String lost = null;
		// The first match is the only win and 15 losses follow, so lost ends as the newest match's
		// log id.
		for (int i = 0; i < 16; i++)
			lost = i == 0 ? match(auth(), true) : match(auth(), false);
		WordPKIndex idx = pkHome();
		idx.findViewById(R.id.my_pk).performClick();
		MyPKLogList log = App.follow(idx);
		ListView lv = log.findViewById(R.id.refreshList);
		// Only the 15 newest matches are listed, which leaves out the single win.
		App.waitFor(() -> ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() == 15);
		App.idle();
		String opponent = detail(lost).getString("username");
		// Child index of the first data row: with one header and nothing scrolled, 1 - 0 gives
		// child 1.
		View first = lv.getChildAt(lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
		assertEquals(opponent, ((TextView) first.findViewById(R.id.pkName)).getText().toString());
		assertEquals("挑战失败", ((TextView) first.findViewById(R.id.pkResult)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.revenge).getVisibility());

		first.performClick();
		WordPKDetailsActivity details = App.follow(log);
		ListView words = details.findViewById(R.id.PK_details_list_view);
		App.waitFor(() -> words.getAdapter() != null);
		assertEquals(5, words.getAdapter().getCount());
		// 0% because every answer in the lost matches was sent as "0".
		assertEquals("0%", text(details, R.id.my_result));
		assertEquals(opponent, text(details, R.id.pk_Result_other_tv_username));
		assertEquals(View.VISIBLE, details.findViewById(R.id.iv_my_lost).getVisibility());
		details.findViewById(R.id.bt_revenge).performClick();
		StartPK revenge = App.follow(details);
		// The revenge screen shows the loading text instead of matching, then the known opponent's
		// name.
		assertEquals("数据加载中...", text(revenge, R.id.loading));
		App.waitFor(() -> opponent.equals(text(revenge, R.id.pk_name)));
	}

	/** 79: a match not yet played has no details: the backend's msg, then the retry dialog. */
	@Test
	public void detailsOfAnUnfinishedMatchShowTheMsg() throws Exception {
		App.login();
		// find without an answer leaves a match that never finished.
		String logId = App.post("nce4pk/find", "auth=" + auth()).getJSONObject("msg").getString("log_id");
		android.content.Intent i = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), WordPKDetailsActivity.class);
		i.putExtra("log_id", logId);
		App.start(WordPKDetailsActivity.class, i);
		App.waitFor(() -> "这场PK还没有结束".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
	}

	/** 80: today's ranking lists the winners; a row's 挑战 starts a match against that player, not against oneself. */
	@Test
	public void rankingChallenge() throws Exception {
		// The other user wins 30 and the logged-in user 29, so the other ranks higher and both
		// appear in today's list.
		String other = App.register("secret1");
		String otherAuth = auth(other);
		for (int i = 0; i < 30; i++)
			match(otherAuth, true);
		App.login();
		for (int i = 0; i < 29; i++)
			match(auth(), true);
		WordPKIndex idx = pkHome();
		idx.findViewById(R.id.ranking_list).performClick();
		PkRankViewPage rank = App.follow(idx);
		// The list lives in a page that may not exist yet, hence the null check before reading its
		// count.
		App.waitFor(() -> rank.findViewById(R.id.list) != null
				&& ((HeaderViewListAdapter) ((ListView) rank.findViewById(R.id.list)).getAdapter()).getWrappedAdapter().getCount() >= 2);
		App.idle();
		ListView lv = rank.findViewById(R.id.list);
		// Logs the other user in again only to read the name shown on its row.
		String otherName = App.post("nce4user/login", "uname=" + other + "&passwd=secret1").getJSONObject("msg").getString("username");
		View top = row(lv, R.id.name, otherName);
		assertEquals("30", ((TextView) top.findViewById(R.id.win)).getText().toString());
		View mine = row(lv, R.id.name, LoginManager.userInfo.get("username"));
		assertEquals("#" + LoginManager.userInfo.get("snumber"), ((TextView) mine.findViewById(R.id.student_id)).getText().toString());

		// Challenging one's own row is refused with a toast and starts nothing.
		mine.findViewById(R.id.more).performClick();
		PopupWindow pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.ll_pop_report).performClick();
		assertEquals("不允许挑战自己", ShadowToast.getTextOfLatestToast());

		top.findViewById(R.id.more).performClick();
		pop.getContentView().findViewById(R.id.ll_pop_report).performClick();
		StartPK start = App.follow(rank);
		assertEquals("数据加载中...", text(start, R.id.loading));
		App.waitFor(() -> otherName.equals(text(start, R.id.pk_name)));
	}

	/** 82: the rules page from the PK home's corner icon. */
	@Test
	public void rules() throws Exception {
		App.loggedOut();
		WordPKIndex idx = pkHome();
		idx.findViewById(R.id.share_iv).performClick();
		PKHelp help = App.follow(idx);
		// Only the start of the rules text is checked.
		assertTrue(text(help, R.id.imgTv).startsWith("每次PK获胜可获得"));
	}
}
