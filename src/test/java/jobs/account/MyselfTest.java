/*
 * Runs the settings, about, check-in and "myself" tab jobs on the real screens. Settings are
 * reached through the tab's title button. The tab's rows are found by their view tags "0" to "8",
 * and each tap is judged by the intent it started, so no target screen needs to run. The check-in
 * test reads the calendar cells through shownDays and checks the coins on screen and in the
 * backend.
 */
package jobs.account;

import static jobs.account.Account.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import activity.common.MainMyself;
import activity.consult.Consult;
import activity.my.MyCurricukum;
import activity.my.MyGoldRecharge;
import activity.my.MyLiveLesson;
import activity.my.MyOrder;
import activity.my.Setting;
import activity.my.UserLogin;
import activity.my.UserSet;
import activity.my.about;
import activity.my.checkIn;
import activity.read.MyMorningReadCommentWithTeacher;
import activity.read1.MyReplyAll;
import activity.videoplayer.download.aa.DownLoadVideo;
import cn.evvivel.NCE;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;
import core.container.ShowWeb;
import core.module.LoginManager;

/** Jobs 17-20: settings, about, the daily check-in, the "myself" tab. */
@RunWith(AppTestRunner.class)
public class MyselfTest {
	private static void tap(MainMyself my, String row) {
		my.getWindow().getDecorView().findViewWithTag(row).performClick();
	}

	private static Setting settings() {
		MainMyself my = myself();
		click(my, R.id.common_title_setting);
		return open(my);
	}

	@Test
	public void settingsClearCacheSwitchesUpdateCheckJoinUsAndLogOut() throws Exception {
		App.login();
		// A 1536 KiB file under the base dir's img folder gives the cache a known size. Its
		// 1,572,864 bytes show as "1M", so the size is rounded down to whole megabytes.
		File cached = new File(NCE.getBaseDir(), "img/a.jpg");
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[1536 * 1024]);
		}
		Setting set = settings();
		assertEquals("1M", text(set, R.id.tv));
		click(set, R.id.rl_switch_cahe);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("缓存已清除", toast());
		assertEquals("0M", text(set, R.id.tv));
		assertFalse(cached.exists());

		click(set, R.id.cb_wifi_play);
		click(set, R.id.cb_wifi_download);
		// Each checkbox click stores its flag as true in the WIFITAG preferences.
		assertTrue(set.getSharedPreferences("WIFITAG", 0).getBoolean("NOTWIFI_PLAY", false));
		assertTrue(set.getSharedPreferences("WIFITAG", 0).getBoolean("NOTWIFI_DOWNLOAD", false));

		click(set, R.id.rl_switch_update);
		toastIs("当前已是最新版本");

		assertEquals("加入我们", ((TextView) ((ViewGroup) set.findViewById(R.id.rl_switch_enter)).getChildAt(0)).getText().toString()); // the row is labelled as what it opens
		click(set, R.id.rl_switch_enter);
		// The row opens no screen of its own but ShowWeb, with a title and an about page URL.
		Intent join = shadowOf(set).getNextStartedActivity();
		assertEquals(ShowWeb.class.getName(), join.getComponent().getClassName());
		assertEquals("加入我们", join.getStringExtra("title"));
		assertTrue(join.getStringExtra("url").endsWith("/wap/about"));

		assertEquals("退出登录", text(set, R.id.btn_logout));
		click(set, R.id.btn_logout);
		assertEquals("已退出", toast());
		assertEquals("已退出", text(set, R.id.btn_logout));
		// Logging out empties the whole "common" preferences file and relabels the button.
		assertTrue(set.getSharedPreferences("common", 0).getAll().isEmpty());
		assertEquals(View.VISIBLE, backToMyself().findViewById(R.id.my_iv_login).getVisibility());
		// Pressed again while logged out, the button only reports that nobody is logged in.
		click(set, R.id.btn_logout);
		assertEquals("您还没有登录", toast());
	}

	@Test
	public void aboutShowsTheVersion() {
		Setting set = settings();
		click(set, R.id.rl_switch_about);
		about ab = open(set);
		assertEquals("版本号 ： 1.0", text(ab, R.id.versionName));
	}

	@Test
	public void dailyCheckInWithTheMonthCalendar() throws Exception {
		String mobile = App.login();
		MainMyself my = myself();
		assertEquals("签到拿金币", text(my, R.id.activity_common_my_checkin_tv));
		click(my, R.id.activity_common_my_checkin_ll);
		checkIn in = open(my);
		ViewFlipper flipper = in.findViewById(R.id.flipper);
		// The calendar fills asynchronously, so the test waits for its first page.
		App.waitFor(() -> flipper.getChildCount() > 0);
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the + 1; the title ends with a tab.
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月\t", text(in, R.id.currentMonth));
		// the screen shows the month's days, 1 to the last
		App.waitFor(() -> shownDays(flipper).size() == now.getActualMaximum(Calendar.DAY_OF_MONTH));
		assertEquals("1", shownDays(flipper).get(0));
		assertEquals("签到", text(in, R.id.activity_common_my_checkin_tv));
		assertEquals("0", text(in, R.id.activity_common_my_checkin_days_tv));
		click(in, R.id.activity_common_my_checkin_tv);
		toastIs("签到成功，获得5金币，已连续签到1天");
		assertEquals("已签到", text(in, R.id.activity_common_my_checkin_tv));
		// The first check-in is worth 5 coins, and the backend's score shows them.
		assertEquals(5, account(mobile, "secret1").getInt("score"));
		click(in, R.id.activity_common_my_checkin_tv);
		toastIs("今天已经签到过了");
		assertEquals(5, account(mobile, "secret1").getInt("score"));

		// a month back and forth: today is marked as checked in
		click(in, R.id.prevMonth);
		// The test's own calendar moves with the screen, so the expected title and day count are
		// those of the previous month.
		now.add(Calendar.MONTH, -1);
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月\t", text(in, R.id.currentMonth));
		App.waitFor(() -> shownDays(flipper).size() == now.getActualMaximum(Calendar.DAY_OF_MONTH));
		click(in, R.id.nextMonth);
		// A checked-in cell has a background, which shownDays reports as " checked" after the day
		// number.
		String todayShown = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + " checked";
		App.waitFor(() -> shownDays(flipper).contains(todayShown));
		assertEquals(1, shownDays(flipper).stream().filter(d -> d.endsWith("checked")).count());

		// back on the tab, the header shows the coins and the check-in
		MainMyself back = backToMyself();
		// The coin count reaches the header asynchronously, so it is awaited.
		App.waitFor(() -> "5".equals(text(back, R.id.tv_gold)));
		assertEquals("已签到", text(back, R.id.activity_common_my_checkin_tv));
	}

	/** The days the calendar shows on the screen, a checked-in day as "N checked". */
	static List<String> shownDays(ViewFlipper flipper) {
		List<String> days = new ArrayList<String>();
		View grid = flipper.getCurrentView();
		// Until the page is shown and laid out, it has no usable cells. The empty list keeps the
		// callers' size waits polling.
		if (grid == null || !grid.isShown() || grid.getHeight() == 0)
			return days;
		for (int i = 0; i < ((GridView) grid).getChildCount(); i++) {
			TextView cell = (TextView) ((GridView) grid).getChildAt(i);
			// Cells with empty text are blanks and are left out, so the first entry is day 1.
			if (cell.getText().length() > 0)
				days.add(cell.getText() + (cell.getBackground() != null ? " checked" : ""));
		}
		return days;
	}

	@Test
	public void myselfRowsOpenTheirScreensBehindTheLoginGate() throws Exception {
		App.loggedOut();
		MainMyself my = myself();
		// Logged out, these rows and the message button lead to UserLogin instead of their
		// screens.
		for (String row : new String[] {"0", "1", "2", "4", "5"}) {
			tap(my, row);
			assertEquals(row, UserLogin.class.getName(), started(my));
		}
		click(my, R.id.common_title_message);
		assertEquals(UserLogin.class.getName(), started(my));
		// Rows 3, 6, 7 and 8 work without a login: downloads, a view intent, consulting, and,
		// after a confirm dialog, a dial intent.
		tap(my, "3");
		assertEquals(DownLoadVideo.class.getName(), started(my));
		tap(my, "6");
		assertEquals(Intent.ACTION_VIEW, started(my));
		tap(my, "7");
		assertEquals(Consult.class.getName(), started(my));
		tap(my, "8");
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_DIAL, started(my));

		String mobile = App.login();
		MainMyself in = backToMyself();
		Class<?>[] rows = {MyOrder.class, MyCurricukum.class, MyLiveLesson.class, DownLoadVideo.class, MyReplyAll.class,
				MyMorningReadCommentWithTeacher.class};
		for (int i = 0; i < rows.length; i++) {
			tap(in, "" + i);
			assertEquals(rows[i].getName(), started(in));
		}
		click(in, R.id.rl_user_login);
		assertEquals(UserSet.class.getName(), started(in));
		click(in, R.id.mygold);
		Intent gold = shadowOf((Activity) in).getNextStartedActivity();
		assertEquals(MyGoldRecharge.class.getName(), gold.getComponent().getClassName());
		// The coin balance is passed as the gold extra, "0" for a new account.
		assertEquals("0", gold.getStringExtra("gold"));
		click(in, R.id.activity_common_my_checkin_ll);
		assertEquals(checkIn.class.getName(), started(in));

		// the header is refreshed from the backend each time the tab shows
		String name = "新名字" + mobile.substring(7);
		// The name is changed straight at the backend, not through the app, so only a refetch when
		// the tab shows can bring it to the header.
		App.post("nce4user/username", "auth=" + LoginManager.userInfo.get("auth_code") + "&username=" + name);
		MainMyself again = backToMyself();
		App.waitFor(() -> name.equals(text(again, R.id.tv_username)));
	}
}
