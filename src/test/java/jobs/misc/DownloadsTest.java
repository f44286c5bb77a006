package jobs.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import activity.common.MainMyself;
import activity.videoplayer.VideoPlayer3;
import activity.videoplayer.download.aa.DownLoadVideo;
import activity.videoplayer.download.aa.DownLoadingActivity;
import activity.videoplayer.download.service.DownLoadService;
import activity.videoplayer.entity.NceThreeVideo;
import activity.videoplayer.entity.VideoInfo;
import activity.videoplayer.entity.VideoName;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import cn.evvivel.Main;
import cn.evvivel.NCE;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;
import cn.evvivel.nce.testhost.Media;
import fm.jiecao.jcvideoplayer_lib.JCMediaManager;

/** Jobs 83 and 84: 我的下载 (downloaded, grouped by course, played; downloading, paused, resumed, deleted) and the download service. */
@RunWith(AppTestRunner.class)
public class DownloadsTest {
	static final String CLIP = "http://media.example/media/clip.mp4";
	private DownLoadService service;

	@Before
	public void setUp() {
		Media.lasting(1000);
		service = Robolectric.buildService(DownLoadService.class).create().get();
	}

	/** What a class video's 下载 button writes (the course, the video) and the START it sends (job 35). */
	static Intent queue(String sid, String course, int vid, String title) {
		boolean has = false;
		for (VideoName n : NCE.db.findAll(VideoName.class))
			has |= sid.equals(n.getClazz_id());
		if (!has) {
			VideoName n = new VideoName();
			n.setClazz_id(sid);
			n.setTitle(course);
			NCE.db.save(n);
		}
		NceThreeVideo v = new NceThreeVideo();
		v.setId(vid);
		v.setTitle(title);
		v.setUrl(CLIP);
		NCE.db.save(v);
		return new Intent(RuntimeEnvironment.getApplication(), DownLoadService.class).putExtra(DownLoadService.VID, "" + vid)
				.putExtra(DownLoadService.SID, sid);
	}

	/** The service gets what the app sent it (startService), as the system hands it on. */
	private void deliver() {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			service.onStartCommand(i, 0, 1);
	}

	static VideoInfo row(String sid, int vid) {
		for (VideoInfo v : NCE.db.findAll(VideoInfo.class))
			if (v.vid.equals("" + vid) && v.sid.equals(sid))
				return v;
		return null;
	}

	static int ids = (int) (System.nanoTime() % 100000) * 10;

	static DownLoadVideo myDownloads() {
		Main main = App.startMain();
		Main.tabHost.setCurrentTab(4);
		App.idle();
		MainMyself my = (MainMyself) main.getLocalActivityManager().getCurrentActivity();
		my.getWindow().getDecorView().findViewWithTag("3").performClick();
		return App.follow(my);
	}

	static void tab(DownLoadVideo d, int i) {
		((LinearLayout) d.findViewById(R.id.ll_cur)).getChildAt(i).performClick();
	}

	/** The group of this course in the downloaded tab, or -1. */
	static int group(ExpandableListView lv, String course) {
		for (int g = 0; g < lv.getExpandableListAdapter().getGroupCount(); g++)
			if (course.equals(((VideoName) lv.getExpandableListAdapter().getGroup(g)).getTitle()))
				return g;
		return -1;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	static void yes() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除视频", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
	}

	/** 确定 taken at once: the button hands the tap on through the main looper, where a finished download would overtake it. */
	static void yesAtOnce() throws Exception {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除视频", shadowOf(d).getMessage().toString());
		Field f = AlertDialog.class.getDeclaredField("mAlert");
		f.setAccessible(true);
		Object alert = f.get(d);
		f = alert.getClass().getDeclaredField("mButtonPositiveMessage");
		f.setAccessible(true);
		((DialogInterface.OnClickListener) ((Message) f.get(alert)).obj).onClick(d, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void downloadedVideosShowByCourseAndPlayFromTheFile() {
		String sid = "" + (++ids);
		int vid = ++ids;
		DownLoadVideo d = myDownloads();
		ExpandableListView lv = d.findViewById(R.id.download_lv);
		assertEquals(-1, group(lv, "下载课" + sid));
		// a download started from a class video runs on while the screen shows: its progress reaches the screen
		service.onStartCommand(queue(sid, "下载课" + sid, vid, "第一课"), 0, 1);
		App.waitFor(() -> row(sid, vid).status == 20);
		File file = new File(row(sid, vid).file);
		assertEquals(144, file.length());

		tab(d, 1);
		tab(d, 0);
		App.idle();
		int g = group(lv, "下载课" + sid);
		assertTrue(g >= 0);
		lv.expandGroup(g);
		assertEquals("第一课", text(lv.getExpandableListAdapter().getChildView(g, 0, true, null, lv), R.id.videoTitleTvId));
		int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 0));
		lv.performItemClick(null, flat, 0);
		VideoPlayer3 player = App.follow(d);
		App.waitFor(() -> JCMediaManager.instance().mediaPlayer != null);
		assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(JCMediaManager.instance().mediaPlayer).getDataSource());
		player.finish();

		// a long press deletes the video: its row and its file go, and the course with it
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, flat, 0);
		yes();
		assertEquals(null, row(sid, vid));
		assertFalse(file.exists());
		assertEquals(-1, group(lv, "下载课" + sid));
	}

	@Test
	public void downloadsRunOneAtATimeAndArePausedResumedAndDeleted() throws Exception {
		String sid = "" + (++ids);
		int a = ++ids, b = ++ids, c = ++ids;
		DownLoadVideo d = myDownloads();
		service.onStartCommand(queue(sid, "排队课", a, "A"), 0, 1);
		service.onStartCommand(queue(sid, "排队课", b, "B"), 0, 2);
		service.onStartCommand(queue(sid, "排队课", c, "C"), 0, 3);
		tab(d, 1);
		ListView lv = d.findViewById(R.id.alist);
		int at = lv.getAdapter().getCount() - 3; // oldest first: A, B, C last
		View rb = row(lv, at + 1);
		assertEquals("B", text(rb, R.id.adapter_downloading_titleTv));
		assertEquals("排队等候中...", text(rb, R.id.adapter_downloading_sizeTv));
		assertEquals("下载中", text(rb, R.id.adapter_downloading_tag));

		// B paused while it waits; C deleted
		rb.findViewById(R.id.btn_adapter_downloadfragment_continue).performClick();
		deliver();
		assertEquals(10, row(sid, b).status);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, at + 2, 0);
		yesAtOnce();
		deliver();
		assertEquals(null, row(sid, c));
		// C has no row now: deleting, stopping or continuing it again changes nothing
		for (int action : new int[] { DownLoadService.ACTION_DELETE, DownLoadService.ACTION_STOP, DownLoadService.ACTION_CONTINUE })
			service.onStartCommand(new Intent().putExtra(DownLoadService.VID, "" + c).putExtra(DownLoadService.SID, sid)
					.putExtra(DownLoadService.ACTION, action), 0, 4);
		assertEquals(null, row(sid, c));
		// A finishes; B stays paused
		App.waitFor(() -> row(sid, a).status == 20);
		App.idle();
		assertEquals(10, row(sid, b).status);
		View paused = row(lv, lv.getAdapter().getCount() - 1);
		assertEquals("B", text(paused, R.id.adapter_downloading_titleTv));
		assertEquals("暂停", text(paused, R.id.adapter_downloading_tag));
		assertEquals(View.VISIBLE, paused.findViewById(R.id.btn_adapter_downloadfragment_stop).getVisibility());

		// off Wi-Fi the resume is only advised against; on Wi-Fi it goes on
		ConnectivityManager cm = (ConnectivityManager) d.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		paused.findViewById(R.id.btn_adapter_downloadfragment_stop).performClick();
		assertEquals("建议您使用WiFi环境下载视频", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		paused.findViewById(R.id.btn_adapter_downloadfragment_stop).performClick();
		deliver();
		App.waitFor(() -> row(sid, b).status == 20);
		App.idle();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			assertFalse("B".equals(text(row(lv, i), R.id.adapter_downloading_titleTv)));

		// opened on the second tab, it lists the downloads at once
		DownLoadVideo.page = "1";
		try {
			DownLoadVideo second = App.start(DownLoadVideo.class, new Intent());
			assertTrue(((ListView) second.findViewById(R.id.alist)).getAdapter() != null);
		} finally {
			DownLoadVideo.page = "0";
		}
	}

	@Test
	public void aCutOffDownloadResumesFromItsPartFileWhenTheServiceIsRestarted() throws Exception {
		String sid = "" + (++ids);
		int vid = ++ids;
		queue(sid, "续传课", vid, "断点");
		// the process died mid-transfer: the row still downloading (0), 100 bytes in the part file
		VideoInfo info = VideoInfo.fromVideo(sid, NCE.db.findById("" + vid, NceThreeVideo.class), 0);
		NCE.db.save(info);
		try (FileOutputStream out = new FileOutputStream(info.tmpFile)) {
			out.write(new byte[100]);
		}
		service.onStartCommand(null, 0, 1); // START_STICKY: the system restarts the service with no intent
		App.waitFor(() -> row(sid, vid).status == 20);
		byte[] got = java.nio.file.Files.readAllBytes(new File(info.file).toPath());
		byte[] clip = new URL(CLIP).openStream().readAllBytes();
		assertEquals(clip.length, got.length);
		assertArrayEquals(new byte[100], Arrays.copyOf(got, 100));
		assertArrayEquals(Arrays.copyOfRange(clip, 100, clip.length), Arrays.copyOfRange(got, 100, got.length));
		assertFalse(new File(info.tmpFile).exists());
		// the progress broadcast tells the screens the whole size
		Intent last = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("course_receiver_action".equals(i.getAction()))
				last = i;
		assertEquals(clip.length, last.getLongExtra(DownLoadingActivity.FULLSIZE, 0));
		assertEquals(info.file, last.getStringExtra("mPath"));
		// a file the server lacks: the download fails, shows as paused, and is not tried again and again
		int gone = ++ids;
		Intent missing = queue(sid, "续传课", gone, "丢失");
		NceThreeVideo v = NCE.db.findById("" + gone, NceThreeVideo.class);
		v.setUrl("http://media.example/media/none.mp4");
		NCE.db.update(v);
		service.onStartCommand(missing, 0, 3);
		App.waitFor(() -> row(sid, gone).status == 15);
		// a second START of a finished video downloads nothing again
		service.onStartCommand(new Intent().putExtra(DownLoadService.VID, "" + vid).putExtra(DownLoadService.SID, sid), 0, 2);
		assertEquals(20, row(sid, vid).status);
	}
}
