package jobs.courses;

import static cn.evvivel.nce.testhost.Screen.*;
import static jobs.courses.Ui.*;
import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import activity.curriculum.LessonDetail;
import activity.curriculum.LessonDetailWithAssess;
import activity.curriculum.VideoPlayForClassLessonActivity;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;

/** Jobs 30-32: a class course's detail, its reviews, its trial lessons and outline. */
@RunWith(AppTestRunner.class)
public class ClassDetailTest {

	/** LessonDetail as the catalogue row (CourseLesson) opens it, once its info has arrived. */
	static LessonDetail detail(String clazzId, String title) {
		ShadowToast.reset();
		LessonDetail d = App.start(LessonDetail.class, new Intent().putExtra("clazz_id", clazzId).putExtra("title", title));
		App.waitFor(() -> d.findViewById(R.id.all_ll).getVisibility() == View.VISIBLE || ShadowToast.shownToastCount() > 0);
		return d;
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String review() throws Exception {
		String auth = student();
		App.post("nce4clazz/open", "auth=" + auth + "&clazz_id=1");
		String text = "讲得很清楚" + System.nanoTime();
		App.post("nce4clazz/comment", "auth=" + auth + "&clazz_id=1&content=" + text);
		return text;
	}

	@Test
	public void classDetailOpensTheFreeClassAndBeginsStudy() throws Exception {
		App.login();
		String review = review();
		LessonDetail d = detail("1", "21天新概念打卡班");
		assertEquals("¥199.00", text(d, R.id.lesson_detail_price));
		assertEquals("共6课时，有效期21天", text(d, R.id.lesson_detail_plan_tv));
		assertTrue(shows(d, "Lily") && shows(d, review) && shows(d, "暑期口语班") && shows(d, "视频精讲"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.lesson_detail_no_open_rl).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.lesson_detail_begin_study_rl).getVisibility());

		d.findViewById(R.id.lesson_detail_suggest_ll).performClick();
		Intent intro = next(d);
		assertEquals("core.container.ShowWeb", intro.getComponent().getClassName());
		assertEquals("http://www.lessonhub.example/wap/about", intro.getStringExtra("url"));
		tap(d, "暑期口语班");
		assertEquals("3", next(d).getStringExtra("clazz_id"));

		// 开通: a class marked is_try opens free; the dialog tells its validity, then study begins
		d.findViewById(R.id.buy_lesson).performClick();
		App.waitFor(() -> d.findViewById(R.id.dailog_bg).getVisibility() == View.VISIBLE);
		assertEquals("课程有效期21天", text(d, R.id.tv_lable));
		assertEquals(View.VISIBLE, d.findViewById(R.id.lesson_detail_begin_study_rl).getVisibility());
		assertTrue(msg("nce4clazz/info", "clazz_id=1").contains("\"have_buy\":\"1\""));
		d.findViewById(R.id.bt_gostudy).performClick();
		Intent plan = next(d);
		assertEquals("activity.curriculum.LessonDetailPlan", plan.getComponent().getClassName());
		assertEquals("1", plan.getStringExtra("clazz_id"));
	}

	@Test
	public void buyingFollowsLoginStateAndTheClassState() throws Exception {
		// logged out: 购买 leads to the login screen
		App.loggedOut();
		LessonDetail d = detail("3", "暑期口语班");
		d.findViewById(R.id.buy_lesson).performClick();
		assertEquals("activity.my.UserLogin", started(d));

		// a paid class without a trial: the order screen, for this class as a class (courseType 2)
		String mobile = App.login();
		d = detail("3", "暑期口语班");
		d.findViewById(R.id.buy_lesson).performClick();
		Intent order = next(d);
		assertEquals("activity.curriculum.MakeOutOrder", order.getComponent().getClassName());
		assertEquals("3", ((Map<?, ?>) order.getSerializableExtra("map")).get("course_id"));
		assertEquals(2, order.getIntExtra("courseType", -1));
		assertEquals("0", order.getStringExtra("type1"));

		// a graduated class the user has: still the buy bar, which leads to the graduated list
		App.own(mobile, "2", "2");
		LessonDetail over = detail("2", "新概念第一册精讲班");
		assertEquals(View.VISIBLE, over.findViewById(R.id.lesson_detail_no_open_rl).getVisibility());
		over.findViewById(R.id.buy_lesson).performClick();
		assertEquals("activity.curriculum.MyCurriculumFinished", started(over));

		// a class the backend doesn't know: the error toast, nothing shown
		ShadowToast.reset();
		LessonDetail none = detail("99", "");
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, none.findViewById(R.id.all_ll).getVisibility());
	}

	@Test
	public void allReviewsListTheClassReviews() throws Exception {
		App.loggedOut();
		String review = review();
		LessonDetail d = detail("1", "21天新概念打卡班");
		d.findViewById(R.id.lesson_detail_all_assess__ll).performClick();
		LessonDetailWithAssess all = App.follow(d);
		waitShows(all, review);
		assertEquals(View.GONE, all.findViewById(R.id.hint).getVisibility());
	}

	@Test
	public void trialLessonsPlayOnlyWhatIsOpenAndTheButtonOpensTheClass() throws Exception {
		App.loggedOut();
		LessonDetail d = detail("1", "21天新概念打卡班");
		d.findViewById(R.id.lesson_detail_more_ll).performClick();
		VideoPlayForClassLessonActivity v = App.follow(d);
		App.waitFor(() -> "21天新概念打卡班".equals(text(v, R.id.title)) && shows(v, "Lesson 3 视频精讲"));
		assertEquals("开通课程", text(v, R.id.buy_tv));
		// 全部: a unit of a paid section is locked, a trial one plays (and is marked)
		ShadowToast.reset();
		tap(v, "Lesson 3 视频精讲");
		assertEquals("请购买后观看", ShadowToast.getTextOfLatestToast());
		tap(v, "Lesson 1 视频精讲");
		assertEquals(Color.parseColor("#22D3B6"), texts(root(v), "Lesson 1 视频精讲").get(0).getCurrentTextColor());
		// 试听: only the trial sections
		((LinearLayout) v.findViewById(R.id.ll_cur)).getChildAt(1).performClick();
		App.waitFor(() -> texts(root(v), "第一周 Lesson 1").size() == 2);
		assertEquals(1, texts(root(v), "第二周 Lesson 3").size());
		v.findViewById(R.id.buy).performClick();
		assertEquals("activity.my.UserLogin", started(v));

		// logged in: the button opens the class (is_try) and then leads to the study plan
		App.login();
		VideoPlayForClassLessonActivity w = App.start(VideoPlayForClassLessonActivity.class,
				new Intent().putExtra("clazz_id", "1").putExtra("isTry", "1").putExtra("days", "21"));
		App.waitFor(() -> "开通课程".equals(text(w, R.id.buy_tv)));
		w.findViewById(R.id.buy).performClick();
		App.waitFor(() -> w.findViewById(R.id.dailog_bg).getVisibility() == View.VISIBLE);
		assertEquals("课程有效期21天", text(w, R.id.tv_lable));
		assertEquals("去学习", text(w, R.id.buy_tv));
		w.findViewById(R.id.buy).performClick();
		assertEquals("activity.curriculum.LessonDetailPlan", started(w));
	}
}
