/*
 * Robolectric tests drive the recitation list, the lyric text screen and the word notes screen
 * against the test backend behind App. openList reaches the list the way a user does, through
 * Main's home tab, while twinkle and words start the text and word screens directly with the
 * extras the list would pass. rows, row and text read counts and rows off the screen, and
 * App.waitFor or the main looper supply the fake time the loads and playback need. The lyric and
 * loop timings asserted below depend on the one second track length set before each test.
 */
package jobs.fun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import activity.funenglish.ClazzTextActivity2;
import activity.funenglish.FunEnglishList;
import activity.funenglish.FunEnglishWord;
import activity.funenglish.adapter.FunEnglishWordAdapter;
import activity.funenglish.view.LrcListView;
import activity.read1.viewone.MediaPlayerView2;
import cn.evvivel.Main;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;
import cn.evvivel.nce.testhost.Media;
import core.module.StringManager;

/** Jobs 74-76: the recitation list, the text with its lyrics, the word notes. */
@RunWith(AppTestRunner.class)
public class FunEnglishTest {

	/**
	 * Runs before each test, so 700 ms into playback falls inside the track and 1300 ms runs past
	 * its end.
	 */
	@Before
	public void media() {
		// every fetched mp3 plays for one second
		Media.lasting(1000);
	}

	/** The home tab's first shortcut opens the list; returns it with its controller (to close it). */
	static ActivityController<FunEnglishList> openList() {
		Main main = App.startMain();
		Main.tabHost.setCurrentTab(0);
		App.idle();
		Activity home = main.getLocalActivityManager().getCurrentActivity();
		((ViewGroup) home.findViewById(R.id.tab_all)).getChildAt(0).performClick();
		// Robolectric only records the started intent, so it is taken off the queue here and
		// launched by hand on the next line.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(FunEnglishList.class.getName(), next.getComponent().getClassName());
		// The controller is returned so a test can pause, stop and destroy the list, which is what
		// makes a second openList read the kept book afresh.
		ActivityController<FunEnglishList> c = Robolectric.buildActivity(FunEnglishList.class, next).setup().visible();
		App.idle();
		return c;
	}

	/**
	 * The list wraps its adapter in a HeaderViewListAdapter, so the wrapped count leaves out
	 * header and footer views such as the load-more row and counts data rows only.
	 */
	static int rows(ListView lv) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/**
	 * Only children already laid out are searched, so callers idle the looper first; the first
	 * match wins and a missing row throws, which fails the test.
	 */
	static View row(ViewGroup lv, int id, String text) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = lv.getChildAt(i).findViewById(id);
			if (t != null && t.getText().toString().equals(text))
				return lv.getChildAt(i);
		}
		throw new AssertionError("no row " + text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 74: book 1 by default, a second page on 加载更多, book 2 chosen and kept for a logged-in user. */
	@Test
	public void recitationListPagesAndKeepsTheBook() {
		App.login();
		ActivityController<FunEnglishList> c = openList();
		FunEnglishList list = c.get();
		ListView lv = list.findViewById(R.id.list_unit);
		// Book 1's first page holds 10 rows; one tap on load-more adds an 11th and the label then
		// switches to the end-of-list text.
		App.waitFor(() -> rows(lv) == 10);
		assertEquals("新概念一册", text(list, R.id.title_tv));
		TextView more = lv.findViewById(R.id.load);
		assertEquals("加载更多", more.getText().toString());
		more.performClick();
		App.waitFor(() -> rows(lv) == 11);
		assertEquals("没有更多内容", more.getText().toString());

		// Opening the book chooser and picking book 2 reloads the list with its single row.
		list.findViewById(R.id.act_cur_ll).performClick();
		list.findViewById(R.id.rl_nce2).performClick();
		App.waitFor(() -> rows(lv) == 1);
		assertEquals("新概念二册", text(list, R.id.title_tv));
		// The list is destroyed before reopening so the title and rows come from the stored
		// choice, not from the live screen.
		c.pause().stop().destroy();

		FunEnglishList again = openList().get();
		ListView lv2 = again.findViewById(R.id.list_unit);
		App.waitFor(() -> rows(lv2) == 1);
		assertEquals("新概念二册", text(again, R.id.title_tv));
		App.idle();
		// row throws when the book 2 entry is missing, so this call is itself the check.
		row(lv2, R.id.funenglish_list_item_title, "Jack and Jill");
	}

	/** 74: without a login the choice of book is not kept. */
	@Test
	public void bookChoiceIsNotKeptLoggedOut() {
		App.loggedOut();
		ActivityController<FunEnglishList> c = openList();
		c.get().findViewById(R.id.act_cur_ll).performClick();
		c.get().findViewById(R.id.rl_nce2).performClick();
		ListView lv = c.get().findViewById(R.id.list_unit);
		App.waitFor(() -> rows(lv) == 1);
		c.pause().stop().destroy();
		FunEnglishList again = openList().get();
		ListView lv2 = again.findViewById(R.id.list_unit);
		// Logged out, the reopened list falls back to book 1's 10 rows.
		App.waitFor(() -> rows(lv2) == 10);
		assertEquals("新概念一册", text(again, R.id.title_tv));
	}

	/** 75: an item opens its text; the lyric lines follow playback and a tap on a line seeks there. */
	@Test
	public void lyricsFollowPlaybackAndSeek() {
		App.loggedOut();
		FunEnglishList list = openList().get();
		ListView lv = list.findViewById(R.id.list_unit);
		App.waitFor(() -> rows(lv) > 0);
		App.idle();
		row(lv, R.id.funenglish_list_item_title, "Twinkle, Twinkle, Little Star").performClick();
		// The tapped row starts the text screen, which App.follow brings up from the list's
		// started intent.
		ClazzTextActivity2 text = App.follow(list);
		assertEquals("Twinkle, Twinkle, Little Star", text(text, R.id.tv_title));
		LrcListView lrc = text.findViewById(R.id.lv_lrc);
		MediaPlayerView2 media = text.findViewById(R.id.media);
		// Both lyric lines have to be laid out before row can find the first one.
		App.waitFor(() -> lrc.getAdapter() != null && lrc.getChildCount() == 2);
		View first = row(lrc, R.id.tv_one, "Twinkle, twinkle, little star");
		assertEquals("一闪一闪小星星", ((TextView) first.findViewById(R.id.tv_two)).getText().toString());

		media.findViewById(R.id.re1).performClick();
		assertTrue(media.player.isPlaying());
		// After 700 ms of fake time into the one second track, the highlight has moved to line
		// index 1, whose text colour is checked next.
		ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
		assertEquals(1, lrc.index);
		assertEquals(0xff32d2b6, ((TextView) row(lrc, R.id.tv_one, "How I wonder what you are").findViewById(R.id.tv_one)).getCurrentTextColor());

		lrc.performItemClick(first, 0, 0);
		App.idle();
		assertEquals(0, lrc.index);
		assertTrue(media.player.getCurrentPosition() < 500);
	}

	/**
	 * Starts the text screen for recite id 1 directly, skipping the list.
	 */
	static ClazzTextActivity2 twinkle() {
		// as FunEnglishListAdapter opens an item
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ClazzTextActivity2.class);
		i.putExtra("recite_id", "1");
		i.putExtra("title", "Twinkle, Twinkle, Little Star");
		return App.start(ClazzTextActivity2.class, i);
	}

	/**
	 * Builds the local file a fetched recording is played from: external storage, /wytd/MR_MP3/,
	 * then the MD5 of the media URL plus .mp3; comparing data sources with it shows the player
	 * uses the downloaded copy.
	 */
	static DataSource cached(String media) {
		return DataSource.toDataSource(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/"
				+ StringManager.toMD5("http://media.example/media/" + media, false) + ".mp3");
	}

	/** 75: the second recording comes from the server on 美式发音 and the first is reused on the way back; loop replays. */
	@Test
	public void recordingSwitchAndLoop() {
		App.loggedOut();
		ClazzTextActivity2 text = twinkle();
		LrcListView lrc = text.findViewById(R.id.lv_lrc);
		MediaPlayerView2 media = text.findViewById(R.id.media);
		App.waitFor(() -> lrc.getChildCount() == 2);
		assertEquals(cached("tone.mp3"), shadowOf(media.player).getDataSource());

		// The first toggle fetches the second recording; the wait covers the player being rebuilt
		// with it and the view ll being hidden.
		text.findViewById(R.id.ea_change).performClick();
		assertEquals("切换至美式发音", ShadowToast.getTextOfLatestToast());
		App.waitFor(() -> media.player != null && cached("tone2.mp3").equals(shadowOf(media.player).getDataSource())
				&& text.findViewById(R.id.ll).getVisibility() == View.GONE);
		// Switching back is asserted at once, with no wait, because the first recording is already
		// on disk.
		text.findViewById(R.id.ea_change).performClick();
		assertEquals("切换至英式发音", ShadowToast.getTextOfLatestToast());
		assertEquals(cached("tone.mp3"), shadowOf(media.player).getDataSource());

		media.findViewById(R.id.single_or_loop).performClick();
		assertEquals("循环播放", ShadowToast.getTextOfLatestToast());
		media.findViewById(R.id.re1).performClick();
		// 1300 ms outruns the 1000 ms track, so still playing means loop mode restarted it.
		ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
		assertTrue(media.player.isPlaying());
		media.findViewById(R.id.single_or_loop).performClick();
		assertEquals("单曲播放", ShadowToast.getTextOfLatestToast());
		// In single mode the next 1000 ms ends the track, after which the player sits at position
		// 0 and the lyric index goes back to 0.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertFalse(media.player.isPlaying());
		assertEquals(0, media.player.getCurrentPosition());
		assertEquals(0, lrc.index);
	}

	/** 76: 本课单词 lists the text's words; a tap plays the word's pronunciation. */
	@Test
	public void wordNotesPlayPronunciation() {
		App.loggedOut();
		ClazzTextActivity2 text = twinkle();
		text.findViewById(R.id.go_word).performClick();
		FunEnglishWord words = App.follow(text);
		ListView lv = words.findViewById(R.id.word_list);
		App.waitFor(() -> rows(lv) == 2);
		App.idle();
		View twinkle = row(lv, R.id.word_tv, "twinkle");
		assertEquals("[ˈtwɪŋkl]", ((TextView) twinkle.findViewById(R.id.soundmark_tv)).getText().toString());
		assertEquals("闪烁", ((TextView) twinkle.findViewById(R.id.part_of_speech_tv)).getText().toString());
		// The adapter is unwrapped to reach its own player, which only exists once a word has been
		// tapped.
		FunEnglishWordAdapter adapter = (FunEnglishWordAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		twinkle.findViewById(R.id.sound_click_relativelayout).performClick();
		App.waitFor(() -> adapter.player != null && adapter.player.isPlaying());
		assertEquals(cached("tone.mp3"), shadowOf(adapter.player).getDataSource());
	}

	static FunEnglishWord words(String reciteId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FunEnglishWord.class);
		i.putExtra("recite_id", reciteId);
		return App.start(FunEnglishWord.class, i);
	}

	/** 76: a text without words says so; one the server does not know shows the server's msg. */
	@Test
	public void wordNotesEmptyOrUnknown() {
		App.loggedOut();
		// Recite id 2 has no words, so the empty-state view shows instead of rows.
		FunEnglishWord none = words("2");
		App.waitFor(() -> none.findViewById(R.id.nodata_tv).getVisibility() == View.VISIBLE);
		// An unknown id such as 999 makes the screen toast the server's msg.
		words("999");
		App.waitFor(() -> "课文不存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
