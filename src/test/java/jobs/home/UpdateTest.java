/*
 * Checks the app update flow by faking the installed version and the external storage, then
 * starting the main screen and waiting for the update prompt. The helpers set the package
 * manager's entry for the app, mount a card with a given free space, and wait for a fresh alert
 * dialog. Each test then presses the positive button and follows what comes next: the download and
 * installer intent, an error toast, or the separate checks of other screens. Because offered takes
 * the previous dialog, several prompts raised one after another can be told apart.
 */
package jobs.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import activity.my.Setting;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import cn.evvivel.Main;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;

/** App update (job 5): VersionOp from the home tab, and the copies in MainRead, MainIndex and Setting. */
@RunWith(AppTestRunner.class)
public class UpdateTest {
	/**
	 * The same signature is put on the installed package and on the downloaded archive in the
	 * install test. The forced-update test registers no archive info for the download path.
	 */
	private static final Signature OWN = new Signature("3082010a");

	/** The version of the app installed on this device (the backend offers 1.0, forced below 0.1). */
	private static PackageManager installed(String version) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// getInternalMutablePackageInfo returns the package manager's own entry, so setting
		// versionName here changes the version the app reads back.
		PackageInfo own = shadowOf(pm).getInternalMutablePackageInfo("cn.evvivel.nce");
		own.versionName = version;
		own.signatures = new Signature[] {OWN};
		return pm;
	}

	/** A mounted card with this many MB free. */
	private static void card(int mb) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Free space is given in blocks: for 100 MB, 100*1024*1024 = 104857600 bytes are divided
		// by ShadowStatFs.BLOCK_SIZE. mb must stay below 2048, because the product is computed in
		// int.
		int blocks = mb * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
	}

	private static AlertDialog offered(AlertDialog before) {
		// Waits for a dialog other than before. Passing null accepts the first one, and passing
		// the last dialog returned makes a later call wait for a newly shown one.
		App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Activity tab(Main main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void olderAppGetsTheUpdateWhichDownloadsWithProgressAndOpensTheInstaller() throws Exception {
		PackageManager pm = installed("0.9");
		card(100);
		File apk = new File(Environment.getExternalStorageDirectory(), "Download/EnglishApp.apk");
		PackageInfo archive = new PackageInfo();
		archive.packageName = "cn.evvivel.nce";
		archive.signatures = new Signature[] {OWN};
		shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);
		Main main = App.startMain();
		Activity home = tab(main);
		AlertDialog ask = offered(null);
		assertEquals("检测到新的版本，是否现在更新？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// App.idle runs before the latest dialog is read, so the progress dialog created by the
		// click is the one cast here.
		App.idle();
		ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
		App.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		// Once the installer intent has started, the bar is expected to be dismissed at full
		// progress, 100.
		assertFalse(bar.isShowing());
		assertEquals(100, bar.getProgress());
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		// The expected bytes are downloaded from the apk URL that the backend returns for version
		// 0.9.
		String url = App.post("nce4update/index", "ver=0.9").getJSONObject("msg").getString("apk");
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
		// Starting the installer is expected to finish the home activity.
		assertTrue(home.isFinishing());
	}

	@Test
	public void forcedUpdateHasOneButtonAndAnApkNotSignedAsThisAppIsDeleted() {
		installed("0.0.1");
		card(100);
		Activity home = tab(App.startMain());
		AlertDialog ask = offered(null);
		assertEquals("检测到新的版本，点击确定更新到最新版本", shadowOf(ask).getMessage().toString());
		// A forced update shows no negative button and cannot be cancelled, so the positive button
		// is the only way out.
		assertFalse(ask.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		assertFalse(shadowOf(ask).isCancelable());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		App.waitFor(() -> "下载失败，请到官网下载".equals(ShadowToast.getTextOfLatestToast()));
		// With no archive info registered for the path, the downloaded file is expected to be gone
		// and no installer started.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Download/EnglishApp.apk").exists());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void noCardOrTooLittleRoomStopsTheDownload() {
		installed("0.9");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED); // the card taken out
		App.startMain();
		AlertDialog ask = offered(null);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals("未检测到存储卡存在！", ShadowToast.getTextOfLatestToast());
		// A card with 10 MB free is expected to be rejected as too small, while the 100 MB used in
		// the other tests passes.
		card(10);
		App.startMain();
		// offered(ask) waits for a dialog newer than the first one; it comes from the second start
		// of the main screen.
		offered(ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals("存储卡剩余的空间不足，请删掉部分文件保证有可用的安装空间!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void readIndexAndSettingRunTheirOwnChecks() {
		Main main = App.startMain();
		main.getTabHost().setCurrentTab(4);
		Activity my = tab(main);
		my.findViewById(R.id.common_title_setting).performClick();
		Setting setting = App.follow(my);
		setting.findViewById(R.id.rl_switch_update).performClick();
		// With the installed version left unchanged, the settings check reports that the app is up
		// to date; the prompt is expected only after installed("0.9").
		App.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		installed("0.9");
		setting.findViewById(R.id.rl_switch_update).performClick();
		AlertDialog fromSetting = offered(null);
		// Switching to tabs 3 and then 5 makes each screen raise its own prompt, each awaited as
		// newer than the previous one.
		main.getTabHost().setCurrentTab(3);
		AlertDialog fromRead = offered(fromSetting);
		main.getTabHost().setCurrentTab(5);
		AlertDialog fromIndex = offered(fromRead);
		for (AlertDialog d : new AlertDialog[] {fromSetting, fromRead, fromIndex})
			assertEquals("检测到新的版本，是否现在更新？", shadowOf(d).getMessage().toString());
	}
}
