/*
 * Tests check the home tab hosted in Main against the backend's own home reply (casts, rotate and
 * clazz), which each test fetches directly and compares with the screen. Each entry is tapped and
 * the queued intent checked for its target and extras rather than launched, except where
 * App.follow brings up a page that itself needs checking. Banner slides are read from the
 * gallery's private page list by reflection. Further tests check that the new badge stays hidden
 * after its item opens, that a cached home reply fills the sections at create time, and that the
 * class entry changes with login and class state.
 */
package jobs.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import activity.collect.ReadCollectActivity;
import activity.common.MainHomePage;
import activity.common.MainTopic;
import activity.curriculum.LessonDetail;
import activity.funenglish.FunEnglishList;
import activity.read1.MorningReadForVideoPlay;
import activity.read1.MorningReadTabViewPager;
import activity.read1.ReadDetailTwo;
import activity.read1.ReadIndex;
import activity.read1.TVDaren;
import activity.wordpk.WordPKIndex;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TextView;
import cn.evvivel.Main;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;
import core.container.ShowWeb;
import core.container.ShowWebViewText;
import core.module.LoginManager;
import core.widget.GalleryViewPager;

/** The home tab (job 3) and the web pages it opens (job 6). */
@RunWith(AppTestRunner.class)
public class HomeTest {
	/**
	 * After startMain the home tab is Main's current local activity.
	 */
	private static MainHomePage home(Main main) {
		return (MainHomePage) main.getLocalActivityManager().getCurrentActivity();
	}

	/** The first item of a home section, once the home reply has drawn it. */
	private static View first(Activity home, int table) {
		TableLayout t = (TableLayout) home.findViewById(table);
		// Waits until the home reply has added rows, then takes the first cell of the first row.
		App.waitFor(() -> t.getChildCount() > 0);
		return ((ViewGroup) t.getChildAt(0)).getChildAt(0);
	}

	private static Intent next(Activity a, Class<?> cls) {
		// Takes the intent off the queue, so each call sees the next start only; the class check
		// fails the test on a wrong screen.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void homeShowsTheSectionsAndEachEntryOpensItsScreen() throws Exception {
		App.loggedOut();
		MainHomePage home = home(App.startMain());
		JSONArray casts = App.post("nce4index/home", "platform=android").getJSONObject("msg").getJSONArray("casts");
		// Indexed by cate_id: 0 is the first table, 1 the second, 2 the third; cate 0 opens
		// ReadDetailTwo with talk_id, the others MorningReadForVideoPlay with cast_id.
		int[] tables = {R.id.homepage_tableLayout_chenduzhuanji, R.id.homepage_tableLayout, R.id.homepage_tableLayout_genjdushu};
		for (int k = 0; k < casts.length(); k++) {
			JSONObject section = casts.getJSONObject(k);
			int cate = section.getInt("cate_id");
			JSONObject cast = section.getJSONArray("cast").getJSONObject(0);
			View item = first(home, tables[cate]);
			assertEquals(cast.getString("title"), ((TextView) item.findViewById(R.id.title)).getText().toString());
			item.performClick();
			Intent opened = next(home, cate == 0 ? ReadDetailTwo.class : MorningReadForVideoPlay.class);
			assertEquals(cast.getString("cast_id"), opened.getStringExtra(cate == 0 ? "talk_id" : "cast_id"));
		}
		ViewGroup tabs = (ViewGroup) home.findViewById(R.id.tab_all);
		tabs.getChildAt(0).performClick();
		next(home, FunEnglishList.class);
		// Shortcut 2 opens TVDaren for cate_id "2"; shortcut 1 is not tapped here.
		tabs.getChildAt(2).performClick();
		assertEquals("2", next(home, TVDaren.class).getStringExtra("cate_id"));
		tabs.getChildAt(3).performClick();
		next(home, MorningReadTabViewPager.class);
		home.findViewById(R.id.everyday_morningread).performClick();
		next(home, ReadIndex.class);
		home.findViewById(R.id.words_pk).performClick();
		next(home, WordPKIndex.class);
		// the contest banner, and its prize description as an HTML page
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_act).getVisibility());
		home.findViewById(R.id.rl_act).performClick();
		ReadCollectActivity contest = App.follow(home);
		// The contest's desc is fetched with the act_id the contest screen was given.
		String desc = App.post("nce4act/index", "act_id=" + contest.getIntent().getStringExtra("act_id")).getJSONObject("msg")
				.getString("desc");
		View more = contest.findViewById(R.id.lookmore);
		// Clicks again on every wait round until something starts, since early clicks may start
		// nothing.
		App.waitFor(() -> {
			more.performClick();
			return shadowOf(contest).peekNextStartedActivity() != null;
		});
		ShowWebViewText page = App.follow(contest);
		// The prize text reaches the web view through loadDataWithBaseURL, whose data must equal
		// desc.
		assertEquals(desc, shadowOf((WebView) page.findViewById(R.id.ttskWebview)).getLastLoadDataWithBaseURL().data);
	}

	/** A banner page as the gallery holds it (slide i of n sits after the copy of the last one). */
	@SuppressWarnings("unchecked")
	static View slide(Activity home, int i) throws Exception {
		GalleryViewPager g = (GalleryViewPager) home.findViewById(R.id.gallery);
		App.waitFor(() -> g.getAdapter() != null);
		Field views = GalleryViewPager.class.getDeclaredField("views");
		views.setAccessible(true);
		List<View> pages = (List<View>) views.get(g);
		// With several banners the list starts with a copy of the last one, so slide i sits at i +
		// 1; e.g. slide 0 of 3 is pages.get(1).
		return pages.get(pages.size() > 1 ? i + 1 : i);
	}

	@Test
	public void bannerWithATopicSwitchesToTopicsOthersOpenTheirWebPage() throws Exception {
		Main main = App.startMain();
		MainHomePage home = home(main);
		JSONArray rotate = App.post("nce4index/home", "platform=android").getJSONObject("msg").getJSONArray("rotate");
		for (int i = 0; i < rotate.length(); i++) {
			JSONObject banner = rotate.getJSONObject(i);
			slide(home, i).performClick();
			// A banner without topic_id opens its URL in ShowWeb; one with a topic switches Main
			// to the topics tab instead.
			if (banner.optString("topic_id").isEmpty()) {
				ShowWeb web = App.follow(home);
				assertEquals(banner.getString("title"), ((TextView) web.findViewById(R.id.title)).getText().toString());
				assertEquals(banner.getString("url"), shadowOf((WebView) web.findViewById(R.id.ttskWebview)).getLastLoadedUrl());
			} else {
				App.idle();
				assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MainTopic);
				// Going back to tab 0 puts the home screen up again for the next slide.
				main.getTabHost().setCurrentTab(0);
			}
		}
	}

	@Test
	public void newBadgeShowsUntilItsItemIsOpened() {
		MainHomePage home = home(App.startMain());
		View item = first(home, R.id.homepage_tableLayout);
		assertEquals(View.VISIBLE, item.findViewById(R.id.is_new).getVisibility());
		TableLayout t = (TableLayout) home.findViewById(R.id.homepage_tableLayout);
		// The second cell of the first row is not new, so its badge is hidden from the start.
		assertEquals(View.GONE, ((ViewGroup) t.getChildAt(0)).getChildAt(1).findViewById(R.id.is_new).getVisibility());
		item.performClick();
		assertEquals(View.GONE, first(home, R.id.homepage_tableLayout).findViewById(R.id.is_new).getVisibility());
		// and stays hidden on the next start
		home = home(App.startMain());
		assertEquals(View.GONE, first(home, R.id.homepage_tableLayout).findViewById(R.id.is_new).getVisibility());
	}

	@Test
	public void theLastHomeReplyIsDrawnBeforeTheNetworkAnswers() {
		first(home(App.startMain()), R.id.homepage_tableLayout);
		// a second start: the cached reply fills the sections in onCreate, with no reply yet
		Main again = Robolectric.buildActivity(Main.class).create().start().get();
		TableLayout t = (TableLayout) home(again).findViewById(R.id.homepage_tableLayout);
		assertTrue(t.getChildCount() > 0);
	}

	@Test
	public void myClassEntryFollowsTheClassTheUserTakes() throws Exception {
		App.loggedOut();
		Main main = App.startMain();
		MainHomePage home = home(main);
		View lesson = home.findViewById(R.id.lesson);
		assertEquals(View.VISIBLE, lesson.getVisibility());
		// signed out: the entry opens the class the home reply names
		JSONObject clazz = App.post("nce4index/home", "platform=android").getJSONObject("msg").getJSONObject("clazz");
		App.waitFor(() -> {
			lesson.performClick();
			return shadowOf(home).peekNextStartedActivity() != null;
		});
		Intent opened = next(home, LessonDetail.class);
		assertEquals(clazz.getString("clazz_id"), opened.getStringExtra("clazz_id"));
		assertEquals(clazz.getString("title"), opened.getStringExtra("title"));
		// signed in without a class: the entry goes
		App.login();
		// Leaving the home tab and coming back makes the home reload for the now logged-in user.
		main.getTabHost().setCurrentTab(4);
		main.getTabHost().setCurrentTab(0);
		App.waitFor(() -> lesson.getVisibility() == View.GONE);
		// the user opens a trial of a class and comes back to the home tab
		App.post("nce4clazz/open", "auth=" + LoginManager.userInfo.get("auth_code") + "&clazz_id=1");
		main.getTabHost().setCurrentTab(4);
		main.getTabHost().setCurrentTab(0);
		App.waitFor(() -> lesson.getVisibility() == View.VISIBLE);
		lesson.performClick();
		assertEquals("1", next(home, LessonDetail.class).getStringExtra("clazz_id"));
	}
}
