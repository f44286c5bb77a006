/*
 * Tests for a class's study plan, its study contents, rating the class and the graduated-class
 * screens. plan starts LessonDetailPlan and returns once the notice text fills in or a toast
 * appears, so a failed load returns instead of timing out; callers then assert on that toast.
 * Backend state is arranged first through msg and App.own, and each entry is checked by the intent
 * it starts or the toast it shows.
 */
package jobs.courses;

import static cn.evvivel.nce.testhost.Screen.*;
import static jobs.courses.Ui.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import activity.curriculum.LessonAssess;
import activity.curriculum.LessonDetailPlan;
import activity.curriculum.LessonDetailPlanFinishSchool;
import activity.curriculum.MyCurriculumFinished;
import activity.curriculum.MycourseFinished;
import activity.curriculum.StudyContents;
import activity.my.MyCurricukum;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;

/** Jobs 33, 34, 41, 42: following a class, its study contents, rating it, the graduated classes. */
@RunWith(AppTestRunner.class)
public class PlanTest {

	/** LessonDetailPlan as LessonDetail's 开始学习 opens it, once the plan has arrived. */
	static LessonDetailPlan plan(String clazzId, String title) {
		// Resetting toasts first means shownToastCount counts only this load. For example, class 3
		// before it is owned ends the wait with "网络异常".
		ShadowToast.reset();
		LessonDetailPlan p = App.start(LessonDetailPlan.class, new Intent().putExtra("clazz_id", clazzId).putExtra("title", title));
		App.waitFor(() -> ((TextView) p.findViewById(R.id.notice)).length() > 0 || ShadowToast.shownToastCount() > 0);
		return p;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void followAClassShowsProgressAndItsEntries() throws Exception {
		App.login();
		msg("nce4clazz/open", "clazz_id=1");
		// With section 1, unit 11 finished, the plan reports "学到：Lesson 1 单词练习" and a coin count
		// of 1.
		msg("nce4clazz/finishv", "clazz_id=1&section_id=1&su_id=11"); // one unit learnt
		LessonDetailPlan p = plan("1", "21天新概念打卡班");
		assertEquals("开班通知", text(p, R.id.notice));
		assertEquals("学到：Lesson 1 单词练习", text(p, R.id.study_info));
		assertEquals("1", text(p, R.id.coin_number_tv));
		// Only the prefix is compared, because the remaining-days figure depends on the current
		// date.
		assertTrue(text(p, R.id.study_time_tv).startsWith("毕业日期：2024-06-01 至 2030-12-31(剩余"));
		assertEquals("一键加群", text(p, R.id.wq));
		assertEquals("123456789", text(p, R.id.tv_qq_number));
		assertEquals("评价课程", text(p, R.id.share_tv));

		p.findViewById(R.id.add_QQ).performClick();
		// The group link's data ends in "key" followed by the number shown in tv_qq_number.
		assertTrue(next(p).getDataString().endsWith("key123456789"));
		p.findViewById(R.id.notice).performClick();
		Intent notice = next(p);
		assertEquals("activity.curriculum.FunEnglishShowWeb", notice.getComponent().getClassName());
		assertEquals("1", notice.getStringExtra("notice_id"));
		p.findViewById(R.id.list_rl).performClick();
		Intent list = next(p);
		assertEquals("activity.curriculum.StudyContents", list.getComponent().getClassName());
		assertEquals("1", list.getStringExtra("isBegin"));
		p.findViewById(R.id.answer_rl).performClick();
		Intent answer = next(p);
		assertEquals("activity.curriculum.AnswerQuestions", answer.getComponent().getClassName());
		assertEquals("0", answer.getStringExtra("is_finish"));
		p.findViewById(R.id.discuss_rl).performClick();
		assertEquals("activity.curriculum.DiscussionsActivity", started(p));
		p.findViewById(R.id.share_tv).performClick();
		assertEquals("activity.curriculum.LessonAssess", started(p));
		p.findViewById(R.id.history_rl).performClick();
		// The history entry starts nothing and only shows this toast.
		assertEquals("功能开发中，敬请期待！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void planNeedsTheClassAndAClassTypeHidesItsGroupEntries() throws Exception {
		String mobile = App.login();
		plan("3", "暑期口语班");
		// Class 3 fails to load until it is owned. After App.own it loads, with the answer and
		// discussion entries gone.
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		App.own(mobile, "2", "3");
		LessonDetailPlan p = plan("3", "暑期口语班");
		assertEquals(View.GONE, p.findViewById(R.id.answer_rl).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.discuss_rl).getVisibility());
	}

	@Test
	public void studyContentsOpenEachItemByItsType() throws Exception {
		App.login();
		msg("nce4clazz/open", "clazz_id=1");
		LessonDetailPlan p = plan("1", "21天新概念打卡班");
		p.findViewById(R.id.list_rl).performClick();
		StudyContents s = App.follow(p);
		waitShows(s, "第二周 Lesson 3");
		// Each pair gives a row's text and the class-name suffix of the screen it starts. item[0]
		// names the failing row, and every row must pass clazz_id "1".
		String[][] items = { { "Lesson 1 视频精讲", "VideoPlayForClassLessonFullScreenActivity" },
				{ "Lesson 1 单词练习", "WordPractice" }, { "Lesson 1 课文预习", "PreviewUnitActivity" },
				{ "周末直播答疑", "livelesson.LiveLessonByClassLessonActivity" } };
		for (String[] item : items) {
			tap(s, item[0]);
			Intent i = next(s);
			assertTrue(item[0], i.getComponent().getClassName().endsWith(item[1]));
			assertEquals("1", i.getStringExtra("clazz_id"));
		}
		tap(s, "Lesson 3 视频精讲");
		Intent video = next(s);
		// The second-week Lesson 3 video carries video_id 102, su_id 21 and section_id 2.
		assertEquals("102", video.getStringExtra("video_id"));
		assertEquals("21", video.getStringExtra("su_id"));
		assertEquals("2", video.getStringExtra("section_id"));
	}

	@Test
	public void studyContentsAreBlockedBeforeTheStartDate() throws Exception {
		App.own(App.login(), "2", "3");
		LessonDetailPlan p = plan("3", "暑期口语班");
		p.findViewById(R.id.list_rl).performClick();
		StudyContents s = App.follow(p);
		waitShows(s, "问候 视频精讲");
		// Class 3 starts on 2030-07-01. The header states this, a row tap repeats it as a toast,
		// and nothing is started.
		assertEquals("课程还未开始,开始时间:2030-07-01", text(s, R.id.top_title));
		tap(s, "问候 视频精讲");
		assertEquals("课程还未开始,开始时间:2030-07-01", ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void rateAClass() throws Exception {
		App.login();
		msg("nce4clazz/open", "clazz_id=1");
		LessonDetailPlan p = plan("1", "21天新概念打卡班");
		p.findViewById(R.id.share_tv).performClick();
		LessonAssess a = App.follow(p);
		a.findViewById(R.id.share_tv).performClick();
		// An empty submit is refused locally. 101 characters come back as 评论失败, so the test waits
		// for that toast. A unique text finishes the screen, shows up in the comments, and turns
		// share_tv into 修改评价.
		assertEquals("您还没有输入", ShadowToast.getTextOfLatestToast());
		EditText et = a.findViewById(R.id.editor_et);
		et.setText("很".repeat(101));
		a.findViewById(R.id.share_tv).performClick();
		App.waitFor(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
		String review = "每天坚持打卡" + System.nanoTime();
		et.setText(review);
		a.findViewById(R.id.share_tv).performClick();
		App.waitFor(a::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertTrue(msg("nce4clazz/comments", "clazz_id=1").contains(review));
		assertEquals("修改评价", text(plan("1", "21天新概念打卡班"), R.id.share_tv));
	}

	@Test
	public void graduatedClassesOpenTheirSummaryOrTheirClass() throws Exception {
		App.login();
		MyCurricukum my = App.start(MyCurricukum.class, new Intent());
		my.findViewById(R.id.share_tv).performClick();
		MyCurriculumFinished none = App.follow(my);
		// An account with no classes gets the no-data panel.
		App.waitFor(() -> none.findViewById(R.id.no_data_show).getVisibility() == View.VISIBLE);

		String mobile = App.login();
		// After a second login, classes 2 and 4 are owned. Class 4's row shows 0 days left and
		// opens a summary whose button link ends in key423456789.
		App.own(mobile, "2", "2");
		App.own(mobile, "2", "4");
		my = App.start(MyCurricukum.class, new Intent());
		my.findViewById(R.id.share_tv).performClick();
		MyCurriculumFinished f = App.follow(my);
		waitShows(f, "寒假单词班");
		assertTrue(shows(f, "毕业日期: 2024-01-15 至 2024-03-31(剩余0天)"));
		tap(f, "寒假单词班");
		MycourseFinished summary = App.follow(f);
		assertEquals("毕业日期： 2024-01-15 至 2024-03-31", text(summary, R.id.tv_date_complate));
		summary.findViewById(R.id.mycourse_top_paybtn).performClick();
		assertTrue(next(summary).getDataString().endsWith("key423456789"));

		// Class 2 opens LessonDetailPlanFinishSchool instead. Its fields are read only once scorll
		// is visible, and its answer entry passes is_finish "1" where the plan passes "0".
		tap(f, "新概念第一册精讲班");
		LessonDetailPlanFinishSchool school = App.follow(f);
		App.waitFor(() -> school.findViewById(R.id.scorll).getVisibility() == View.VISIBLE);
		assertEquals("课程完成度: 0%", text(school, R.id.finish_school_lesson));
		assertEquals("毕业日期: 2024-01-01 至 2030-12-31", text(school, R.id.finish_school_time));
		school.findViewById(R.id.answer_rl).performClick();
		assertEquals("1", next(school).getStringExtra("is_finish"));
	}
}
