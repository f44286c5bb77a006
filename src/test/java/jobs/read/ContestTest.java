/*
 * Exercises the reading-contest screen opened from the home tab's banner: its intro video and
 * prize page, entries recorded and posted through the bar under the list, sorting to the user's
 * own entries, praise and text replies. contest() opens the screen and waits for it to load.
 * header and row build adapter views by position, with rows counted after the list's headers.
 * entries reads the server's list so tests can check what was posted. The @Before method prepares
 * the microphone helper before every test, because enter needs it to record.
 */
package jobs.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import activity.collect.ReadCollectActivity;
import activity.collect.videoview.VideoShowTitleFullScreen;
import activity.common.MainHomePage;
import activity.my.UserLogin;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import cn.evvivel.Main;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;
import cn.evvivel.nce.testhost.Media;
import core.container.ShowWebViewText;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

/** Job 73: the reading contest (its video, the prizes, entries sorted, praised, replied to, a recorded entry). */
@RunWith(AppTestRunner.class)
public class ContestTest {
	/**
	 * Media.lasting(2000) sets how long each recording lasts; the posted entry is then expected to
	 * report mp3_time of at least 2.
	 */
	@Before
	public void mic() {
		Media.mic();
		Media.lasting(2000);
	}

	static ReadCollectActivity contest() {
		Main main = App.startMain();
		Main.tabHost.setCurrentTab(0);
		MainHomePage home = (MainHomePage) main.getLocalActivityManager().getCurrentActivity();
		// Waits for the banner to be shown before clicking it.
		App.waitFor(() -> home.findViewById(R.id.rl_act).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.rl_act).performClick();
		ReadCollectActivity c = App.follow(home);
		App.waitFor(() -> c.findViewById(R.id.list).getVisibility() == View.VISIBLE && c.findViewById(R.id.a).getVisibility() == View.VISIBLE);
		return c;
	}

	static View header(ReadCollectActivity c, int i) {
		ListView l = c.findViewById(R.id.list);
		// getView with a null convertView inflates a fresh view for the position on each call, not
		// the one on screen. Position 1 is the video header and 2 the sort bar.
		return l.getAdapter().getView(i, null, l);
	}

	static View row(ReadCollectActivity c, int i) {
		ListView l = c.findViewById(R.id.list);
		// Adding getHeaderViewsCount makes i count entries only, so row(c, 0) is the first entry.
		return l.getAdapter().getView(l.getHeaderViewsCount() + i, null, l);
	}

	/** The sort bar: in the list's header, or pinned on top once the list has scrolled past it. */
	static View sortBar(ReadCollectActivity c) {
		android.view.ViewGroup top = c.findViewById(R.id.top_poplayout);
		// An empty top_poplayout means the bar is not pinned, so header position 2 is used
		// instead.
		return top.getChildCount() > 0 ? top : header(c, 2);
	}

	static JSONArray entries(String order) {
		// Only page 1 of contest 1 is read. Order "3" is the sort under which the tests find their
		// own entry at index 0.
		return App.post("nce4act/comments", "auth=" + Fixture.auth() + "&act_id=1&order=" + order + "&p=1").optJSONArray("msg");
	}

	static void send(ReadCollectActivity c, String text) {
		((EditText) c.findViewById(R.id.et_reply)).setText(text);
		// btn_reply sends whatever et_reply holds, as an entry or as a reply, depending on what
		// the screen last set up.
		c.findViewById(R.id.btn_reply).performClick();
	}

	/** A recorded entry with its text, through the bar under the list. */
	static void enter(ReadCollectActivity c, String text) {
		c.findViewById(R.id.is_show_editText).performClick();
		// The first record click starts recording and the second stops it, with Media.speak
		// feeding sound in between. bt_play appears once a recording exists.
		c.findViewById(R.id.bt_record).performClick();
		Media.speak();
		c.findViewById(R.id.bt_record).performClick();
		App.waitFor(() -> c.findViewById(R.id.bt_play).getVisibility() == View.VISIBLE);
		send(c, text);
		// posted: the bar is back to its start and the list reloads
		App.waitFor(() -> c.findViewById(R.id.bt_play).getVisibility() == View.GONE);
	}

	@Test
	public void homeBannerOpensTheContestWithItsVideoAndPrizes() {
		App.login();
		ReadCollectActivity c = contest();
		View head = header(c, 1);
		VideoShowTitleFullScreen video = head.findViewById(R.id.video);
		assertEquals("朗读大赛介绍", video.titleTextView.getText().toString());
		video.startButton.performClick();
		// Playback starts asynchronously, so the player state is polled.
		App.waitFor(() -> video.mCurrentState == JCVideoPlayer.CURRENT_STATE_PLAYING);
		head.findViewById(R.id.lookmore).performClick();
		Intent prizes = shadowOf(c).getNextStartedActivity();
		assertEquals(ShowWebViewText.class.getName(), prizes.getComponent().getClassName());
		// The prize text travels in the url extra itself, so a substring check finds it.
		assertTrue(prizes.getStringExtra("url").contains("点赞最多的同学获得奖励"));
	}

	@Test
	public void recordedEntryIsPostedAndListedUnderMine() throws Exception {
		App.login();
		ReadCollectActivity c = contest();
		enter(c, "My spring reading");
		// Posting is asynchronous, so the server list is polled until the entry arrives.
		App.waitFor(() -> entries("3").length() == 1);
		JSONObject mine = entries("3").getJSONObject(0);
		assertEquals("My spring reading", mine.getString("text"));
		// A duration of at least 2 follows from the 2000 set in mic(), and an /upload/ path shows
		// the file reached the server.
		assertTrue(mine.getInt("mp3_time") >= 2);
		assertTrue(mine.getString("mp3").contains("/upload/"));
		// sort: mine
		sortBar(c).findViewById(R.id.select_ll).performClick();
		c.findViewById(R.id.mine).performClick();
		// Choosing mine relabels the sort control. The list then holds exactly one entry once
		// headers and footers are subtracted.
		App.waitFor(() -> "我的作品".equals(((TextView) sortBar(c).findViewById(R.id.select)).getText().toString()));
		ListView l = c.findViewById(R.id.list);
		App.waitFor(() -> l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() == 1);
		assertEquals("My spring reading", ((TextView) row(c, 0).findViewById(R.id.readdetail_adapter_item_tv)).getText().toString());
		assertEquals(View.VISIBLE, row(c, 0).findViewById(R.id.readdetail_adapter_item_sound_ll).getVisibility());
	}

	@Test
	public void entryIsPraisedOnceAndRepliedToByText() throws Exception {
		App.login();
		ReadCollectActivity c = contest();
		enter(c, "An entry to praise");
		App.waitFor(() -> entries("3").length() == 1);
		String id = entries("3").getJSONObject(0).getString("comment_id");
		sortBar(c).findViewById(R.id.select_ll).performClick();
		c.findViewById(R.id.mine).performClick();
		ListView l = c.findViewById(R.id.list);
		App.waitFor(() -> l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() == 1);
		View row = row(c, 0);
		row.findViewById(R.id.readdetail_Praise_item_iv).performClick();
		// The first praise raises pcount to 1 on the server; a second one is refused with a toast.
		App.waitFor(() -> entries("3").optJSONObject(0).optInt("pcount") == 1);
		row.findViewById(R.id.readdetail_Praise_item_iv).performClick();
		App.waitFor(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		row.findViewById(R.id.readdetail_comment_item_iv).performClick();
		// idle lets the reply target be set before reply_who is read.
		App.idle();
		assertEquals("回复:" + entries("3").getJSONObject(0).getString("username"), ((TextView) c.findViewById(R.id.reply_who)).getText().toString());
		send(c, "Well read");
		App.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Well read", entries("3").getJSONObject(0).getJSONArray("advice").getJSONObject(0).getString("text"));
		// The reply is attached to the entry as advice, and the comment_id is unchanged, so no new
		// entry was made.
		assertEquals(id, entries("3").getJSONObject(0).getString("comment_id"));
	}

	@Test
	public void anEntryNeedsARecordingWithItsTextAndALogin() {
		App.login();
		ReadCollectActivity c = contest();
		c.findViewById(R.id.is_show_editText).performClick();
		// An empty send is refused first, then text without a recording. Once logged out, sending
		// opens UserLogin.
		c.findViewById(R.id.btn_reply).performClick();
		assertEquals("您还没有输入任何内容", ShadowToast.getTextOfLatestToast());
		send(c, "only words");
		assertEquals("您还没有输入录音", ShadowToast.getTextOfLatestToast());
		App.loggedOut();
		send(c, "only words");
		assertEquals(UserLogin.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
	}
}
