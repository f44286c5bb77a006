/*
 * Walks one logged-in user to the ReadDetail screen through the sixth tab (MainIndex), the
 * morning-read page and the user's own reads, checking each step against both the views and the
 * test server. A reply is first posted through the API so the own-reads list has a row to open.
 * The same session then opens a recommended talk, records and sends a voice reply, follows the
 * score dialog to TeacherRemark, shares for coins and opens StudentReplyList. It is one test
 * because each step relies on the screen and server state the steps before it left.
 */
package jobs.read1;

import static jobs.read1.Read1.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import activity.read.TeacherRemark;
import activity.read.view.LetTeacherLookMeDialog;
import activity.read1.ReadDetail;
import activity.read1.StudentReplyList;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;
import core.container.AllActivity;
import core.module.LoginManager;

/** Job 59: the talk detail variant, reached from the older index through my morning reads. */
@RunWith(AppTestRunner.class)
public class ReadDetailTest {
	@Before
	public void setUp() {
		devices();
	}

	/**
	 * The user's coin balance is the score field of the profile reply; the share step compares it
	 * before and after sharing.
	 */
	static int coins() throws Exception {
		return App.post("nce4user/info", "auth=" + LoginManager.userInfo.get("auth_code")).getJSONObject("msg").getInt("score");
	}

	@Test
	public void fromMyReadsRecordAReplyShareForCoinsAndSeeAllReplies() throws Exception {
		App.login();
		App.post("nce4talk/commit1", "auth=" + LoginManager.userInfo.get("auth_code") + "&talk_id=1&text=Excuse me, my first reading");
		Activity index = tab(App.startMain(), 5);
		index.findViewById(R.id.a_index_rl_read).performClick();
		Activity morning = App.follow(index);
		// Waits for the morning-read page's progress bar to hide before clicking anything on it.
		App.waitFor(() -> !shows(((AllActivity) morning).progressBar));
		morning.findViewById(R.id.my_read).performClick();
		Activity mine = App.follow(morning);
		App.waitFor(() -> seen(mine).contains("Excuse me, my first reading"));
		row((ViewGroup) mine.findViewById(R.id.list_my_read), "Excuse me, my first reading").findViewById(R.id.root_read).performClick();
		ReadDetail d = App.follow(mine);
		App.waitFor(() -> "Excuse me!".equals(((TextView) d.findViewById(R.id.read_top_title2_tv)).getText().toString()));
		assertTrue(seen(d).contains("问别人的东西时，先说 Excuse me。"));
		// a recommended talk opens in the same screen
		ListView recommended = d.findViewById(R.id.recommend_lv);
		App.waitFor(() -> seen(recommended).contains("Sorry, sir."));
		// Position 0 with a null view is enough for the list's item listener. The started intent
		// is only recorded and read back through shadowOf, so d stays the current screen.
		recommended.performItemClick(null, 0, 0);
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(ReadDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("talk_id"));

		// a recorded reply, uploaded by Ion; the score dialog leads to the teacher review
		d.findViewById(R.id.show_mic_reply).performClick();
		d.findViewById(R.id.bt_record).performClick();
		// The sleep lets real time pass while recording. idleMainLooper then runs the main-thread
		// tasks due within 2 s of simulated time before the second click.
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		d.findViewById(R.id.bt_record).performClick();
		App.waitFor(() -> shows(d.findViewById(R.id.bt_play)));
		d.findViewById(R.id.btn_reply).performClick();
		App.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LetTeacherLookMeDialog);
		Dialog score = ShadowDialog.getLatestDialog();
		assertEquals("50", ((TextView) score.findViewById(R.id.score_tv)).getText().toString());
		// The first row of comments2 is taken as the voice reply just sent. Its stored score must
		// match the dialog's 50, and its mp3 URL must serve more than 1000 bytes.
		JSONObject voice = rows("nce4talk/comments2", "talk_id=1&reply=2").getJSONObject(0);
		assertEquals(50, voice.getInt("score"));
		assertTrue(fetch(voice.getString("mp3")).length > 1000);
		TextView guide = score.findViewById(R.id.letteacherlook_sure);
		assertEquals("让老师指导", guide.getText().toString());
		guide.performClick();
		Intent review = shadowOf(d).getNextStartedActivity();
		assertEquals(TeacherRemark.class.getName(), review.getComponent().getClassName());
		assertEquals("1", review.getStringExtra("talk_id"));

		// sharing today's reading earns coins once
		int before = coins();
		d.findViewById(R.id.share_tv).performClick();
		App.waitFor(() -> shows(d.findViewById(R.id.share_back_rl)));
		// Sharing raised the balance by exactly 2.
		assertEquals(before + 2, coins());

		// all replies: the list opens on this talk
		d.findViewById(R.id.read_reply_view).findViewById(R.id.rl_reply).performClick();
		StudentReplyList all = App.follow(d);
		App.waitFor(() -> seen(all).contains("Excuse me, my first reading"));
	}
}
