/*
 * Walks the screens inside one bought class: the study plan, its study contents and the units they
 * open, plus class Q&A, discussions and a live lesson. The units covered are the class video and
 * its download, the unit preview, and word practice and the word test. Most tests build the plan
 * with plan(), open the contents with contents(), then start a unit with unit(section, index).
 * They act on views directly and use App.waitFor for anything loaded in the background. Results
 * are checked on screen and by posting to the server with the app's own auth code, often through
 * su() to read a unit's is_finish flag. The live-lesson test edits the server's live data through
 * reflection and restores it in a finally block.
 */
package jobs.clazz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import activity.curriculum.AnswerQuestions;
import activity.curriculum.AskAnswer;
import activity.curriculum.DiscussionsActivity;
import activity.curriculum.DiscussionsDetailsActivity;
import activity.curriculum.InitiateTopicActivity;
import activity.curriculum.LessonDetailPlan;
import activity.curriculum.PreviewUnitActivity;
import activity.curriculum.ProblemDetailsActivity;
import activity.curriculum.StudyContents;
import activity.curriculum.VideoPlayForClassLessonFullScreenActivity;
import activity.curriculum.WordPractice;
import activity.curriculum.WordTrainResult;
import activity.curriculum.WordsTrain;
import activity.livelesson.LiveLessonByClassLessonActivity;
import activity.my.MyCurricukum;
import activity.read1.viewone.MediaPlayerView;
import activity.videoplayer.download.service.DownLoadService;
import activity.videoplayer.entity.VideoInfo;
import cn.evvivel.Main;
import cn.evvivel.NCE;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;
import cn.evvivel.nce.testhost.Media;
import core.module.LoginManager;
import core.module.StringManager;
import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import live.LiveActivity;

/** Inside a class (clazz 1 of the data): video and download, unit preview, words, Q&A, discussions, live lesson. */
@RunWith(AppTestRunner.class)
public class ClazzJobsTest {
	/**
	 * The address the server gives for the class video and the live replay; PlayerJobsTest checks
	 * its players against it too.
	 */
	static final String CLIP = "http://media.example/media/clip.mp4";

	/**
	 * Runs before each test, so every test starts from the same Media.lasting value; the word test
	 * raises it itself before playing a word.
	 */
	@Before
	public void media() {
		Media.lasting(1000);
	}

	// ---------- helpers ----------

	static String auth() {
		// The auth code of whoever the app has logged in, so direct server posts see what the
		// app's user sees.
		return LoginManager.userInfo.get("auth_code");
	}

	/** The study plan as MyCurricukum opens it for a bought class (logged in, class owned), loaded. */
	static LessonDetailPlan plan() {
		// Logs in, makes the account own the class, and opens the plan with the extras a bought
		// class gets. A non-empty user name is taken as the sign that the plan has loaded.
		App.own(App.login(), "2", "1");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LessonDetailPlan.class);
		i.putExtra("title", "21天新概念打卡班");
		i.putExtra("clazz_id", "1");
		LessonDetailPlan plan = App.start(LessonDetailPlan.class, i);
		App.waitFor(() -> text(plan, R.id.user_name).length() > 0);
		return plan;
	}

	/** 学习目录 opened from the plan, its sections loaded. */
	static StudyContents contents(LessonDetailPlan plan) {
		// Waiting for two groups means both sections are in, so callers can open units of section
		// 0 and section 1.
		plan.findViewById(R.id.list_rl).performClick();
		StudyContents sc = App.follow(plan);
		ExpandableListView el = sc.findViewById(R.id.expandablelistview);
		App.waitFor(() -> el.getExpandableListAdapter().getGroupCount() == 2);
		return sc;
	}

	/** Taps unit c of section g in the study contents and starts what it opens. */
	static <T extends Activity> T unit(StudyContents sc, int g, int c) {
		ExpandableListView el = sc.findViewById(R.id.expandablelistview);
		// getChildView builds a fresh row with no view to reuse, and that row itself is clicked.
		// The unit therefore opens only through a listener set on the row view, and the screen it
		// opened is taken with App.follow.
		el.getExpandableListAdapter().getChildView(g, c, false, null, el).performClick();
		return App.follow(sc);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The view showing exactly this text, or null. */
	static View withText(View v, String s) {
		// Searches depth-first in child order and returns the first match. Callers click the
		// result directly, so a missing text ends in a NullPointerException.
		if (v instanceof TextView && s.equals(text(v)))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), s);
				if (f != null)
					return f;
			}
		return null;
	}

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** Row i (after the list's headers) as the list shows it. */
	static View row(ListView lv, int i) {
		// Adding the header count makes i count data rows only. A null convertView makes the
		// adapter build a new view on every call, so two calls for the same row give two different
		// views.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	/** Lets time pass on the main looper (players, delayed posts). */
	static void pass(long ms) {
		// Moves the main looper's clock forward by ms and runs whatever became due, so delayed
		// posts and player progress happen without real waiting.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static Map<String, String> su(String suId) {
		// Reads the class's sections as the server sends them to this user and searches every
		// section's units for su_id. An unknown id fails the test instead of returning null.
		JSONObject r = App.post("nce4clazz/sections", "auth=" + auth() + "&clazz_id=1");
		for (Map<String, String> sec : StringManager.getListMapByJson(r.optString("msg")))
			for (Map<String, String> u : StringManager.getListMapByJson(sec.get("units")))
				if (suId.equals(u.get("su_id")))
					return u;
		throw new AssertionError("no unit " + suId);
	}

	// ---------- 35 watch a class video and download it ----------

	@Test
	public void classVideoPlaysFromStudyContentsAndDownloads() {
		App.own(App.login(), "2", "1");
		Main main = App.startMain();
		// Tab 4 holds the screen with the 我的课程 entry; App.idle lets the tab switch finish before
		// its activity is read.
		Main.tabHost.setCurrentTab(4);
		App.idle();
		Activity my = main.getLocalActivityManager().getCurrentActivity();
		root(my).findViewWithTag("1").performClick(); // 我的课程
		MyCurricukum mine = App.follow(my);
		ListView courses = mine.findViewById(R.id.activity_mycourseList);
		App.waitFor(() -> courses.getAdapter().getCount() > 0);
		courses.performItemClick(null, 0, 0);
		LessonDetailPlan plan = App.follow(mine);
		App.waitFor(() -> text(plan, R.id.user_name).length() > 0);
		StudyContents sc = contents(plan);

		VideoPlayForClassLessonFullScreenActivity v = unit(sc, 0, 0);
		// The player is created asynchronously, so both its existence and its STARTED state are
		// waited on before its source is compared.
		App.waitFor(() -> JCMediaManager.instance().mediaPlayer != null
				&& shadowOf(JCMediaManager.instance().mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(DataSource.toDataSource(CLIP), shadowOf(JCMediaManager.instance().mediaPlayer).getDataSource());
		assertEquals("视频", text(v, R.id.titleName));

		withText(root(v), "下载").performClick();
		assertEquals("已加入下载列表", toast());
		// The download tap only asks for DownLoadService, so the test takes that recorded intent
		// and runs the service itself.
		Intent svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(DownLoadService.class, svc).create().startCommand(0, 1);
		// The download counts as done when exactly one VideoInfo row for video 101 in section 1
		// reaches status 20; the saved file must then be 144 bytes long.
		App.waitFor(() -> {
			List<VideoInfo> l = NCE.db.findAllByWhere(VideoInfo.class, "vid=\"101\" and sid=\"1\"");
			return l.size() == 1 && l.get(0).status == 20;
		});
		File file = new File(NCE.db.findAllByWhere(VideoInfo.class, "vid=\"101\"").get(0).file);
		assertEquals(144, file.length());

		// Before playback ends, unit 11 is not finished. Passing 1200 ms of player time reaches
		// the end, after which the server marks the unit finished.
		assertEquals("0", su("11").get("is_finish"));
		pass(1200); // played to the end: the unit counts as learnt and the screen closes
		App.waitFor(() -> "1".equals(su("11").get("is_finish")));
		assertTrue(v.isFinishing());
	}

	// ---------- 36 preview a unit ----------

	@Test
	public void unitPreviewShowsOutlineAndPlaysItsCachedMp3() {
		StudyContents sc = contents(plan());
		// Unit 2 of section 0 is the preview, whose MediaPlayerView sets its player only once the
		// audio is ready.
		PreviewUnitActivity p = unit(sc, 0, 2);
		MediaPlayerView media = p.findViewById(R.id.media);
		App.waitFor(() -> media.player != null);
		WebView web = p.findViewById(R.id.webView);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Is this your handbag?"));
		// The mp3 is cached under wytd/MR_MP3 in external storage, named by the MD5 of its URL.
		// The player must use that local file, not the URL.
		File cached = new File(Environment.getExternalStorageDirectory(),
				"wytd/MR_MP3/" + StringManager.toMD5("http://media.example/media/tone.mp3", false) + ".mp3");
		assertEquals(4056, cached.length());
		assertEquals(DataSource.toDataSource(cached.getAbsolutePath()), shadowOf(media.player).getDataSource());
		// Tapping re1 starts the cached audio, and by then unit 13 counts as finished on the
		// server.
		p.findViewById(R.id.re1).performClick();
		assertTrue(media.player.isPlaying());
		assertEquals("1", su("13").get("is_finish"));
	}

	// ---------- 37 word practice: list, reset ----------

	@Test
	public void wordPracticeListsTheWordsAndResetsMasteredOnes() {
		StudyContents sc = contents(plan());
		WordPractice wp = unit(sc, 0, 1);
		ListView lv = wp.findViewById(R.id.lv_word);
		// The count line and the list both show the four new words; header and footer rows are
		// left out of the count.
		App.waitFor(() -> text(wp, R.id.tv_total).equals("4个新词"));
		assertEquals(4, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		assertEquals("开始练习", text(wp, R.id.tv_begin));
		// the next page holds no words: no more pages are offered
		wp.findViewById(R.id.load).performClick();
		App.waitFor(() -> text(wp, R.id.load).equals("没有更多内容"));

		// every word answered right twice (as the word test does): all mastered
		String q = "auth=" + auth() + "&clazz_id=1&section_id=1&su_id=12";
		// Each post marks the word from the previous reply as right and asks for the next one; the
		// first post has no word to answer. Four words need two right answers each, which makes
		// eight answers, so the loop sends nine posts: one to fetch the first word plus eight
		// answers. When msg is no longer an object, last goes back to empty.
		String last = "";
		for (int i = 0; i < 9; i++) {
			JSONObject r = App.post("nce4clazz/wordtest", q + (last.isEmpty() ? "" : "&word_id=" + last + "&right=1"));
			last = r.optJSONObject("msg") == null ? "" : r.optJSONObject("msg").optString("word_id");
		}
		// Reopened, the unit shows all four words mastered and offers 重新练习. That tap both starts
		// WordsTrain and resets progress on the server, as finish going back to 0 shows.
		WordPractice again = unit(sc, 0, 1);
		App.waitFor(() -> text(again, R.id.tv_begin).equals("重新练习"));
		assertEquals("掌握4个 ", text(again, R.id.tv_zhangwo));
		again.findViewById(R.id.tv_begin).performClick();
		App.waitFor(() -> again.isFinishing());
		assertEquals(WordsTrain.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		JSONObject idx = App.post("nce4clazz/wtindex", q + "&p=1").optJSONObject("msg");
		assertEquals(0, idx.optInt("finish"));
	}

	// ---------- 38 word test ----------

	static final Map<String, String> CHN = Map.of("excuse", "原谅", "handbag", "手提包", "pardon", "原谅，请再说一遍", "thank", "感谢");

	/** Taps the answer with this text among the shown ones. */
	static void answer(WordsTrain t, boolean right) {
		// Taps the first shown option whose match with the word's meaning in CHN equals right, so
		// right=false picks the first wrong option. If no option fits, the test fails.
		String word = text(t, R.id.tv_word);
		LinearLayout items = t.findViewById(R.id.rl_item);
		for (int i = 0; i < items.getChildCount(); i++) {
			String a = text(items.getChildAt(i).findViewById(R.id.word));
			if (a.equals(CHN.get(word)) == right) {
				items.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no answer for " + word);
	}

	@Test
	public void wordTestCountsTheFirstTapAndEndsWithCoins() {
		StudyContents sc = contents(plan());
		WordPractice wp = unit(sc, 0, 1);
		App.waitFor(() -> text(wp, R.id.tv_begin).equals("开始练习"));
		wp.findViewById(R.id.tv_begin).performClick();
		WordsTrain t = App.follow(wp);
		// answersShown advances the clock on every poll, so the wait itself lets the word's
		// options appear.
		App.waitFor(() -> answersShown(t));
		// the speaker beside the word plays it and animates
		Media.lasting(60000);
		ImageView sound = t.findViewById(R.id.iv_sound);
		sound.performClick();
		App.waitFor(() -> sound.getVisibility() == View.VISIBLE && ((AnimationDrawable) sound.getBackground()).isRunning());

		String first = text(t, R.id.tv_word);
		answer(t, false); // wrong first: the answer panel shows; a later right tap no longer counts
		assertEquals(View.VISIBLE, t.findViewById(R.id.rl_answer).getVisibility());
		assertEquals(first, text(t, R.id.tv_word_answer));
		answer(t, true);
		next(t, () -> t.findViewById(R.id.tv_next).performClick());
		String q = "auth=" + auth() + "&clazz_id=1&section_id=1&su_id=12&p=1";
		// The server's answer_count must read 1 for the first word and 0 for the rest, which shows
		// that the right tap after the wrong one was not counted.
		for (Map<String, String> w : StringManager.getListMapByJson(App.post("nce4clazz/wtindex", q).optJSONObject("msg").optString("words")))
			assertEquals(w.get("word") + " tries", w.get("word").equals(first) ? "1" : "0", w.get("answer_count"));

		// Four words need two counted right answers each, and the first word's right tap after a
		// wrong one did not count, so eight more right taps end the test.
		int taps = 0;
		while (!t.isFinishing()) { // right answers until every word is mastered (twice each)
			next(t, () -> answer(t, true));
			taps++;
		}
		assertEquals(8, taps);
		WordTrainResult res = App.follow(t);
		App.waitFor(() -> text(res, R.id.tv_gold_number).length() > 0);
		assertEquals("5", text(res, R.id.tv_gold_number));
		assertEquals("4", text(res, R.id.tv_words_number));
		res.findViewById(R.id.bt_again).performClick(); // 再练一次: progress cleared, the test again
		App.waitFor(() -> res.isFinishing());
		assertEquals(WordsTrain.class.getName(), shadowOf(res).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, App.post("nce4clazz/wtindex", q).optJSONObject("msg").optInt("finish"));
		// res has already finished, so a new result screen is built from its intent to check 返回 on
		// its own.
		WordTrainResult back = App.start(WordTrainResult.class, res.getIntent());
		back.findViewById(R.id.ll_goback).performClick(); // 返回 only leaves: no reset, no new test
		App.waitFor(() -> back.isFinishing());
		assertEquals(null, shadowOf(back).getNextStartedActivity());
	}

	/** Acts, then waits for the next word's answers (or the end). */
	static void next(WordsTrain t, Runnable act) {
		// The first option view is captured before acting. The next word counts as shown only when
		// its options are up and that first view has been replaced, or when the screen has
		// finished after the last word.
		LinearLayout items = t.findViewById(R.id.rl_item);
		View before = items.getChildAt(0);
		act.run();
		pass(100);
		App.waitFor(() -> t.isFinishing() || answersShown(t) && items.getChildAt(0) != before);
	}

	static boolean answersShown(WordsTrain t) {
		// Each call moves the looper clock 400 ms, so polling through App.waitFor also lets the
		// screen's delayed steps run.
		pass(400);
		return t.findViewById(R.id.rl_bg).getVisibility() == View.VISIBLE
				&& ((LinearLayout) t.findViewById(R.id.rl_item)).getChildCount() == 4;
	}

	// ---------- 39 class Q&A ----------

	@Test
	public void classQuestionAskedAnsweredAndFollowedUp() throws Exception {
		LessonDetailPlan plan = plan();
		String me = auth();
		plan.findViewById(R.id.answer_rl).performClick();
		AnswerQuestions aq = App.follow(plan);
		aq.findViewById(R.id.share_iv).performClick();
		AskAnswer ask = App.follow(aq);
		// An empty question is refused before anything is sent; a typed one closes the screen and
		// shows the success toast.
		ask.findViewById(R.id.share_tv).performClick();
		assertEquals("您还没有输入问题内容", toast());
		((EditText) ask.findViewById(R.id.editor_ask)).setText("What does pardon mean");
		ask.findViewById(R.id.share_tv).performClick();
		App.waitFor(() -> ask.isFinishing());
		assertEquals("提问成功，请等待助教回答", toast());

		plan.findViewById(R.id.answer_rl).performClick();
		AnswerQuestions list = App.follow(plan);
		// The question list is the downrefreshlist inside the vp_cur pager, and it counts as
		// loaded once it has a row beyond its headers and footers.
		ListView lv = (ListView) list.findViewById(R.id.vp_cur).findViewById(R.id.downrefreshlist);
		App.waitFor(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		View first = row(lv, 0);
		assertEquals("What does pardon mean", text(first.findViewById(R.id.content)));
		first.performClick();
		ProblemDetailsActivity pd = App.follow(list);
		App.waitFor(() -> pd.findViewById(R.id.problem_ListId).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, pd.questions.getVisibility()); // no answer yet: nothing to follow up
		// qid comes from the details intent and ties the assistant's answer and the follow-up
		// check to this question.
		String qid = pd.getIntent().getStringExtra("qid");

		// the class's assistant (an account named 助教) answers
		String teacher = App.register("secret1");
		App.own(teacher, "2", "1");
		String tAuth = App.post("nce4user/login", "uname=" + teacher + "&passwd=secret1").optJSONObject("msg").optString("auth_code");
		App.post("nce4user/username", "auth=" + tAuth + "&username=助教");
		App.post("nce4clazz/ask", "auth=" + tAuth + "&clazz_id=1&parent_id=" + qid + "&content=It means sorry");
		assertEquals(me, auth());

		// A new details screen is started from the same intent to load the answer.
		ProblemDetailsActivity again = App.start(ProblemDetailsActivity.class, pd.getIntent());
		App.waitFor(() -> again.questions.getVisibility() == View.VISIBLE);
		ListView replies = again.findViewById(R.id.problem_ListId);
		// Row 1 holds the answer, and the follow-up entry is shown only now that an answer exists.
		assertEquals("It means sorry", text(row(replies, 1).findViewById(R.id.tv_answer)));
		again.questions.performClick();
		assertEquals(View.VISIBLE, again.findViewById(R.id.sentcomment).getVisibility());
		((EditText) again.findViewById(R.id.activity_groupDetail_editId)).setText("Thanks");
		again.findViewById(R.id.activity_groupDetail_sendBtnId).performClick();
		App.waitFor(() -> "追问成功".equals(toast()));
		// The follow-up is checked on the server as the question's last comment, read with the
		// asker's auth code.
		JSONObject info = App.post("nce4clazz/qinfo", "auth=" + me + "&clazz_id=1&qid=" + qid).optJSONObject("msg");
		JSONArray cs = info.getJSONArray("comments");
		assertEquals("Thanks", cs.getJSONObject(cs.length() - 1).getString("content"));
	}

	@Test
	public void askingInAClassNotBoughtShowsTheServersMessage() {
		// The user is logged in but does not own the class, so the server refuses the question and
		// the screen stays open with the server's message.
		App.login();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AskAnswer.class);
		i.putExtra("clazz_id", "1");
		AskAnswer ask = App.start(AskAnswer.class, i);
		((EditText) ask.findViewById(R.id.editor_ask)).setText("Can I join");
		ask.findViewById(R.id.share_tv).performClick();
		App.waitFor(() -> "请先购买课程".equals(toast()));
		assertFalse(ask.isFinishing());
	}

	// ---------- 40 class discussions ----------

	@Test
	public void topicStartedPraisedAndRepliedInClassDiscussions() {
		LessonDetailPlan plan = plan();
		plan.findViewById(R.id.discuss_rl).performClick();
		DiscussionsActivity d = App.follow(plan);
		d.findViewById(R.id.share_iv).performClick();
		// The discussion list starts InitiateTopicActivity for a result. The test starts that
		// screen itself from the recorded intent and later hands its result back.
		Intent start = shadowOf(d).getNextStartedActivityForResult().intent;
		InitiateTopicActivity it = App.start(InitiateTopicActivity.class, start);
		it.findViewById(R.id.share_tv).performClick();
		assertEquals("请输入话题标题", toast());
		// nanoTime makes the title unique, so finding it in row 0 proves the new topic is listed
		// first.
		String title = "Week one " + System.nanoTime();
		((EditText) it.findViewById(R.id.et_title)).setText(title);
		((EditText) it.findViewById(R.id.et_content)).setText("<p>I finished lesson one</p>");
		it.findViewById(R.id.share_tv).performClick();
		App.waitFor(() -> it.isFinishing());
		assertEquals("发布成功", toast());
		// Delivers the topic screen's result intent with result code 1 to the list, as a return
		// from that screen would; the list must then show the new topic.
		shadowOf(d).receiveResult(start, 1, shadowOf(it).getResultIntent());

		ListView lv = (ListView) d.findViewById(R.id.vp_cur).findViewById(R.id.list);
		App.waitFor(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount()
				&& title.equals(text(row(lv, 0).findViewById(R.id.adapter_group_contentTitleId))));
		// the class's activity among them, its text plain as the row's TextView shows it
		View act = null;
		// Scans data rows until the activity's title appears. Each call to row() builds the row
		// anew, so act is a second build of the matching row.
		for (int k = 0; act == null; k++)
			if ("第一周打卡活动".equals(text(row(lv, k).findViewById(R.id.adapter_group_contentTitleId))))
				act = row(lv, k);
		assertEquals("连续七天完成学习，在这里晒出你的打卡截图。", text(act.findViewById(R.id.adapter_group_contentId)));
		// The item position includes the headers, so this opens the newest topic.
		lv.performItemClick(row(lv, 0), lv.getHeaderViewsCount(), 0);
		DiscussionsDetailsActivity dd = App.follow(d);
		App.waitFor(() -> title.equals(text(dd, R.id.dis_detail_title)));
		assertTrue(shadowOf((WebView) dd.findViewById(R.id.dis_detail_text_WebView)).getLastLoadDataWithBaseURL().data
				.contains("I finished lesson one"));
		assertEquals("0", text(dd, R.id.praise_dowm_sum));
		// The first praise raises the count to 1; a second praise is refused with a toast and
		// leaves the count at 1.
		dd.findViewById(R.id.big_zan).performClick();
		App.waitFor(() -> "1".equals(text(dd, R.id.praise_dowm_sum)));
		dd.findViewById(R.id.big_zan).performClick();
		App.waitFor(() -> "已经赞过了".equals(toast()));
		assertEquals("1", text(dd, R.id.praise_dowm_sum));

		// ll_comment opens the reply box. After sending, both the reply count and the 回复(n) label
		// read 1.
		dd.findViewById(R.id.ll_comment).performClick();
		((EditText) dd.findViewById(R.id.ed_dis)).setText("Well done");
		dd.findViewById(R.id.btn_reply).performClick();
		App.waitFor(() -> "1".equals(text(dd, R.id.reply_sum)));
		assertEquals("回复(1)", text(dd, R.id.sum_tv));
		// The server's first topic of type 1 is the new one, with one praise and one reply.
		JSONObject t = App.post("nce4clazz/topic", "auth=" + auth() + "&clazz_id=1&type=1&p=1").optJSONArray("msg").optJSONObject(0);
		assertEquals(title, t.optString("title"));
		assertEquals(1, t.optInt("pcount"));
		assertEquals(1, t.optInt("rcount"));
	}

	// ---------- 43 live lesson inside a class ----------

	@SuppressWarnings("unchecked")
	static Map<String, Object> live22() {
		// Reaches into stubs.server.NceServer's static rows("clazz") and returns the live map of
		// unit 1 in section 1 of the first class, the unit that unit(sc, 1, 1) opens. The test
		// changes the lesson's state by putting values into this returned map.
		try {
			Method rows = Class.forName("stubs.server.NceServer").getDeclaredMethod("rows", String.class);
			rows.setAccessible(true);
			Map<String, Object> c = ((List<Map<String, Object>>) rows.invoke(null, "clazz")).get(0);
			Map<String, Object> sec = ((List<Map<String, Object>>) c.get("sections")).get(1);
			return (Map<String, Object>) ((List<Map<String, Object>>) sec.get("units")).get(1).get("live");
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void liveLessonShowsCountdownLiveEndedAndReplay() {
		StudyContents sc = contents(plan());
		Map<String, Object> live = live22();
		// The original time and end are saved so the finally block can put them back for the other
		// tests that share this data.
		Object time = live.get("time"), end = live.get("end");
		try {
			LiveLessonByClassLessonActivity soon = unit(sc, 1, 1);
			App.waitFor(() -> text(soon, R.id.live_state_tv).equals("直播未开始"));
			assertEquals(View.VISIBLE, soon.findViewById(R.id.live_lesson_button).getVisibility());
			assertTrue(withText(root(soon), "Lily") != null);
			// The hint counts down in minutes and two-digit seconds, for example 距开课: 12分05秒.
			App.waitFor(() -> text(soon, R.id.live_hint_tv).matches("距开课: \\d+分\\d\\d秒"));
			soon.findViewById(R.id.live_go_button).performClick();
			assertEquals("直播还未开始", toast());

			// Each changed state is checked on a newly opened lesson screen.
			live.put("time", "2024-01-01 20:00"); // the hour has come
			LiveLessonByClassLessonActivity on = unit(sc, 1, 1);
			App.waitFor(() -> text(on, R.id.live_state_tv).equals("直播进行中"));
			on.findViewById(R.id.live_go_button).performClick();
			// Joining passes the live number, join password and domain to LiveActivity.
			Intent join = shadowOf(on).getNextStartedActivity();
			assertEquals(LiveActivity.class.getName(), join.getComponent().getClassName());
			assertEquals("100001", join.getStringExtra("live_number"));
			assertEquals("1234", join.getStringExtra("live_join_pwd"));
			assertEquals("live.lessons.example", join.getStringExtra("live_domain"));
			LiveActivity room = App.start(LiveActivity.class, join);
			assertEquals("周末直播答疑", text(room, R.id.title));

			live.put("end", "2024-01-01 21:00"); // and gone
			LiveLessonByClassLessonActivity over = unit(sc, 1, 1);
			App.waitFor(() -> text(over, R.id.live_state_tv).equals("直播已结束"));
			over.findViewById(R.id.live_go_button).performClick();
			assertEquals("直播已结束", toast());
		} finally {
			// These run even when an assertion fails, so the live data is left as it was.
			live.put("time", time);
			live.put("end", end);
		}

		// Unit 2 of section 1 is a replay: it plays the class clip in the video container and
		// counts as finished.
		LiveLessonByClassLessonActivity replay = unit(sc, 1, 2);
		App.waitFor(() -> JCMediaManager.instance().mediaPlayer != null);
		assertEquals(View.VISIBLE, replay.findViewById(R.id.videoContainer).getVisibility());
		MediaPlayer mp = JCMediaManager.instance().mediaPlayer;
		assertEquals(DataSource.toDataSource(CLIP), shadowOf(mp).getDataSource());
		assertEquals("1", su("23").get("is_finish"));
	}
}
