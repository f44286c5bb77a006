/*
 * Robolectric tests for the my-courses list and a video course's unit grid. App.login,
 * App.loggedOut and App.own set up the account on the backend before each screen starts, so that
 * setup has to come first. myCourses reaches the list through Main's tab 4. catalogueRow builds
 * the extras a grid screen is started with. Each tap is judged by the intent it starts, read
 * through next or started, or by the toast it shows; the target screen is not run.
 */
package jobs.courses;

import static cn.evvivel.nce.testhost.Screen.*;
import static jobs.courses.Ui.*;
import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import activity.my.MyCourseGridActivity;
import activity.my.MyCurricukum;
import activity.my.MyFreeCourseGridActivity;
import activity.my.MyMyCoureseGridActivity;
import cn.evvivel.Main;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;

/** Jobs 44, 45: my courses, and a video course's unit grid (locked and open units, buying, playing). */
@RunWith(AppTestRunner.class)
public class MyCoursesTest {

	/** 我的课程, opened from the 我的 tab. */
	static MyCurricukum myCourses() {
		// The tab is switched and the looper idled before getCurrentActivity is read, so the 我的
		// tab's activity already exists.
		Main main = App.startMain();
		Main.tabHost.setCurrentTab(4);
		App.idle();
		Activity me = main.getLocalActivityManager().getCurrentActivity();
		// The view tagged "1" on that tab starts 我的课程, and App.follow returns the activity that
		// click started.
		me.getWindow().getDecorView().findViewWithTag("1").performClick();
		return App.follow(me);
	}

	/** A course row as the catalogue's 视频课 and 免费课 pages pass it on. */
	static Intent catalogueRow(String id, String title, String price) {
		// The row carries id and course_id with the same value, and is_live "0", as the
		// catalogue's video rows do.
		Map<String, String> row = new HashMap<>();
		row.put("id", id);
		row.put("course_id", id);
		row.put("title", title);
		row.put("price", price);
		row.put("is_live", "0");
		// The cast selects the Serializable overload of putExtra, so
		// getSerializableExtra("mapList") hands the HashMap back. COURSE_TYPE 1 matches what
		// CatalogueTest asserts for a video row.
		return new Intent().putExtra("mapList", (java.io.Serializable) row).putExtra("COURSE_TYPE", 1);
	}

	/**
	 * The tests poll this text because it changes once course info arrives. With price "99.00"
	 * passed in, they expect "开通课程  ¥99.00", with two spaces.
	 */
	static String button(Activity a) {
		return ((Button) a.findViewById(R.id.mycourse_top_paybtn)).getText().toString();
	}

	@Test
	public void myCoursesOpenTheCourseGridOrTheClassPlan() throws Exception {
		// Owning course 2 and opening class 1 puts both kinds of row in the list. The video row
		// starts MyMyCoureseGridActivity with mapList id "2", and the class row starts
		// LessonDetailPlan.
		String mobile = App.login();
		App.own(mobile, "0", "2");
		msg("nce4clazz/open", "clazz_id=1");
		MyCurricukum my = myCourses();
		waitShows(my, "21天新概念打卡班");
		tap(my, "新概念英语第二册精讲");
		Intent grid = next(my);
		assertEquals("activity.my.MyMyCoureseGridActivity", grid.getComponent().getClassName());
		assertEquals("2", ((Map<?, ?>) grid.getSerializableExtra("mapList")).get("id"));
		assertEquals(1, grid.getIntExtra("COURSE_TYPE", 0));
		tap(my, "21天新概念打卡班");
		Intent plan = next(my);
		assertEquals("activity.curriculum.LessonDetailPlan", plan.getComponent().getClassName());
		assertEquals("1", plan.getStringExtra("clazz_id"));
	}

	@Test
	public void noCoursesLeadToTheCoursesTab() {
		App.login();
		MyCurricukum my = myCourses();
		// With no courses the empty panel shows. Its button switches Main to tab 1 and finishes
		// this screen.
		App.waitFor(() -> my.findViewById(R.id.goneOrVisibleL).getVisibility() == View.VISIBLE);
		my.findViewById(R.id.orderOrCourseBtn).performClick();
		assertEquals(1, Main.tabHost.getCurrentTab());
		assertTrue(my.isFinishing());
	}

	@Test
	public void unitGridLocksPaidUnitsPlaysOpenOnesAndBuys() {
		Main.colse_level = 1000;
		App.loggedOut();
		// While logged out, both a unit tap and the pay button start UserLogin. Waiting for the
		// button text first makes sure the course info has loaded before the button is tapped.
		MyCourseGridActivity out = App.start(MyCourseGridActivity.class, catalogueRow("2", "新概念英语第二册精讲", "99.00"));
		waitShows(out, "Lesson 2 Breakfast or lunch?");
		tap(out, "Lesson 2 Breakfast or lunch?");
		assertEquals("activity.my.UserLogin", started(out));
		App.waitFor(() -> button(out).equals("开通课程  ¥99.00"));
		out.findViewById(R.id.mycourse_top_paybtn).performClick();
		assertEquals("activity.my.UserLogin", started(out));

		// Logged in but without course 2, Lesson 2 only toasts while Lesson 1 plays video 201. The
		// pay button opens MakeOutOrder with courseType 0, where a class purchase passes 2.
		App.login();
		MyCourseGridActivity g = App.start(MyCourseGridActivity.class, catalogueRow("2", "新概念英语第二册精讲", "99.00"));
		App.waitFor(() -> button(g).equals("开通课程  ¥99.00"));
		// The toast is reset so that the latest toast comes from this tap alone.
		ShadowToast.reset();
		tap(g, "Lesson 2 Breakfast or lunch?");
		assertEquals("您还没有开通该课程", ShadowToast.getTextOfLatestToast());
		tap(g, "Lesson 1 A private conversation");
		Intent play = next(g);
		assertEquals("activity.videoplayer.VideoPlayerActivity", play.getComponent().getClassName());
		assertEquals("201", play.getStringExtra("VIDEO_ID"));
		assertEquals("0", play.getStringExtra("IS_LIVE"));
		g.findViewById(R.id.mycourse_top_paybtn).performClick();
		Intent order = next(g);
		assertEquals("activity.curriculum.MakeOutOrder", order.getComponent().getClassName());
		assertEquals("2", ((Map<?, ?>) order.getSerializableExtra("map")).get("course_id"));
		assertEquals(0, order.getIntExtra("courseType", -1));
	}

	@Test
	public void ownedAndFreeCoursesOpenEveryUnit() throws Exception {
		Main.colse_level = 1000;
		// App.login returns the mobile that own needs. Once course 2 is owned, the button reads
		// 加入班级, the group row shows, and Lesson 2, locked before, plays video 202 with SID "2".
		App.own(App.login(), "0", "2");
		MyCurricukum my = myCourses();
		waitShows(my, "新概念英语第二册精讲");
		tap(my, "新概念英语第二册精讲");
		MyMyCoureseGridActivity owned = App.follow(my);
		App.waitFor(() -> button(owned).equals("加入班级"));
		assertEquals(View.VISIBLE, owned.findViewById(R.id.class_group_ll).getVisibility());
		assertEquals("有效期： 2年(剩余730天)", ((TextView) owned.findViewById(R.id.tv_date)).getText().toString());
		tap(owned, "Lesson 2 Breakfast or lunch?");
		Intent play = next(owned);
		assertEquals("202", play.getStringExtra("VIDEO_ID"));
		assertEquals("2", play.getStringExtra("SID"));

		// The free grid starts with price "0" and xORz 2. It hides the pay button and plays Lesson
		// 3 as video 102.
		MyFreeCourseGridActivity free = App.start(MyFreeCourseGridActivity.class,
				catalogueRow("1", "新概念英语第一册（免费）", "0").putExtra("xORz", 2));
		waitShows(free, "Lesson 3 Sorry, sir.");
		assertEquals(View.GONE, free.findViewById(R.id.mycourse_top_paybtn).getVisibility());
		tap(free, "Lesson 3 Sorry, sir.");
		assertEquals("102", next(free).getStringExtra("VIDEO_ID"));
	}
}
