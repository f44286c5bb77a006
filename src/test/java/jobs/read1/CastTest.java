/*
 * Tests the cast lists, watching a cast and replying to it, and the word lists of a cast and of a
 * talk. Helpers from Read1, such as seen, row, shows, tab and rows, read the screen and the
 * server; openCasts and openCast1 build on them to reach a loaded page. Server lookups like cast1
 * find ids by title, so the tests do not depend on fixed ids for casts. setUp runs devices before
 * each test.
 */
package jobs.read1;

import static jobs.read1.Read1.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import activity.read1.MorningReadForVideoPlay;
import activity.read1.MyReplyAll;
import activity.read1.ReadDetailTwo;
import activity.read1.StudentReplyListActivity;
import activity.read1.TVDaren;
import activity.read1.WordMediaPlayer;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;

/** Jobs 69 (TV and book casts), 70 (watch a cast and reply) and 71 (the word list of a talk or cast). */
@RunWith(AppTestRunner.class)
public class CastTest {
	@Before
	public void setUp() {
		devices();
	}

	/** The home tab's "more" of a cast list (影视达人 or 跟J读书). */
	static TVDaren openCasts(int more) {
		// Waits for the "more" link's click listener, which is set only after the home data
		// arrives; an earlier tap would do nothing.
		Activity home = tab(App.startMain(), 0);
		App.waitFor(() -> home.findViewById(more).hasOnClickListeners());
		home.findViewById(more).performClick();
		TVDaren casts = App.follow(home);
		// More than one child means the list has rows beyond its first child.
		App.waitFor(() -> ((ListView) casts.findViewById(R.id.list_read)).getChildCount() > 1);
		return casts;
	}

	/** The id the server gives the first 影视达人 cast, "Life was like a box of chocolates". */
	static String cast1() throws Exception {
		// Scans the first page of category 1 for the title. With no match the index runs past the
		// end, and getJSONObject throws JSONException.
		org.json.JSONArray l = App.post("nce4cast/list", "cate_id=1&page=1").getJSONObject("msg").getJSONArray("list");
		for (int i = 0;; i++)
			if (l.getJSONObject(i).getString("title").startsWith("Life was like"))
				return l.getJSONObject(i).getString("cast_id");
	}

	static MorningReadForVideoPlay openCast1() {
		TVDaren casts = openCasts(R.id.yingshidaren_more);
		row((ViewGroup) casts.findViewById(R.id.list_read), "Life was like a box of chocolates").performClick();
		MorningReadForVideoPlay v = App.follow(casts);
		// Ready once the reply control is shown and the subtitle translation has appeared.
		App.waitFor(() -> shows(v.findViewById(R.id.reply)) && seen(v).contains("人生就像一盒巧克力。"));
		return v;
	}

	@Test
	public void castListsShowTheirHeaderAndCastsAndOpenMine() throws Exception {
		App.login();
		TVDaren tv = openCasts(R.id.yingshidaren_more);
		String seen = seen(tv);
		assertTrue(seen, seen.contains("跟着电影片段练口语") && seen.contains("Life was like a box of chocolates"));
		// Category lists are separate: a book title must not show in the TV list.
		assertFalse(seen.contains("The Little Prince"));
		row((ViewGroup) tv.findViewById(R.id.list_read), "Life was like a box of chocolates").performClick();
		assertEquals(cast1(), shadowOf(tv).getNextStartedActivity().getStringExtra("cast_id"));
		tv.findViewById(R.id.share_iv).performClick();
		Intent mine = shadowOf(tv).getNextStartedActivity();
		assertEquals(MyReplyAll.class.getName(), mine.getComponent().getClassName());
		// The "mine" link carries a page extra: "0" from the TV list and "1" from the book list.
		assertEquals("0", mine.getStringExtra("page"));

		TVDaren books = openCasts(R.id.genjdushu_more);
		assertTrue(seen(books).contains("The Little Prince, Chapter 1"));
		books.findViewById(R.id.share_iv).performClick();
		assertEquals("1", shadowOf(books).getNextStartedActivity().getStringExtra("page"));
	}

	@Test
	public void watchACastPraiseAReplyAndReplyByVoiceAndText() throws Exception {
		App.login();
		// A second user posts a reply as well, so the current user has someone else's reply to
		// praise and to filter out later.
		String mobile = App.register("secret1");
		String auth = App.post("nce4user/login", "uname=" + mobile + "&passwd=secret1").getJSONObject("msg").getString("auth_code");
		App.post("nce4cast/commit", "auth=" + auth + "&cast_id=" + cast1() + "&text=Run, Forrest, run!");
		MorningReadForVideoPlay v = openCast1();
		String seen = seen(v);
		assertTrue(seen, seen.contains("Life was like a box of chocolates.") && seen.contains("人生就像一盒巧克力。"));
		assertTrue(shows(v.findViewById(R.id.video)));

		View his = row((ViewGroup) v.findViewById(R.id.activity_read_detail_lv), "Run, Forrest, run!");
		his.findViewById(R.id.readdetail_Praise_item_iv).performClick();
		App.waitFor(() -> "1".equals(((TextView) his.findViewById(R.id.readdetail_praise_item_tv)).getText().toString()));
		// The server's praise count on the newest comment matches the row's label.
		assertEquals(1, rows("nce4cast/comments", "cast_id=" + cast1()).getJSONObject(0).getInt("pcount"));

		v.findViewById(R.id.show_mic_reply).performClick();
		v.findViewById(R.id.bt_record).performClick();
		// Real time and looper time both pass, so the recording has length before it is stopped.
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		v.findViewById(R.id.bt_record).performClick();
		App.waitFor(() -> shows(v.findViewById(R.id.bt_play)));
		v.findViewById(R.id.btn_reply).performClick();
		App.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject voice = rows("nce4cast/comments", "cast_id=" + cast1() + "&my=1").getJSONObject(0);
		assertEquals(50, voice.getInt("score"));
		assertTrue(fetch(voice.getString("mp3")).length > 1000);

		// Clearing the toasts makes the next wait need a new upload toast, not the one from the
		// voice reply.
		ShadowToast.reset();
		v.findViewById(R.id.is_show_editText).performClick();
		((EditText) v.findViewById(R.id.et_reply)).setText("Stupid is as stupid does.");
		v.findViewById(R.id.btn_reply).performClick();
		App.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

		// all replies, then only mine
		v.findViewById(R.id.btn_reply_all).performClick();
		App.idle();
		StudentReplyListActivity all = App.follow(v);
		ListView list = all.findViewById(R.id.activity_read_detail_lv);
		App.waitFor(() -> seen(list).contains("Stupid is as stupid does."));
		// The full reply list holds both users' replies until the mine filter drops the other
		// user's.
		assertTrue(rows(list).contains("Run, Forrest, run!"));
		all.findViewById(R.id.act_cur_ll).performClick();
		all.findViewById(R.id.mine).performClick();
		App.waitFor(() -> !rows(list).contains("Run, Forrest, run!"));
		assertTrue(rows(list).contains("Stupid is as stupid does."));
	}

	@Test
	public void wordListsOfACastAndOfATalkPlayTheirWords() {
		App.login();
		MorningReadForVideoPlay v = openCast1();
		v.findViewById(R.id.lrclistformorningread).findViewById(R.id.word).performClick();
		WordMediaPlayer words = App.follow(v);
		ListView list = words.findViewById(R.id.wordlist);
		App.waitFor(() -> seen(list).contains("chocolate"));
		assertTrue(seen(list).contains("一盒巧克力"));
		View word = list.getChildAt(0);
		word.performClick();
		// The running animation on the word's play icon is taken as proof that playback started.
		App.waitFor(() -> ((AnimationDrawable) word.findViewById(R.id.play_iv).getBackground()).isRunning());

		// The talk word list is reached through the home tab, then the today link of the newer
		// morning-read index.
		Activity home = tab(App.startMain(), 0);
		home.findViewById(R.id.everyday_morningread).performClick();
		Activity index = App.follow(home);
		App.waitFor(() -> shows(index.findViewById(R.id.rl)));
		index.findViewById(R.id.read_index_today_tv).performClick();
		ReadDetailTwo d = App.follow(index);
		App.waitFor(() -> shows(d.findViewById(R.id.media)));
		d.findViewById(R.id.word).performClick();
		WordMediaPlayer talkWords = App.follow(d);
		App.waitFor(() -> seen(talkWords).contains("park"));
		assertTrue(seen(talkWords).contains("我们在公园散步。"));
	}
}
