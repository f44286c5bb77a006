/*
 * Drives the index screen hosted in the main screen's tab 5 from start to finish. It first fetches
 * the same listing the screen loads, using App.post. It then checks the slogan, the participant
 * count, the read card, each course image and each banner against that response, and ends with the
 * back press. The expected values come from the live response rather than fixed text, so the test
 * follows whatever the backend serves.
 */
package jobs.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import activity.common.MainIndex;
import activity.my.MyCourseGridActivity;
import activity.my.MyFreeCourseGridActivity;
import activity.read.morningRead;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.evvivel.Main;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;
import core.container.ShowWeb;

/** The older index screen (job 4), hosted as Main's tab 5. */
@RunWith(AppTestRunner.class)
public class IndexTest {
	@Test
	public void indexTabShowsTodaysReadAndCourseCardsThatOpenTheirScreens() throws Exception {
		Main main = App.startMain();
		// Clicking the tab view switches the hosted activity, so the local activity manager's
		// current activity is then the index screen that the cast expects.
		main.getTabHost().getTabWidget().getChildTabViewAt(5).performClick();
		MainIndex index = (MainIndex) main.getLocalActivityManager().getCurrentActivity();
		JSONObject msg = App.post("nce4index/listandroid3", "").getJSONObject("msg");
		JSONObject talk = msg.getJSONArray("talk").getJSONObject(0);
		TextView slogan = (TextView) index.findViewById(R.id.a_index_slogan_tv);
		// The slogan is filled in after the screen's own request returns, so the test waits for
		// non-empty text before comparing.
		App.waitFor(() -> slogan.getText().length() > 0);
		assertEquals(talk.getString("slogan"), slogan.getText().toString());
		// The count is shown with a suffix after the number; for example, people 12 is expected as
		// "12人参与".
		assertEquals(talk.getInt("people") + "人参与", ((TextView) index.findViewById(R.id.a_index_play_tv)).getText().toString());
		index.findViewById(R.id.a_index_rl_read).performClick();
		assertEquals(morningRead.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		// the 新概念 card: each course opens the free or the paid course grid with its info
		View card = ((LinearLayout) index.findViewById(R.id.a_index_course_ll)).getChildAt(0);
		assertEquals("新概念", ((TextView) card.findViewById(R.id.title_text)).getText().toString());
		int[] imgs = {R.id.img_1, R.id.img_2};
		for (int k = 0; k < 2; k++) {
			JSONObject course = msg.getJSONObject("courses").getJSONArray("c1").getJSONObject(k);
			card.findViewById(imgs[k]).performClick();
			App.waitFor(() -> shadowOf(index).peekNextStartedActivity() != null);
			Intent grid = shadowOf(index).getNextStartedActivity();
			// An is_free of "1" expects the free course grid, and any other value, such as "0",
			// expects the paid grid.
			Class<?> cls = "1".equals(course.getString("is_free")) ? MyFreeCourseGridActivity.class : MyCourseGridActivity.class;
			assertEquals(cls.getName(), grid.getComponent().getClassName());
			assertEquals(course.getString("id"), ((Map<?, ?>) grid.getSerializableExtra("mapList")).get("course_id"));
			// The default of 0 makes a missing COURSE_TYPE extra fail against the expected 1.
			assertEquals(1, grid.getIntExtra("COURSE_TYPE", 0));
		}
		// each banner opens its page in ShowWeb, a page the backend serves
		JSONArray rotate = msg.getJSONArray("rotate");
		for (int i = 0; i < rotate.length(); i++) {
			String url = rotate.getJSONObject(i).getString("url");
			HomeTest.slide(index, i).performClick();
			ShowWeb web = App.follow(index);
			assertEquals(url, shadowOf((WebView) web.findViewById(R.id.ttskWebview)).getLastLoadedUrl());
			// Besides checking that the WebView received the URL, the page itself is fetched to
			// confirm that the backend answers it with HTTP 200.
			assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
		}
		// Back on the tab asks before leaving the app
		index.onBackPressed();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
