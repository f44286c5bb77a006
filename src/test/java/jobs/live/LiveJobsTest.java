/*
 * Exercises the live-course screens against the stub backend. It covers a course detail page
 * reached from the courses tab, buying and then watching a replay, the user's live lesson list
 * with its filter menu, a course package, and the live classroom. Small helpers read text, assert
 * the next started activity and read map extras, and fromLivePage walks from the main screen to a
 * row on the live page. Each test sets login state with App.loggedOut, App.login and App.own, and
 * detail screens are paused and resumed so they reload after that state changes.
 */
package jobs.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static cn.evvivel.nce.testhost.Screen.shows;
import static cn.evvivel.nce.testhost.Screen.tap;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import activity.common.MainCurriculum;
import activity.consult.Consult;
import activity.curriculum.MakeOutOrder;
import activity.live.FavorableLessonListActivity;
import activity.live.LiveLessonDetailNewActivity;
import activity.livelesson.LiveLessonByClassLessonActivity;
import activity.my.MyCourseGridActivity;
import activity.my.MyLiveLesson;
import activity.my.UserLogin;
import activity.videoplayer.VideoPlayerActivity;
import cn.evvivel.Main;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;
import cn.evvivel.nce.testhost.Media;
import core.container.ShowWeb;
import core.container.ShowWebViewText;
import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import live.LiveActivity;

/** Jobs 49-52: live and replay course detail, my live lessons, course packages, the live classroom. */
@RunWith(AppTestRunner.class)
public class LiveJobsTest {
	/**
	 * The media URL the replay is expected to hand to the player; the end of the replay test
	 * compares it as a data source.
	 */
	static final String CLIP = "http://media.example/media/clip.mp4";

	// ---------- the screen ----------

	static String text(Activity a, int id) {
		// The view is expected to be a TextView; any other view makes the cast fail.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Intent next(Activity a, Class<?> expected) {
		// Takes the next started intent off a's queue, so two calls check two separate launches;
		// when nothing was started, the failure names the activity's simple class.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started from " + a.getClass().getSimpleName(), i);
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	@SuppressWarnings("unchecked")
	static Map<String, String> map(Intent i, String key) {
		// An unchecked cast of a Serializable extra: a missing key returns null, and an extra that
		// is not a Map fails with ClassCastException.
		return (Map<String, String>) i.getSerializableExtra(key);
	}

	static String toast() {
		// Idling first lets toasts from pending work appear before the latest one is read.
		App.idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The courses tab, its live page (直播课) showing the row, tapped. */
	static Intent fromLivePage(String row, Class<?> opens) {
		Main main = App.startMain();
		// Tab 1 is the courses tab; idling afterwards lets the switch finish before the current
		// activity is taken.
		Main.tabHost.setCurrentTab(1);
		App.idle();
		MainCurriculum mc = (MainCurriculum) main.getLocalActivityManager().getCurrentActivity();
		((ViewGroup) mc.findViewById(R.id.ll_cur)).getChildAt(0).performClick();
		ViewGroup pages = mc.findViewById(R.id.vp_cur);
		ListView[] list = new ListView[1];
		// The pager may hold several pages, so each page's list is searched for the row. list[0]
		// keeps the list that matched, so the tap below hits it; the one-element array is what
		// lets the lambda assign it.
		App.waitFor(() -> {
			for (int i = 0; i < pages.getChildCount(); i++) {
				list[0] = pages.getChildAt(i).findViewById(R.id.oneListId);
				if (shows(list[0], row))
					return true;
			}
			return false;
		});
		tap(list[0], row);
		// Returns the intent the courses screen started, after asserting that it targets opens.
		return next(mc, opens);
	}

	// ---------- 49 ----------

	@Test
	public void liveCourseDetailShowsScheduleDescriptionSignUpAndRecommendations() {
		App.loggedOut();
		Intent open = fromLivePage("口语直播课：旅行英语", LiveLessonDetailNewActivity.class);
		// The row carries its course_id from the backend listing inside the mapList extra.
		assertEquals("3", map(open, "mapList").get("course_id"));
		LiveLessonDetailNewActivity d = App.start(LiveLessonDetailNewActivity.class, open);
		App.waitFor(() -> text(d, R.id.title_live_lesson).equals("口语直播课：旅行英语"));
		assertEquals("视频直播", text(d, R.id.video_style));
		assertEquals("2030-06-01 20:00(机场与海关)", text(d, R.id.lesson_anpai));
		assertEquals("每周一次直播", text(d, R.id.lesson_jianjie));
		assertEquals("十年口语教学经验", text(d, R.id.teacher_jianjie));
		assertEquals("￥29", text(d, R.id.lesson_price));
		// For this live course the buy button is hidden.
		assertEquals(View.GONE, d.findViewById(R.id.buy).getVisibility());

		// the schedule opens in place, one row per lesson
		d.findViewById(R.id.list_detail).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.list_view).getVisibility());
		ListView schedule = d.findViewById(R.id.list_content);
		assertEquals(2, schedule.getAdapter().getCount());
		assertTrue(shows(schedule, "酒店入住") && shows(schedule, "2030-06-08 20:00"));
		d.findViewById(R.id.bt_know).performClick();
		// Advancing the main looper by one second lets the closing of the schedule complete before
		// its visibility is checked.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(View.GONE, d.findViewById(R.id.list_view).getVisibility());

		d.findViewById(R.id.jianjie_detail).performClick();
		// The description is passed to the text viewer as HTML under the url extra.
		assertEquals("<p>四次直播，带你说出旅行必备句子。</p>", next(d, ShowWebViewText.class).getStringExtra("url"));
		d.findViewById(R.id.lesson_apply).performClick(); // 马上报名
		assertEquals("http://www.lessonhub.example/wap/about", next(d, ShowWeb.class).getStringExtra("url"));
		ViewGroup ask = d.findViewById(R.id.ll_2);
		ask.getChildAt(0).performClick();
		next(d, Consult.class);
		ask.getChildAt(2).performClick();
		// The third ask button opens a confirmation; accepting it starts a dial intent with the
		// phone number.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals("tel:4001234567", shadowOf(d).getNextStartedActivity().getDataString());
		// Recommended courses are tagged with their course_id, so tag "2" picks course 2.
		d.findViewById(R.id.recommend_lesson_container).findViewWithTag("2").performClick();
		Intent grid = next(d, MyCourseGridActivity.class);
		assertEquals("2", map(grid, "mapList").get("course_id"));
		assertEquals(1, grid.getIntExtra("COURSE_TYPE", 0));

		// a replay's recommendation shows the recommended course's description as plain text
		Intent replay = new Intent(d, LiveLessonDetailNewActivity.class);
		// Course 4 is a replay: its recommendation for course 3 shows that course's description in
		// the price field, with the HTML tags removed.
		replay.putExtra("mapList", new java.util.HashMap<>(Map.of("title", "口语直播回放：日常寒暄", "course_id", "4")));
		LiveLessonDetailNewActivity rd = App.start(LiveLessonDetailNewActivity.class, replay);
		ViewGroup recs = rd.findViewById(R.id.recommend_lesson_container);
		App.waitFor(() -> recs.findViewWithTag("3") != null);
		assertEquals("四次直播，带你说出旅行必备句子。",
				((TextView) recs.findViewWithTag("3").findViewById(R.id.adapter_curriculum_price)).getText().toString());

		// a course the backend does not know: its msg, and no content
		Intent gone = new Intent(d, LiveLessonDetailNewActivity.class);
		gone.putExtra("mapList", new java.util.HashMap<>(Map.of("title", "x", "course_id", "999")));
		LiveLessonDetailNewActivity none = App.start(LiveLessonDetailNewActivity.class, gone);
		App.waitFor(() -> "课程不存在".equals(ShadowToast.getTextOfLatestToast()));
		// For an unknown id, the backend's message is shown as a toast and the whole root view is
		// hidden.
		assertEquals(View.GONE, none.findViewById(R.id.rootview).getVisibility());
	}

	@Test
	public void replayCourseIsBoughtThroughTheOrderThenWatched() throws Exception {
		App.loggedOut();
		Intent open = fromLivePage("口语直播回放：餐厅点餐", LiveLessonDetailNewActivity.class);
		// A controller is built instead of using App.start so the test can pause and resume the
		// screen, which makes it reload after the login and after the purchase.
		ActivityController<LiveLessonDetailNewActivity> c = Robolectric.buildActivity(LiveLessonDetailNewActivity.class, open).setup();
		LiveLessonDetailNewActivity d = c.get();
		App.waitFor(() -> text(d, R.id.adapter_mycurriculum_videoNumber).equals("￥19  购买观看回放"));
		assertEquals("视频回放", text(d, R.id.video_style));
		assertEquals(View.GONE, d.findViewById(R.id.apply).getVisibility());
		d.findViewById(R.id.adapter_mycurriculum_videoNumber).performClick();
		// While logged out, the buy button leads to login rather than to the order.
		next(d, UserLogin.class);

		String mobile = App.login();
		c.pause().resume(); // back from the login screen
		App.waitFor(() -> text(d, R.id.adapter_mycurriculum_videoNumber).equals("￥19  购买观看回放"));
		d.findViewById(R.id.adapter_mycurriculum_videoNumber).performClick();
		Intent order = next(d, MakeOutOrder.class);
		// The order carries courseType 3, the same value App.own later uses to mark course 7 as
		// owned.
		assertEquals(3, order.getIntExtra("courseType", 0));
		assertEquals("7", map(order, "map").get("course_id"));

		App.own(mobile, "3", "7"); // the order paid
		c.pause().resume();
		// Once the course is owned, the same button's label changes from the price to watching the
		// replay.
		App.waitFor(() -> text(d, R.id.adapter_mycurriculum_videoNumber).equals("观看视频回放"));
		d.findViewById(R.id.adapter_mycurriculum_videoNumber).performClick();
		Intent watch = next(d, VideoPlayerActivity.class);
		// The player receives IS_LIVE "1" and the course id as VIDEO_ID.
		assertEquals("1", watch.getStringExtra("IS_LIVE"));
		assertEquals("7", watch.getStringExtra("VIDEO_ID"));
		Media.lasting(1000); // the clip, as a device decodes it
		VideoPlayerActivity v = App.start(VideoPlayerActivity.class, watch);
		Media.player(v.findViewById(R.id.videoplayer_video)).startButton.performClick(); // play
		// The null check comes first because the player may not exist yet when the condition is
		// first evaluated.
		App.waitFor(() -> JCMediaManager.instance().mediaPlayer != null && JCMediaManager.instance().mediaPlayer.isPlaying());
		assertEquals(DataSource.toDataSource(CLIP), shadowOf(JCMediaManager.instance().mediaPlayer).getDataSource());
	}

	// ---------- 50 ----------

	@Test
	public void myLiveLessonsEmptyLeadsToCoursesThenListsFiltersAndOpens() throws Exception {
		// Logged in but owning nothing yet, so the list first shows its empty view.
		String mobile = App.login();
		Main main = App.startMain();
		Main.tabHost.setCurrentTab(4);
		App.idle();
		Activity my = main.getLocalActivityManager().getCurrentActivity();
		my.getWindow().getDecorView().findViewWithTag("2").performClick(); // 我的直播课
		MyLiveLesson none = App.follow(my);
		App.waitFor(() -> none.findViewById(R.id.goneOrVisibleL).getVisibility() == View.VISIBLE);
		none.findViewById(R.id.orderOrCourseBtn).performClick(); // 快去选择课程吧
		// The empty view's button switches the main screen to tab 1 and finishes the list screen.
		assertEquals(1, Main.tabHost.getCurrentTab());
		assertTrue(none.isFinishing());

		// Owning course 3 (live) and course 7 (replay) gives one row of each kind for the filters
		// to separate.
		App.own(mobile, "3", "3");
		App.own(mobile, "3", "7");
		my.getWindow().getDecorView().findViewWithTag("2").performClick();
		MyLiveLesson ml = App.follow(my);
		ListView list = ml.findViewById(R.id.activity_myLiveLessonList);
		App.waitFor(() -> shows(list, "口语直播课：旅行英语") && shows(list, "口语直播回放：餐厅点餐"));
		assertEquals(View.GONE, ml.findViewById(R.id.goneOrVisibleL).getVisibility());

		// Each entry is {menu label, title that stays, title that disappears}. The wait is on the
		// disappearance, because the list already showed both titles before filtering.
		String[][] filters = { { "在线直播", "口语直播课：旅行英语", "口语直播回放：餐厅点餐" }, { "精品回放", "口语直播回放：餐厅点餐", "口语直播课：旅行英语" } };
		for (String[] f : filters) {
			ml.findViewById(R.id.act_cur_ll).performClick();
			// The filter menu is a popup window; the latest popup of the application holds the
			// list to tap.
			ListView menu = shadowOf(ml.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.activity_myLiveLesson_pop_list);
			tap(menu, f[0]);
			App.waitFor(() -> !shows(list, f[2]));
			assertEquals(f[0], text(ml, R.id.title_tv));
			assertTrue(shows(list, f[1]));
		}
		tap(list, "口语直播回放：餐厅点餐");
		Intent open = next(ml, LiveLessonDetailNewActivity.class);
		assertEquals("7", map(open, "mapList").get("course_id"));
		LiveLessonDetailNewActivity d = App.start(LiveLessonDetailNewActivity.class, open);
		// The owned replay opened from this list shows the watch label directly, with no purchase
		// step.
		App.waitFor(() -> text(d, R.id.adapter_mycurriculum_videoNumber).equals("观看视频回放"));
	}

	// ---------- 51 ----------

	@Test
	public void coursePackageListsItsCoursesAndIsBought() {
		App.loggedOut();
		// A course package appears as a row on the same live page but opens its own list screen.
		Intent open = fromLivePage("新概念套餐（第一册+第二册）", FavorableLessonListActivity.class);
		FavorableLessonListActivity p = App.start(FavorableLessonListActivity.class, open);
		ListView list = p.findViewById(R.id.favorablelesson_list);
		App.waitFor(() -> shows(list, "新概念英语第一册（免费）") && shows(list, "新概念英语第二册精讲"));
		View bar = p.findViewById(R.id.all);
		// The bar shows the package price next to the original price.
		assertEquals("￥89.00", ((TextView) bar.findViewById(R.id.lesson_price)).getText().toString());
		assertEquals("￥99.00", ((TextView) bar.findViewById(R.id.origin_price)).getText().toString());
		tap(list, "新概念英语第二册精讲");
		Intent grid = next(p, MyCourseGridActivity.class);
		assertEquals("2", map(grid, "mapList").get("course_id"));

		p.findViewById(R.id.lesson_apply).performClick();
		// The apply button first leads to login; after App.login, the same button opens the order.
		next(p, UserLogin.class);
		App.login();
		p.findViewById(R.id.lesson_apply).performClick();
		Intent order = next(p, MakeOutOrder.class);
		// A default of -1 keeps a missing extra from matching the expected courseType 0.
		assertEquals(0, order.getIntExtra("courseType", -1));
		assertEquals("5", map(order, "map").get("course_id"));
	}

	// ---------- 52 ----------

	@SuppressWarnings("unchecked")
	static Map<String, Object> live22() throws Exception {
		// Reaches the stub server's private rows method by reflection; the null receiver passed to
		// invoke requires rows to be static.
		Method rows = Class.forName("stubs.server.NceServer").getDeclaredMethod("rows", String.class);
		rows.setAccessible(true);
		// The path is the first clazz row, then its second section, then that section's second
		// unit, then its live map; get(1) is the second entry because indexes start at 0.
		Map<String, Object> c = ((List<Map<String, Object>>) rows.invoke(null, "clazz")).get(0);
		Map<String, Object> sec = ((List<Map<String, Object>>) c.get("sections")).get(1);
		return (Map<String, Object>) ((List<Map<String, Object>>) sec.get("units")).get(1).get("live");
	}

	static void rotate(ActivityController<LiveActivity> c) {
		Configuration conf = new Configuration(c.get().getResources().getConfiguration());
		// The configuration's orientation follows the requested one: sensor landscape maps to
		// landscape, and every other value maps to portrait.
		int o = c.get().getRequestedOrientation();
		conf.orientation = o == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ? Configuration.ORIENTATION_LANDSCAPE
				: Configuration.ORIENTATION_PORTRAIT;
		// configurationChange delivers the new configuration to the activity controlled by c.
		c.configurationChange(conf);
	}

	@Test
	public void liveClassroomJoinsSwitchesTabsRaisesHandRotatesAndLeaves() throws Exception {
		String mobile = App.login();
		// App.own is called with "1", the same value later sent as clazz_id, so the classroom
		// lesson can be joined.
		App.own(mobile, "2", "1");
		Map<String, Object> live = live22();
		Object time = live.get("time");
		Intent join;
		// The lesson time is changed only while the join intent is obtained. The finally block
		// puts the saved value back, so later tests see the original data even when an assertion
		// fails.
		try {
			live.put("time", "2024-01-01 20:00"); // the lesson is on now
			Intent i = new Intent(Robolectric.setupActivity(Activity.class), LiveLessonByClassLessonActivity.class);
			i.putExtra("clazz_id", "1");
			i.putExtra("section_id", "2");
			i.putExtra("su_id", "22");
			i.putExtra("title", "周末直播答疑");
			LiveLessonByClassLessonActivity lesson = App.start(LiveLessonByClassLessonActivity.class, i);
			App.waitFor(() -> text(lesson, R.id.live_state_tv).equals("直播进行中"));
			lesson.findViewById(R.id.live_go_button).performClick();
			join = next(lesson, LiveActivity.class);
		} finally {
			live.put("time", time);
		}
		// visible() makes the window visible after setup, before any views are clicked.
		ActivityController<LiveActivity> c = Robolectric.buildActivity(LiveActivity.class, join).setup().visible();
		LiveActivity la = c.get();
		// the system applies the manifest's orientation (Robolectric does not)
		la.setRequestedOrientation(la.getPackageManager().getActivityInfo(la.getComponentName(), 0).screenOrientation);
		// Joining shows a toast; toast() idles first, so that toast is the latest one.
		assertEquals("加入成功", toast());
		assertEquals(View.GONE, la.findViewById(R.id.rl_window).getVisibility());
		assertEquals("周末直播答疑", text(la, R.id.title));

		// document first; the chat and vote buttons show their pages and light their icons
		View chat = (View) la.findViewById(R.id.iv_chat).getParent(), vote = (View) la.findViewById(R.id.iv_vote).getParent();
		chat.performClick();
		App.idle();
		// getCreatedFromResId tells which drawable the background was made from, and that is how
		// lit and unlit icons are told apart.
		assertEquals(R.drawable.live_bottom_icon3_c, shadowOf(la.findViewById(R.id.iv_chat).getBackground()).getCreatedFromResId());
		assertEquals("ChatFragment", la.getSupportFragmentManager().findFragmentById(R.id.ll_fragment).getClass().getSimpleName());
		vote.performClick();
		assertEquals(R.drawable.live_bottom_icon2_b, shadowOf(la.findViewById(R.id.iv_vote).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.live_bottom_icon3_a, shadowOf(la.findViewById(R.id.iv_chat).getBackground()).getCreatedFromResId());

		// a raised hand waits ten seconds for the teacher, then comes down
		la.findViewById(R.id.txtHand).performClick();
		assertEquals("举手中,等待老师邀请!", toast());
		// Eleven seconds covers the ten-second wait, so the hand comes down and the teacher-busy
		// toast follows.
		ShadowLooper.idleMainLooper(11, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("老师很忙,请稍后再试!", toast());
		assertEquals(R.drawable.live_bottom_icon4_c, shadowOf(la.findViewById(R.id.iv4).getBackground()).getCreatedFromResId());

		// Each click on the definition button switches quality: standard comes first, then high.
		la.findViewById(R.id.imgbt_defintion).performClick();
		assertEquals("切换标清播放", toast());
		la.findViewById(R.id.imgbt_defintion).performClick();
		assertEquals("切换高清播放", toast());

		// full screen and back
		la.findViewById(R.id.imgbt_match).performClick();
		// rotate reads the orientation the activity just requested and applies the matching
		// configuration, because the controller does not rotate by itself.
		rotate(c);
		assertEquals(View.GONE, la.findViewById(R.id.ll_icon).getVisibility());
		// A back press while in full screen leaves full screen instead of closing; isFinishing
		// staying false checks this.
		la.onBackPressed();
		rotate(c);
		assertEquals(View.VISIBLE, la.findViewById(R.id.ll_icon).getVisibility());
		assertFalse(la.isFinishing());

		// leaving asks first
		la.onBackPressed();
		assertEquals(View.VISIBLE, la.findViewById(R.id.rl_finish_dialog).getVisibility());
		// tv_stay closes the confirmation and keeps the classroom open. The title bar's back
		// button then opens the confirmation again, and tv_finish_live ends the activity.
		la.findViewById(R.id.tv_stay).performClick();
		assertEquals(View.GONE, la.findViewById(R.id.rl_finish_dialog).getVisibility());
		la.findViewById(R.id.leftImgBtn).performClick();
		la.findViewById(R.id.tv_finish_live).performClick();
		assertTrue(la.isFinishing());
		// The leave toast is checked only after destroy, so the lifecycle is run to its end before
		// the toast is read.
		c.pause().stop().destroy();
		assertEquals("您已经退出直播间", toast());
	}
}
