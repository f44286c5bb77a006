/*
 * Tests the message centre and push handling against the test server that App.post reaches.
 * repliesToMe sets up data: the logged-in user posts a reading and a second registered account
 * answers it. myself and messages open the Myself tab and then the message index; type and
 * longPressYes find and delete a type's row. The push test broadcasts a push and checks the colour
 * of the message icon. tapped then drains the activities already started, fires the notification
 * receiver, and returns the one activity that this tap started.
 */
package jobs.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import activity.common.MainCurriculum;
import activity.common.MainMyself;
import activity.message.MessageIndexActivity;
import activity.message.MessageListActivity;
import activity.message.receiver.UmNotificationReceiver;
import activity.read1.MorningReadForVideoPlay;
import activity.read1.MyReplyAll;
import activity.read1.ReadDetailTwo;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import cn.evvivel.Main;
import cn.evvivel.NCE;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;
import core.container.ShowWeb;
import core.module.LoginManager;

/** Jobs 85 and 86: the message centre (types, delete a type, a type's paged list) and push (the badge, a tapped notification). */
@RunWith(AppTestRunner.class)
public class MessagesTest {
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A reading of mine that another user answers n times: n messages of type 3 (回复我的). */
	static void repliesToMe(int n) throws Exception {
		// The reading goes to talk 1 under the logged-in user's auth code; the id the server
		// returns becomes the parent_id of each reply, so the replies count as answers to me.
		String id = App.post("nce4talk/commit1", "auth=" + LoginManager.userInfo.get("auth_code") + "&talk_id=1&content=Hello")
				.getJSONObject("msg").getString("id");
		// A second account is registered and logged in, so its auth code posts the replies as
		// another user.
		String other = App.register("secret1");
		String auth = App.post("nce4user/login", "uname=" + other + "&passwd=secret1").getJSONObject("msg").getString("auth_code");
		// Counting from 1 makes the newest reply "reply" + n: for n = 11 the replies run reply1 to
		// reply11, and the index row shows reply11 last.
		for (int i = 1; i <= n; i++)
			App.post("nce4talk/commit1", "auth=" + auth + "&talk_id=1&parent_id=" + id + "&content=reply" + i);
	}

	/**
	 * Tab 4 is selected and the looper idled before the tab's activity is read from the local
	 * activity manager.
	 */
	static MainMyself myself() {
		Main main = App.startMain();
		Main.tabHost.setCurrentTab(4);
		App.idle();
		return (MainMyself) main.getLocalActivityManager().getCurrentActivity();
	}

	static MessageIndexActivity messages() {
		MainMyself my = myself();
		my.findViewById(R.id.common_title_message).performClick();
		MessageIndexActivity idx = App.follow(my);
		ListView lv = idx.findViewById(R.id.messageList);
		// The list is filled after the screen opens, so the wait needs both an adapter and a
		// visible list.
		App.waitFor(() -> lv.getAdapter() != null && lv.getVisibility() == View.VISIBLE);
		return idx;
	}

	/** The row of this type in the message centre, or -1. */
	static int type(ListView lv, String type) {
		// Each item is a map whose "type" is compared as a string, so callers pass "0" or "3"; -1
		// lets a test see that a type has gone.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (type.equals(((java.util.Map<?, ?>) lv.getAdapter().getItem(i)).get("type")))
				return i;
		return -1;
	}

	static void longPressYes(ListView lv, int i) {
		// The listener is called directly with i as both position and id; idling afterwards runs
		// what the confirm button posts.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, i, i);
		assertEquals("删除消息记录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
	}

	@Test
	public void messageCentreShowsTheTypesPagesAReplyListAndDeletesAType() throws Exception {
		App.login();
		repliesToMe(11);
		MessageIndexActivity idx = messages();
		ListView lv = idx.findViewById(R.id.messageList);
		int official = type(lv, "0"), mine = type(lv, "3");
		View row = lv.getAdapter().getView(mine, null, lv);
		assertEquals("回复我的", text(row, R.id.adapter_message_index_title));
		assertTrue(text(row, R.id.adapter_message_index_last).endsWith("回复了你：reply11"));
		// With 11 replies the unread count reads "11".
		assertEquals("11", text(row, R.id.adapter_message_index_unread));

		// the official notices cannot be deleted
		longPressYes(lv, official);
		// The official row (type 0) refuses deletion with a toast, even after 确定.
		assertEquals("亲，官方消息不能删除呦！！", ShadowToast.getTextOfLatestToast());

		// the replies to me: ten a page, then more; a row opens my replies
		lv.performItemClick(null, mine, mine);
		MessageListActivity list = App.follow(idx);
		assertEquals("3", list.getIntent().getStringExtra("TYPE"));
		ListView ml = list.findViewById(R.id.messageList);
		// 12 = header + 10 rows + the more footer: the first page holds ten of the 11 replies.
		App.waitFor(() -> ml.getAdapter() != null && ml.getAdapter().getCount() == 12); // header, 10 rows, more
		// Position 1 is the first row below the header, so the newest reply comes first.
		View first = ml.getAdapter().getView(1, null, ml);
		assertTrue(text(first, R.id.adapter_message_list_content).endsWith("reply11"));
		TextView more = list.loadManager.loadMore;
		assertEquals("加载更多", more.getText().toString());
		more.performClick();
		// One more page adds the last reply: 13 = header + 11 + footer, and position 11 is the
		// oldest, reply1.
		App.waitFor(() -> ml.getAdapter().getCount() == 13);
		assertTrue(text(ml.getAdapter().getView(11, null, ml), R.id.adapter_message_list_content).endsWith("reply1"));
		assertEquals("没有更多内容", more.getText().toString());
		ml.performItemClick(null, 1, 0);
		assertEquals(MyReplyAll.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// the type deleted: the server drops its messages and the list is reloaded without it
		longPressYes(lv, mine);
		App.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		App.waitFor(() -> type(lv, "3") < 0);
		// The server is asked directly: page 1 of type 3 must be an empty array.
		assertEquals("[]", App.post("nce4notice/list", "auth=" + LoginManager.userInfo.get("auth_code") + "&type=3&p=1")
				.getJSONArray("msg").toString());
	}

	@Test
	public void deletingATypeAlreadyGoneShowsTheServersWord() throws Exception {
		App.login();
		repliesToMe(1);
		MessageIndexActivity idx = messages();
		ListView lv = idx.findViewById(R.id.messageList);
		// deleted meanwhile from another device
		App.post("nce4notice/del", "auth=" + LoginManager.userInfo.get("auth_code") + "&type=3");
		longPressYes(lv, type(lv, "3"));
		App.waitFor(() -> "没有可删除的消息".equals(ShadowToast.getTextOfLatestToast()));
	}

	static Intent tapped(String custom) {
		Application app = RuntimeEnvironment.getApplication();
		// Emptying the queue of started activities first means the return value is null when this
		// tap starts nothing.
		while (shadowOf(app).getNextStartedActivity() != null)
			; // only what this tap starts counts
		app.sendBroadcast(new Intent(app, UmNotificationReceiver.class).putExtra("custom", custom));
		App.idle();
		return shadowOf(app).getNextStartedActivity();
	}

	static int colour(Activity a) {
		Bitmap icon = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.common_title_message)).getDrawable()).getBitmap();
		// The centre pixel of the icon's bitmap stands for the icon's colour; it is compared
		// before and after the push.
		return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
	}

	@Test
	public void aPushLightsTheMessageIconAndATappedNotificationOpensItsScreen() throws Exception {
		App.login();
		MainMyself my = myself();
		App.appTaskRunning();
		int none = colour(my);
		Application app = RuntimeEnvironment.getApplication();
		// The broadcast is limited to the app's package and carries notice_1 as its custom value.
		app.sendBroadcast(new Intent(NCE.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName()).putExtra("custom", "notice_1"));
		App.idle();
		assertEquals(0xFFEB5757, colour(my));

		// A custom value has a prefix, an underscore and an argument: talk_3 opens ReadDetailTwo
		// with talk_id "3" and read "today".
		Intent talk = tapped("talk_3");
		assertEquals(ReadDetailTwo.class.getName(), talk.getComponent().getClassName());
		assertEquals("3", talk.getStringExtra("talk_id"));
		assertEquals("today", talk.getStringExtra("read"));
		Intent cast = tapped("cast_101");
		assertEquals(MorningReadForVideoPlay.class.getName(), cast.getComponent().getClassName());
		assertEquals("101", cast.getStringExtra("cast_id"));
		// For mActivity the part before "&" becomes the page title and the rest is the address.
		ShowWeb web = App.start(ShowWeb.class, tapped("mActivity_春季活动&http://www.app.example/wap/about"));
		assertEquals("春季活动", ((TextView) web.findViewById(R.id.title)).getText().toString());
		// Each pair holds a custom value and the ViewPager page it must open: couse_1 gives page
		// 1, live_1 gives page 0.
		String[][] pages = {{"couse_1", "1"}, {"live_1", "0"}};
		for (String[] p : pages) {
			MainCurriculum cur = App.start(MainCurriculum.class, tapped(p[0]));
			assertEquals(Integer.parseInt(p[1]), ((ViewPager) cur.findViewById(R.id.vp_cur)).getCurrentItem());
		}

		// notice: the message centre; the icon goes dark again
		MessageIndexActivity idx = App.start(MessageIndexActivity.class, tapped("notice_1"));
		ListView lv = idx.findViewById(R.id.messageList);
		App.waitFor(() -> lv.getAdapter() != null && type(lv, "0") >= 0);
		// Switching away and back to tab 4 makes the Myself screen draw its icon again, now in the
		// colour it had before the push.
		Main.tabHost.setCurrentTab(0);
		Main.tabHost.setCurrentTab(4);
		App.idle();
		assertEquals(none, colour((Activity) Main.mainActivity));

		// logged out, a notice opens nothing
		App.loggedOut();
		assertNull(tapped("notice_1"));
		// the app not running: the launcher starts, carrying the push for Main to route
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		Intent launch = tapped("talk_3");
		assertEquals(Main.class.getName(), launch.getComponent().getClassName());
		assertEquals("talk_3", launch.getBundleExtra("bundle").getString("custom"));
	}
}
