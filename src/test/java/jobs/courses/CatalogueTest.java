package jobs.courses;

import static cn.evvivel.nce.testhost.Screen.*;
import static jobs.courses.Ui.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import activity.common.MainCurriculum;
import cn.evvivel.Main;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;

/** Job 29: the courses tab (MainCurriculum) and its pages, each row opening its course. */
@RunWith(AppTestRunner.class)
public class CatalogueTest {

	static MainCurriculum coursesTab() {
		Main main = App.startMain();
		Main.tabHost.setCurrentTab(1);
		App.idle();
		return (MainCurriculum) main.getLocalActivityManager().getCurrentActivity();
	}

	/** Shows page i (its tab tapped) and returns the page's view. */
	@SuppressWarnings("unchecked")
	static View page(MainCurriculum mc, int i) throws Exception {
		((LinearLayout) mc.findViewById(R.id.ll_cur)).getChildAt(i).performClick();
		App.idle();
		Field pages = MainCurriculum.class.getDeclaredField("pagerList");
		pages.setAccessible(true);
		return ((List<View>) pages.get(mc)).get(i);
	}

	@SuppressWarnings("unchecked")
	static Map<String, String> mapList(Intent i) {
		return (Map<String, String>) i.getSerializableExtra("mapList");
	}

	@Test
	public void browseEachPageAndOpenItsCourses() throws Exception {
		App.loggedOut();
		MainCurriculum mc = coursesTab();
		// 直播课: live and video courses; a video course opens its unit grid, a live one its detail
		View live = page(mc, 0);
		waitShows(live, "口语直播课：旅行英语");
		tap(live, "新概念英语第二册精讲");
		Intent grid = next(mc);
		assertEquals("activity.my.MyCourseGridActivity", grid.getComponent().getClassName());
		assertEquals("2", mapList(grid).get("course_id"));
		assertEquals(1, grid.getIntExtra("COURSE_TYPE", 0));
		tap(live, "口语直播课：旅行英语");
		Intent detail = next(mc);
		assertEquals("activity.live.LiveLessonDetailNewActivity", detail.getComponent().getClassName());
		assertEquals("3", mapList(detail).get("course_id"));

		// 新概念: the class courses, filtered by category; a row opens the class detail
		View classes = page(mc, 1);
		waitShows(classes, "21天新概念打卡班");
		assertTrue(shows(classes, "暑期口语班"));
		click(classes, "口语");
		App.waitFor(() -> !shows(classes, "21天新概念打卡班"));
		assertTrue(((TextView) classes.findViewById(R.id.select_tv)).getText().toString().startsWith("口语·"));
		tap(classes, "暑期口语班");
		detail = next(mc);
		assertEquals("activity.curriculum.LessonDetail", detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("clazz_id"));
		assertEquals("暑期口语班", detail.getStringExtra("title"));

		// 视频课 and 免费课: the video courses and the free ones, each opening its unit grid
		View video = page(mc, 2);
		waitShows(video, "新概念核心单词速记");
		tap(video, "新概念核心单词速记");
		grid = next(mc);
		assertEquals("activity.my.MyCourseGridActivity", grid.getComponent().getClassName());
		assertEquals("6", mapList(grid).get("course_id"));
		View free = page(mc, 3);
		waitShows(free, "新概念英语第一册（免费）");
		assertFalse(shows(free, "新概念核心单词速记"));
		tap(free, "新概念英语第一册（免费）");
		grid = next(mc);
		assertEquals("activity.my.MyFreeCourseGridActivity", grid.getComponent().getClassName());
		assertEquals("1", mapList(grid).get("course_id"));
	}
}
