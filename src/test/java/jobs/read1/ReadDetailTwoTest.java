/*
 * Covers ReadDetailTwo and the StudentReplyList it opens, reaching them through the home tab and
 * the morning-read index as a user would. openTalk, otherPosts and send are the shared steps: open
 * a talk by its index row, have a second registered account post through the API, and send a typed
 * reply until the upload toast appears. Each test logs in first and checks the screen against what
 * comments2 returns. Index row 0 is talk 3, row 1 is talk 2 and row 2 is talk 1, the ids the tests
 * post to and assert.
 */
package jobs.read1;

import static jobs.read1.Read1.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import activity.my.UserLogin;
import activity.read.view.ShareIsfirstDialog;
import activity.read1.ReadDetailTwo;
import activity.read1.ReadIndex;
import activity.read1.StudentReplyList;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;
import core.module.LoginManager;

/** Jobs 55 (read a talk and reply) and 56 (all replies to a talk). */
@RunWith(AppTestRunner.class)
public class ReadDetailTwoTest {
	@Before
	public void setUp() {
		devices();
	}

	/** Morning read from the home tab, then a talk of the list (0 today's, 1 "Sorry, sir.", 2 "Excuse me!"). */
	static ReadDetailTwo openTalk(int row) {
		Activity home = tab(App.startMain(), 0);
		home.findViewById(R.id.everyday_morningread).performClick();
		ReadIndex index = App.follow(home);
		// Waits for the index view rl before clicking a row; the detail page is used only once
		// both its media and reply areas show.
		App.waitFor(() -> shows(index.findViewById(R.id.rl)));
		((ListView) index.findViewById(R.id.read_index_lv)).performItemClick(null, row, 0);
		ReadDetailTwo d = App.follow(index);
		App.waitFor(() -> shows(d.findViewById(R.id.media)) && shows(d.findViewById(R.id.reply)));
		return d;
	}

	/** A second student who has posted this text to the talk. */
	static void otherPosts(String talk, String text) throws Exception {
		String mobile = App.register("secret1");
		// The auth code comes from a direct login call, so the post is made as the new account.
		String auth = App.post("nce4user/login", "uname=" + mobile + "&passwd=secret1").getJSONObject("msg").getString("auth_code");
		App.post("nce4talk/commit1", "auth=" + auth + "&talk_id=" + talk + "&text=" + text);
	}

	static void send(Activity a, String text) {
		((EditText) a.findViewById(R.id.et_reply)).setText(text);
		a.findViewById(R.id.btn_reply).performClick();
		// Returns only once the upload toast shows, so callers may read the server right after.
		App.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void readTodaysTalkAndReplyByVoiceThenByText() throws Exception {
		App.login();
		ReadDetailTwo d = openTalk(0);
		// the talk, its summary and its lyrics (fetched on their own)
		App.waitFor(() -> seen(d).contains("A Walk in the Park") && seen(d).contains("公园散步的小短文。") && seen(d).contains("Is this your handbag?"));
		// playing the talk highlights the lyric line being read
		d.findViewById(R.id.re1).performClick();
		// Half a second of simulated playback in, the line "Yes?" must carry the highlight colour
		// while "Excuse me!" must not.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		ViewGroup lyrics = d.findViewById(R.id.lrc_list);
		int reading = d.getResources().getColor(R.color.app_common_titlebar);
		assertEquals(reading, ((TextView) row(lyrics, "Yes?").findViewById(R.id.read_header_lrc_item_tv_eng)).getCurrentTextColor());
		assertNotEquals(reading, ((TextView) row(lyrics, "Excuse me!").findViewById(R.id.read_header_lrc_item_tv_eng)).getCurrentTextColor());
		d.findViewById(R.id.re1).performClick();

		// a recorded reply: record, stop, the score shows; send
		d.findViewById(R.id.show_mic_reply).performClick();
		assertTrue(shows(d.findViewById(R.id.rl_mic)));
		d.findViewById(R.id.bt_record).performClick();
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		d.findViewById(R.id.bt_record).performClick();
		App.waitFor(() -> shows(d.findViewById(R.id.bt_play)));
		assertEquals("50", ((TextView) d.findViewById(R.id.my_score)).getText().toString());
		d.findViewById(R.id.btn_reply).performClick();
		App.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareIsfirstDialog);
		Dialog result = ShadowDialog.getLatestDialog();
		assertEquals("50", ((TextView) result.findViewById(R.id.score_tv)).getText().toString());
		// Today's talk is id 3 on the server; the first row returned is taken as the reply just
		// sent.
		JSONObject mine = rows("nce4talk/comments2", "talk_id=3&reply=2").getJSONObject(0);
		assertEquals(50, mine.getInt("score"));
		// The recording spanned a 1.5 s real sleep and 2 s of idled looper time, and the server
		// stores its length as 2.
		assertEquals(2, mine.getInt("mp3_time"));
		byte[] mp3 = fetch(mine.getString("mp3"));
		// Besides the size check, the first byte must be 0xff and the top three bits of the second
		// must be set: the 11-bit frame sync that starts an MPEG audio frame.
		assertTrue(mp3.length > 1000 && (mp3[0] & 0xff) == 0xff && (mp3[1] & 0xe0) == 0xe0);
		// below 60 the dialog offers another try, which opens the recorder again
		Button retry = result.findViewById(R.id.share_dilog_share);
		assertEquals("没发挥好？再来一次", retry.getText().toString());
		retry.performClick();
		assertTrue(shows(d.findViewById(R.id.rl_mic)));

		// a text reply
		d.findViewById(R.id.is_show_editText).performClick();
		send(d, "Good morning, Tom!");
		// The text reply is now the newest row on the server.
		assertEquals("Good morning, Tom!", rows("nce4talk/comments2", "talk_id=3&reply=2").getJSONObject(0).getString("text"));

		// the recorded reply tapped but never ready to play (here: unreadable), and the page left: the page closes
		ActivityController<ReadDetailTwo> again = Robolectric.buildActivity(ReadDetailTwo.class, d.getIntent()).setup().visible();
		ListView replies = again.get().findViewById(R.id.activity_read_detail_lv);
		App.waitFor(() -> voice(replies) != null);
		// With ASSERT, a MediaPlayer call made in a state that does not allow it throws instead of
		// being tolerated. The null media info leaves the source unreadable, so the player never
		// gets ready, and tearing the page down must make no such call.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		ShadowMediaPlayer.setMediaInfoProvider(ds -> null);
		voice(replies).performClick();
		again.pause().stop().destroy();
	}

	/** The sound button of the first reply shown with a recording, or null. */
	static View voice(ListView replies) {
		// getChildCount covers only the rows the ListView has laid out, so a recording further
		// down is not found.
		for (int i = 0; i < replies.getChildCount(); i++) {
			View sound = replies.getChildAt(i).findViewById(R.id.readdetail_adapter_item_sound_ll);
			if (sound != null && sound.getVisibility() == View.VISIBLE)
				return sound;
		}
		return null;
	}

	@Test
	public void praiseAReplyOnceAndOpenARecommendedTalk() throws Exception {
		App.login();
		otherPosts("2", "Sorry, sir. Praise me!");
		ReadDetailTwo d = openTalk(1);
		// Talk 2 is row 1 of the index; this waits until the other student's reply shows in its
		// list.
		View reply = row((ViewGroup) d.findViewById(R.id.activity_read_detail_lv), "Praise me!");
		TextView count = reply.findViewById(R.id.readdetail_praise_item_tv);
		assertEquals("0", count.getText().toString());
		reply.findViewById(R.id.readdetail_Praise_item_iv).performClick();
		App.waitFor(() -> "1".equals(count.getText().toString()));
		// The logged-in user posted nothing to talk 2 here, so row 0 on the server is the praised
		// reply, now with one praise.
		assertEquals(1, rows("nce4talk/comments2", "talk_id=2").getJSONObject(0).getInt("pcount"));
		reply.findViewById(R.id.readdetail_Praise_item_iv).performClick();
		// A second tap must not add a praise; the screen answers with the already-praised toast.
		App.waitFor(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));

		row((ViewGroup) d.findViewById(R.id.tuijian), "Excuse me!").performClick();
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(ReadDetailTwo.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("talk_id"));
	}

	@Test
	public void sendingNeedsTextOrARecordingAndALoginAndAnUnknownTalkSaysSo() throws Exception {
		App.login();
		ReadDetailTwo d = openTalk(1);
		d.findViewById(R.id.btn_reply).performClick();
		assertEquals("您还没有输入任何内容", ShadowToast.getTextOfLatestToast());
		App.loggedOut();
		((EditText) d.findViewById(R.id.et_reply)).setText("Hello");
		d.findViewById(R.id.btn_reply).performClick();
		// When logged out, a text reply starts the login screen instead of posting.
		assertEquals(UserLogin.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		ReadDetailTwo none = App.start(ReadDetailTwo.class, new Intent().putExtra("talk_id", "999").putExtra("read", "list"));
		App.waitFor(() -> "晨读不存在".equals(ShadowToast.getTextOfLatestToast()));
		// Talk 999 is unknown to the server: the screen shows a not-found toast and keeps the
		// reply area hidden.
		assertFalse(shows(none.findViewById(R.id.reply)));

		// today's talk opened without an id lists its replies
		App.login();
		otherPosts("3", "Good morning, everyone!");
		// The intent has only the read extra and no talk_id, yet the page still finds today's talk
		// 3 and lists the reply posted to it.
		ReadDetailTwo today = App.start(ReadDetailTwo.class, new Intent().putExtra("read", "today"));
		App.waitFor(() -> seen(today.findViewById(R.id.activity_read_detail_lv)).contains("Good morning, everyone!"));
	}

	@Test
	public void allRepliesFilterByTeacherAndMineAndReplyToAStudent() throws Exception {
		App.login();
		otherPosts("1", "Excuse me, is this yours?");
		App.post("nce4talk/commit1", "auth=" + LoginManager.userInfo.get("auth_code") + "&talk_id=1&text=My own reading");
		ReadDetailTwo d = openTalk(2);
		d.findViewById(R.id.comment_info_rl).performClick();
		App.idle();
		StudentReplyList all = App.follow(d);
		ListView list = all.findViewById(R.id.activity_read_detail_lv);
		App.waitFor(() -> seen(list).contains("Excuse me, is this yours?"));
		assertTrue(seen(list).contains("My own reading"));

		// act_cur_ll is clicked before each filter choice. The teacher filter hides the user's own
		// reading, mine hides the other student's, and all brings it back.
		all.findViewById(R.id.act_cur_ll).performClick();
		all.findViewById(R.id.teacher).performClick();
		App.waitFor(() -> seen(list).contains("读得很清楚"));
		assertFalse(seen(list).contains("My own reading"));
		all.findViewById(R.id.act_cur_ll).performClick();
		all.findViewById(R.id.mine).performClick();
		App.waitFor(() -> seen(list).contains("My own reading"));
		assertFalse(seen(list).contains("Excuse me, is this yours?"));
		all.findViewById(R.id.act_cur_ll).performClick();
		all.findViewById(R.id.all).performClick();
		App.waitFor(() -> seen(list).contains("Excuse me, is this yours?"));

		// reply to the other student's reading: it shows under that reading, and the server keeps it
		row(list, "Excuse me, is this yours?").findViewById(R.id.readdetail_comment_item_iv).performClick();
		App.idle();
		send(all, "Yes, it is. Thank you!");
		App.waitFor(() -> seen(row(list, "Excuse me, is this yours?")).contains("Yes, it is. Thank you!"));
		JSONArray talk = rows("nce4talk/comments2", "talk_id=1");
		// comments2 lists newest first, so the own reading posted later is row 0 and the other
		// student's is row 1; the reply is stored in its advice array.
		JSONObject his = talk.getJSONObject(1);
		assertEquals("Excuse me, is this yours?", his.getString("text"));
		assertEquals("Yes, it is. Thank you!", his.getJSONArray("advice").getJSONObject(0).getString("text"));
	}
}
