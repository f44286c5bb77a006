/*
 * Tests the course video player, a live replay's comments, oral practice and dialogue role-play,
 * starting each screen with the intent its caller would send. Before each test, the microphone and
 * media lengths are set up and a list of every MediaPlayer created is kept. Recording is driven by
 * touch events around a short real sleep, while playback advances on the main looper clock.
 * Results are checked on screen, in files written to storage, and on the server through App.post
 * or a reflective read of the server's upload list. Static state in languageText and Dialogue is
 * cleared before each test, and their score lists are read afterwards.
 */
package jobs.clazz;

import static jobs.clazz.ClazzJobsTest.CLIP;
import static jobs.clazz.ClazzJobsTest.pass;
import static jobs.clazz.ClazzJobsTest.text;
import static jobs.clazz.ClazzJobsTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import activity.my.UserLogin;
import activity.videoplayer.Dialogue;
import activity.videoplayer.DialogueMySound;
import activity.videoplayer.LanguageMySound;
import activity.videoplayer.VideoPlayerActivity;
import activity.videoplayer.languageText;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;
import cn.evvivel.nce.testhost.Media;
import fm.jiecao.jcvideoplayer_lib.JCMediaManager;

/** The video player (course videos, live replays, comments), oral practice and dialogue role-play. */
@RunWith(AppTestRunner.class)
public class PlayerJobsTest {

	/**
	 * Holds every MediaPlayer created during the test, so playing() can find a player the app made
	 * outside JCMediaManager.
	 */
	final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void devices() {
		Media.lasting(1000);
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
		// each screen opens as the first time in a fresh run: no folder chosen yet, no files cached
		languageText.fBaseDir = null;
		Dialogue.fBaseDir = null;
		Media.mic(); // a 440 Hz tone at the microphone
	}

	/**
	 * The extras are strings: IS_LIVE is "0" for a course video and "1" for a live replay, as the
	 * tests pass them.
	 */
	static Intent player(String id, String title, String isLive) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
		i.putExtra("VIDEO_ID", id);
		i.putExtra("VIDEO_TITLE", title);
		i.putExtra("IS_LIVE", isLive);
		return i;
	}

	/** Taps play on the screen's player; it plays this URL. */
	static void plays(Activity a, String url) {
		// Media.player gives the JC player inside videoplayer_video. The test waits until
		// JCMediaManager's player is playing and then checks its source.
		Media.player(a.findViewById(R.id.videoplayer_video)).startButton.performClick();
		App.waitFor(() -> JCMediaManager.instance().mediaPlayer != null && JCMediaManager.instance().mediaPlayer.isPlaying());
		assertEquals(DataSource.toDataSource(url), shadowOf(JCMediaManager.instance().mediaPlayer).getDataSource());
	}

	static void comment(Activity a, String s) {
		((EditText) a.findViewById(R.id.videoplayer_comment_et)).setText(s);
		// Sets the text and taps send without waiting; callers wait for the toast or the list
		// themselves.
		a.findViewById(R.id.videoplayer_comment_send).performClick();
	}

	static String lastComment(ListView lv) {
		// Position 0 is expected to hold the newest comment.
		return text(lv.getAdapter().getView(0, null, lv).findViewById(R.id.content));
	}

	// ---------- 46 the video player ----------

	@Test
	public void courseVideoListsItsPartsPlaysAndTakesComments() {
		App.login();
		Intent i = player("101", "Lesson 1 Excuse me!", "0"); // as the course's unit grid opens it
		i.putExtra("VIDEO_NAME", "新概念英语第一册（免费）");
		VideoPlayerActivity v = App.start(VideoPlayerActivity.class, i);
		ListView parts = v.findViewById(R.id.videoplayer_lv);
		App.waitFor(() -> parts.getAdapter().getCount() == 3);
		String[] names = new String[3];
		for (int k = 0; k < 3; k++)
			names[k] = text(parts.getAdapter().getView(k, null, parts).findViewById(R.id.adapter_video_title));
		assertArrayEquals(new String[] { "教学视频", "口语实战", "场景对话" }, names);
		plays(v, CLIP);

		ListView lv = v.findViewById(R.id.videoplayer_comment_lv);
		// An empty comment is refused at once, while the 101-character one must wait for its
		// toast; the limit is 1 to 100 characters.
		comment(v, "");
		assertEquals("请输入评论内容", toast());
		comment(v, "x".repeat(101));
		App.waitFor(() -> "评论内容需在1到100字之间".equals(toast()));
		// On success the input is cleared and the server lists the comment first.
		comment(v, "Clear and slow, thank you");
		App.waitFor(() -> lv.getAdapter().getCount() > 0 && "Clear and slow, thank you".equals(lastComment(lv)));
		assertEquals("评论成功", toast());
		assertEquals("", text(v, R.id.videoplayer_comment_et));
		JSONArray held = App.post("nce4course/getcomment", "id=101").optJSONArray("msg");
		assertEquals("Clear and slow, thank you", held.optJSONObject(0).optString("content"));
		// The characters &, + and = must survive the form post unchanged, so the text stored on
		// the server matches exactly.
		comment(v, "Q&A: 1+1=2");
		App.waitFor(() -> "Q&A: 1+1=2".equals(lastComment(lv)));
		assertEquals("Q&A: 1+1=2", App.post("nce4course/getcomment", "id=101").optJSONArray("msg").optJSONObject(0).optString("content"));

		// Parts open by position: 1 leads to oral practice with RID 1 and the video id, and 2
		// leads to the dialogue with dialogue_id 1.
		parts.performItemClick(null, 1, 0);
		Intent oral = shadowOf(v).getNextStartedActivity();
		assertEquals(languageText.class.getName(), oral.getComponent().getClassName());
		assertEquals("1", oral.getStringExtra("RID"));
		assertEquals("101", oral.getStringExtra("VIDEO_ID"));
		parts.performItemClick(null, 2, 0);
		Intent dialogue = shadowOf(v).getNextStartedActivity();
		assertEquals(Dialogue.class.getName(), dialogue.getComponent().getClassName());
		assertEquals("1", dialogue.getStringExtra("dialogue_id"));
	}

	@Test
	public void liveReplayPlaysAndItsCommentsNeedALogin() {
		// While logged out, sending a comment opens the login screen instead. After App.login the
		// same text posts and is listed for live id 4.
		App.loggedOut();
		Intent i = player("4", "口语直播回放：日常寒暄", "1"); // as the live course's detail opens a replay
		i.putExtra("URL_LIVE", CLIP);
		VideoPlayerActivity v = App.start(VideoPlayerActivity.class, i);
		plays(v, CLIP);
		comment(v, "Great replay");
		assertEquals(UserLogin.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());

		App.login();
		comment(v, "Great replay");
		ListView lv = v.findViewById(R.id.videoplayer_comment_lv);
		App.waitFor(() -> lv.getAdapter().getCount() > 0 && "Great replay".equals(lastComment(lv)));
		assertEquals("Great replay", App.post("nce4live/getcomment", "id=4").optJSONArray("msg").optJSONObject(0).optString("content"));
	}

	// ---------- 47 oral practice ----------

	static void touch(View v, int action) {
		// Down time and event time are equal and the point is (0,0); only the action differs
		// between calls.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 0, 0, 0));
	}

	/** Holds the button (the microphone records) for a moment, then lets go. */
	static void hold(View v) {
		// The sleep is real time, not looper time, so the recording gets 300 ms of wall clock
		// between press and release.
		touch(v, MotionEvent.ACTION_DOWN);
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		touch(v, MotionEvent.ACTION_UP);
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> uploads() {
		// Reads the static orals list of stubs.server.Courses. Callers note its size before an
		// upload and read the entry at that index afterwards.
		try {
			Field f = Class.forName("stubs.server.Courses").getDeclaredField("orals");
			f.setAccessible(true);
			return (List<Map<String, Object>>) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * NATIVE graphics makes the background drawable paint real pixels, so the contrast check reads
	 * actual colors.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // draws the background as a device does
	public void oralPracticeScoresEachSentenceThenPlaysAndUploadsTheJoinedMp3() throws Exception {
		App.login();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), languageText.class); // as the player's 口语实战 opens it
		i.putExtra("RID", "1");
		i.putExtra("VIDEO_ID", "101");
		languageText lt = App.start(languageText.class, i);
		ListView lv = lt.findViewById(R.id.activity_videoplayer_language_text_lv);
		App.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		assertEquals("Yes?", text(lv.getAdapter().getView(1, null, lv).findViewById(R.id.activity_videoplayer_language_item_tv)));
		assertEquals("什么事？", text(lv.getAdapter().getView(1, null, lv).findViewById(R.id.activity_videoplayer_language_item_tv_cn)));
		// The row is measured at the list's width with free height and laid out at the origin, so
		// its children get real positions and the background can be drawn at the row's size.
		View current = lv.getAdapter().getView(0, null, lv); // the sentence to read stands out, readable on its background from its first letters
		current.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		current.layout(0, 0, current.getMeasuredWidth(), current.getMeasuredHeight());
		Bitmap under = Bitmap.createBitmap(current.getWidth(), current.getHeight(), Bitmap.Config.ARGB_8888);
		current.getBackground().setBounds(0, 0, under.getWidth(), under.getHeight());
		current.getBackground().draw(new Canvas(under));
		for (int id : new int[] { R.id.activity_videoplayer_language_item_tv, R.id.activity_videoplayer_language_item_tv_cn }) {
			TextView line = current.findViewById(id);
			int left = line.getLeft() + line.getTotalPaddingLeft(), top = line.getTop() + line.getTotalPaddingTop();
			// Only the width of the first three characters and one line of height are scanned,
			// starting from the text's top-left inside its padding.
			for (int x = left; x < left + line.getPaint().measureText(line.getText(), 0, 3); x++)
				for (int y = top; y < top + line.getLineHeight(); y++) {
					double fore = Color.luminance(line.getCurrentTextColor()), back = Color.luminance(under.getPixel(x, y));
					assertEquals(0xff, Color.alpha(under.getPixel(x, y)));
					// Uses the contrast ratio of relative luminances: white text on black gives
					// (1+0.05)/(0+0.05) = 21, well over the 4.5 needed. Every pixel must also be
					// opaque, so the drawn color is the one shown.
					assertTrue((Math.max(fore, back) + 0.05) / (Math.min(fore, back) + 0.05) >= 4.5); // the WCAG contrast for text
				}
		}

		for (int s = 0; s < 3; s++) {
			// done is a final copy for the lambda, because after sentence s there must be s+1
			// scores.
			final int done = s + 1;
			View row = lv.getAdapter().getView(s, null, lv);
			View speak = row.findViewById(R.id.activity_videoplayer_language_item_iv_speak);
			assertEquals(View.VISIBLE, speak.getVisibility()); // only the current sentence can be read
			hold(speak);
			App.waitFor(() -> languageText.listScore.size() == done);
			pass(1000); // the next sentence is played to the reader
		}
		App.waitFor(() -> "保存音频文件成功".equals(toast()));
		assertEquals(List.of(2, 2, 2), languageText.listScore); // the stand-in's middle score: two of four
		TextView first = lv.getAdapter().getView(0, null, lv).findViewById(R.id.activity_videoplayer_language_item_tv);
		// After the three sentences, the first line takes the activity_languagetext_b color and
		// the my-sound entry appears.
		assertEquals(lt.getResources().getColor(R.color.activity_languagetext_b), first.getCurrentTextColor());
		assertEquals(View.VISIBLE, lt.findViewById(R.id.activity_videoplayer_language_text_ll_my_sound).getVisibility());
		File mp3 = languageText.mp3File;
		assertEquals("record_1.mp3", mp3.getName());
		byte[] bytes = Files.readAllBytes(mp3.toPath());
		// A 0xff byte followed by a byte with its top three bits set is the 11-bit MPEG audio
		// frame sync; the size over 1000 bytes rules out a near-empty file.
		assertTrue(bytes.length > 1000 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xe0) == 0xe0); // MP3 frames

		lt.findViewById(R.id.activity_videoplayer_language_text_ll_my_sound).performClick();
		LanguageMySound mine = App.follow(lt);
		ListView rows = mine.findViewById(R.id.activity_videoplayer_language_mysound_lv);
		String[] read = new String[rows.getAdapter().getCount()];
		for (int k = 0; k < read.length; k++)
			read[k] = text(rows.getAdapter().getView(k, null, rows).findViewById(R.id.activity_videoplayer_mysound_item_tv));
		// The my-sound screen lists the three sentences in reading order, and its play button
		// plays the joined file.
		assertArrayEquals(new String[] { "Excuse me!", "Yes?", "Is this your handbag?" }, read);
		mine.findViewById(R.id.bt_play).performClick();
		assertTrue(playing(mp3));

		// The upload adds one entry whose recite_id is the RID and whose section_id is the
		// VIDEO_ID. The file at its mp3 URL must hold exactly the local bytes.
		int before = uploads().size();
		lt.findViewById(R.id.activity_videoplayer_language_text_ll_synchronization).performClick();
		App.waitFor(() -> "上传成功".equals(toast()));
		Map<String, Object> up = uploads().get(before);
		assertEquals("1", up.get("recite_id"));
		assertEquals("101", up.get("section_id"));
		try (InputStream in = new URL((String) up.get("mp3")).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}

	@Test
	public void oralPracticeAsksForALoginAndClosesWithoutOne() {
		App.loggedOut();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), languageText.class);
		i.putExtra("RID", "1");
		// setup runs the screen through create, start and resume, which sends a logged-out user to
		// the login screen.
		ActivityController<languageText> c = Robolectric.buildActivity(languageText.class, i).setup();
		assertEquals(UserLogin.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		c.pause().resume(); // back from the login screen, still logged out
		assertTrue(c.get().isFinishing());
	}

	/** Some player of the app plays this file. */
	boolean playing(File f) {
		// Matches by data source path and playing state across all players created in this test.
		for (MediaPlayer mp : players)
			if (DataSource.toDataSource(f.getAbsolutePath()).equals(shadowOf(mp).getDataSource()) && mp.isPlaying())
				return true;
		return false;
	}

	// ---------- 48 dialogue role-play ----------

	@Test
	public void dialogueRolePlayScoresTheLearnersLineAndPlaysItBack() {
		App.login();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Dialogue.class); // as the player's 场景对话 opens it
		i.putExtra("dialogue_id", "1");
		Dialogue d = App.start(Dialogue.class, i);
		ListView lv = d.findViewById(R.id.activity_videoplayer_dialogue_lv);
		App.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		View speak = d.findViewById(R.id.activity_videoplayer_dialogue_ll_speak);

		// Begin plays the first line and relabels itself 重做. While a line plays, pressing speak
		// only shows a wait toast.
		d.findViewById(R.id.activity_videoplayer_dialogue_ll_begin).performClick(); // the first line is played
		assertEquals("重做", text(d, R.id.activity_videoplayer_dialogue_tv_begin));
		touch(speak, MotionEvent.ACTION_DOWN);
		assertEquals("播音中，请稍后", toast());
		touch(speak, MotionEvent.ACTION_UP);
		pass(600); // it stops where the learner's line begins
		// One recorded line gives one score. After the last line plays, the recording is saved and
		// the label switches to 我的发音.
		hold(speak);
		App.waitFor(() -> Dialogue.listScore.size() == 1);
		pass(1000); // the last line is played, then the learner's recording is saved
		App.waitFor(() -> "保存音频文件成功".equals(toast()));
		assertEquals(List.of(2), Dialogue.listScore);
		assertEquals("我的发音", text(d, R.id.change_or_myfayin_tv));

		d.findViewById(R.id.activity_videoplayer_dialogue_ll_change).performClick();
		DialogueMySound mine = App.follow(d);
		// The screen receives the recording as a File extra named record_1.mp3, and its begin
		// button switches to 暂停 while the file plays.
		File mp3 = (File) mine.getIntent().getSerializableExtra("File");
		assertEquals("record_1.mp3", mp3.getName());
		assertTrue(mp3.length() > 1000);
		mine.findViewById(R.id.activity_videoplayer_dialogue_mysound_iv_begin).performClick();
		assertEquals("暂停", text(mine, R.id.activity_videoplayer_dialogue_mysound_tv_begin));
		assertTrue(playing(mp3));
	}
}
