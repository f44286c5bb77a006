/*
 * Covers the feedback screen opened from the my tab and the share sheet that several reading
 * screens use. feedback() starts the main screen and follows the tagged entry to the feedback
 * screen. coins() reads the user's score from the backend, so share rewards can be compared before
 * and after. The tests check sending and keeping messages, pull-to-refresh, which shares earn
 * coins, the share button on three other screens, and the picture used when none is given.
 */
package jobs.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import activity.collect.ReadCollectActivity;
import activity.common.MainMyself;
import activity.consult.Consult;
import activity.read.readDetail;
import activity.read.share.Share;
import activity.read1.MorningReadForVideoPlay;
import activity.read1.ReadDetailTwo;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import cn.evvivel.Main;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;
import core.module.LoginManager;
import other.FileManager;

/** Jobs 89 and 90: feedback (Consult, from the "myself" tab) and share (its coin report, its default picture). */
@RunWith(AppTestRunner.class)
public class ConsultShareTest {
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(android.app.Activity a, int id) {
		// Searching the decor view finds ids anywhere in the window, including the title bar.
		return text(a.getWindow().getDecorView(), id);
	}

	static Consult feedback() {
		Main main = App.startMain();
		Main.tabHost.setCurrentTab(4);
		App.idle();
		MainMyself my = (MainMyself) main.getLocalActivityManager().getCurrentActivity();
		// Tag "7" is the feedback entry on the my tab; App.follow then returns the screen it
		// opened.
		my.getWindow().getDecorView().findViewWithTag("7").performClick();
		return App.follow(my);
	}

	@Test
	public void feedbackShowsItsTitleAndWelcomeAndKeepsTheUsersMessages() {
		App.login();
		Consult c = feedback();
		assertEquals("意见反馈", text(c, R.id.title));
		ListView lv = c.findViewById(R.id.fb_reply_list);
		// Row 0 is the welcome message shown before the user has written anything.
		assertEquals("您学习中有任何意见和建议请在这里畅所欲言", text(lv.getAdapter().getView(0, null, lv), R.id.umeng_fb_reply_content));
		int before = lv.getAdapter().getCount();
		EditText in = c.findViewById(R.id.fb_send_content);
		c.findViewById(R.id.fb_send_btn).performClick(); // empty: nothing is sent
		in.setText("视频能不能倍速播放？");
		c.findViewById(R.id.fb_send_btn).performClick();
		App.idle();
		assertEquals("", in.getText().toString());
		// Exactly one row is added, for the sent text, which shows that the empty click added
		// none; the input is also cleared after sending.
		assertEquals(before + 1, lv.getAdapter().getCount());
		View mine = lv.getAdapter().getView(before, null, lv);
		assertEquals("视频能不能倍速播放？", text(mine, R.id.umeng_fb_reply_content));
		// The date is checked only by its yyyy-MM-dd HH:mm:ss shape, since the actual value
		// depends on the clock.
		assertTrue(text(mine, R.id.umeng_fb_reply_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// pulling down syncs: the spinner shows, and goes when the answer is in
		SwipeRefreshLayout swipe = c.findViewById(R.id.fb_reply_refresh);
		long t = SystemClock.uptimeMillis();
		// A down event, a 600-pixel drag and an up event with rising times make the refresh layout
		// start refreshing.
		swipe.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		swipe.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
		swipe.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
		// Child 0 of the refresh layout is checked as the spinner: visible right after the
		// gesture, and gone once the queued work has run.
		assertEquals(View.VISIBLE, swipe.getChildAt(0).getVisibility());
		App.idle();
		assertEquals(View.GONE, swipe.getChildAt(0).getVisibility());

		// the conversation is kept: opened again, the message is still there
		c.finish();
		Consult again = feedback();
		ListView lv2 = again.findViewById(R.id.fb_reply_list);
		assertEquals(before + 1, lv2.getAdapter().getCount());
		assertEquals("视频能不能倍速播放？", text(lv2.getAdapter().getView(before, null, lv2), R.id.umeng_fb_reply_content));
	}

	static int coins() throws Exception {
		// The logged-in user's auth code comes from LoginManager.userInfo, and the score in the
		// reply's msg is the coin balance compared in the share test.
		return App.post("nce4user/info", "auth=" + LoginManager.userInfo.get("auth_code")).getJSONObject("msg").getInt("score");
	}

	@Test
	public void sharingATalkReportsTheShareAndOnlyTodaysReadingEarnsCoinsOnce() throws Exception {
		App.login();
		readDetail d = App.start(readDetail.class, new Intent().putExtra("read", "list").putExtra("title", "t").putExtra("talk_id", "2"));
		// The header view appearing is the sign that talk 2 has loaded.
		App.waitFor(() -> d.findViewById(R.id.read_header_title_tv) != null);
		int coins = coins();
		// nothing read today: the talk's link is shared, no coins
		d.findViewById(R.id.share_tv).performClick();
		App.waitFor(() -> "分享成功...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(coins, coins());

		// read today: the reading is shared, reported, and the first share earns coins
		App.post("nce4talk/commit1", "auth=" + LoginManager.userInfo.get("auth_code") + "&talk_id=2&content=Sorry, sir.");
		// The reset clears the earlier toast, so no toast left over from the first share is
		// present when the second share is clicked.
		ShadowToast.reset();
		d.findViewById(R.id.share_tv).performClick();
		View reward = d.findViewById(R.id.share_back_rl);
		App.waitFor(() -> reward.getVisibility() == View.VISIBLE);
		// The first share after reading adds 2 coins; for example, a balance of 10 becomes 12.
		assertEquals(coins + 2, coins());
		reward.performClick();
		assertEquals(View.GONE, reward.getVisibility());
		d.findViewById(R.id.share_tv).performClick();
		// A second share gives the toast without the trailing dots, shows no reward view and adds
		// no coins.
		App.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, reward.getVisibility());
		assertEquals(coins + 2, coins());
	}

	@Test
	public void theOtherScreensShareThroughTheSameSheet() throws Exception {
		App.login();
		// Each row holds the screen class, the name of the id extra, the id value and the share
		// view's id; every screen is opened with read "today".
		Object[][] callers = {{MorningReadForVideoPlay.class, "cast_id", "101", R.id.share_tv},
				{ReadDetailTwo.class, "talk_id", "1", R.id.share_tv}, {ReadCollectActivity.class, "act_id", "1", R.id.share_iv}};
		for (Object[] c : callers) {
			@SuppressWarnings("unchecked")
			android.app.Activity a = App.start((Class<android.app.Activity>) c[0], new Intent().putExtra((String) c[1], (String) c[2]).putExtra("read", "today"));
			View share = a.findViewById((Integer) c[3]);
			App.waitFor(() -> share.getVisibility() == View.VISIBLE);
			ShadowToast.reset();
			share.performClick();
			App.waitFor(() -> "分享成功...".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void aShareWithoutAPictureUsesTheAppLogo() {
		App.loggedOut();
		readDetail d = App.start(readDetail.class, new Intent().putExtra("read", "list").putExtra("title", "t").putExtra("talk_id", "1"));
		int[] got = {-1};
		// The callback stores the result code it is given, and the wait is for 1.
		Share.getShare(d).showShare("新概念英语", "http://www.app.example/wap/about", "", "", Share.IMG_TYPE_WEB, i -> got[0] = i);
		App.waitFor(() -> got[0] == 1);
		// the picture is R.drawable.logo, by the number the code names
		assertEquals(2130837987, R.drawable.logo);
		// The default picture is expected to be saved, non-empty, under the download directory's
		// long folder, named by that resource number.
		assertTrue(new File(FileManager.sdDownloadDir + "long/2130837987").length() > 0);
	}
}
