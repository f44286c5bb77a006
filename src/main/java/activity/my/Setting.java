/*
 * Settings screen that shows the app version and cache size, clears three cache directories,
 * stores two mobile-data preferences, opens the about and join pages, logs out and runs a
 * self-update. The update chains its steps through MyHandler: updateIndex posts the current
 * version, and its callback sends message 100 with the server status and APK URL. A dialog then
 * triggers downloadApk, whose success sends message 101. Message 101 checks the APK's signature
 * before handing it to the installer. The static context and the hu, mHandler and fullName fields
 * carry state between those steps, so they are set in that order.
 */
package activity.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.FileUtils;
import cn.evvivel.NCE;
import cn.evvivel.nce.R;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import core.container.AllActivity;
import core.container.ShowWeb;
import core.module.JsonUtil;
import core.module.LoginManager;
import core.module.NetWorkUtil;
import core.module.ReqInternet;
import core.module.TDevice;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import other.FileManager;

public class Setting extends AllActivity implements View.OnClickListener {
	/**
	 * Clickable rows; each one is registered with this activity, so all clicks arrive in the
	 * shared onClick switch by id.
	 */
	RelativeLayout rl_switch_about;
	RelativeLayout rl_switch_cahe;
	RelativeLayout rl_switch_update;
	RelativeLayout rl_switch_play;
	RelativeLayout rl_switch_download;
	RelativeLayout rl_switch_enter;
	private TextView versionName;
	private Button btn_logout;
	private TextView tv;
	/**
	 * Last update status parsed from the server reply: 0 up to date, 1 update offered with a
	 * choice, 2 update with a single confirm button.
	 */
	public static int type;

	/**
	 * Created on each tap of the update row; downloadApk uses it and is reachable only after that
	 * tap.
	 */
	private HttpUtils hu;

	/**
	 * Cache directories under NCE.getBaseDir(); their summed size is what the cache row shows and
	 * what the clear action deletes.
	 */
	File reciteDir;
	File imgDir;
	File oralDir;

	/**
	 * 获取apk下载保存路径
	 */
	private String path = "";
	/**
	 * apk保存的文件名
	 */
	private String fileName = "LessonHub.apk";
	/**
	 * Full APK path, set in downloadApk and read again by message 101 so the installer gets the
	 * same file.
	 */
	private String fullName = "";

	CheckBox cb_wifi_play;
	CheckBox cb_wifi_download;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("设置", 3, R.color.app_common_titlebar, R.layout.view_bar_title,
				R.layout.activity_my_setting);
		progressBar.setVisibility(View.GONE);

		rl_switch_about = (RelativeLayout) findViewById(R.id.rl_switch_about);
		rl_switch_about.setOnClickListener(this);

		rl_switch_cahe = (RelativeLayout) findViewById(R.id.rl_switch_cahe);
		rl_switch_cahe.setOnClickListener(this);

		rl_switch_update = (RelativeLayout) findViewById(R.id.rl_switch_update);
		rl_switch_update.setOnClickListener(this);

		rl_switch_play = (RelativeLayout) findViewById(R.id.rl_switch_play);
		rl_switch_play.setOnClickListener(this);

		rl_switch_download = (RelativeLayout) findViewById(R.id.rl_switch_download);
		rl_switch_download.setOnClickListener(this);

		rl_switch_enter = (RelativeLayout) findViewById(R.id.rl_switch_enter);
		rl_switch_enter.setOnClickListener(this);

		btn_logout = (Button) findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(this);

		tv = (TextView) findViewById(R.id.tv);
		reciteDir = new File(NCE.getBaseDir(), "recite");
		imgDir = new File(NCE.getBaseDir(), "img");
		oralDir = new File(NCE.getBaseDir(), "oral/ttsk/");

		versionName = (TextView) findViewById(R.id.versionName);
		versionName.setText(TDevice.getVersionName());

		// The three sizes are added as numbers before "M" is joined, because + evaluates left to
		// right and the string only enters at the end.
		tv.setText(FileManager.getFileSize(reciteDir)
				+ FileManager.getFileSize(imgDir)
				+ FileManager.getFileSize(oralDir) + "M");

		if (LoginManager.userIsLogin) {
			btn_logout.setText("退出登录");
		} else {
			btn_logout.setText("已退出");
		}

		// Both checkboxes are backed by the private preferences file WIFITAG under the keys
		// NOTWIFI_PLAY and NOTWIFI_DOWNLOAD.
		SharedPreferences preferences = getSharedPreferences("WIFITAG",
				Activity.MODE_PRIVATE);
		// 取得相应的值，如果没有该值，说明还末写入，用false作为默认值
		boolean play = preferences.getBoolean("NOTWIFI_PLAY", false);
		cb_wifi_play = (CheckBox) findViewById(R.id.cb_wifi_play);
		cb_wifi_play.setChecked(play);
		cb_wifi_play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				SharedPreferences preference = getSharedPreferences("WIFITAG",
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = preference.edit();
				editor.putBoolean("NOTWIFI_PLAY", arg1);
				// commit writes synchronously, so the new value is stored before the listener
				// returns.
				editor.commit();

			}
		});

		boolean download = preferences.getBoolean("NOTWIFI_DOWNLOAD", false);
		cb_wifi_download = (CheckBox) findViewById(R.id.cb_wifi_download);
		cb_wifi_download.setChecked(download);
		cb_wifi_download.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				SharedPreferences preference = getSharedPreferences("WIFITAG",
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = preference.edit();
				editor.putBoolean("NOTWIFI_DOWNLOAD", arg1);
				editor.commit();

			}
		});
	}

	@Override
	public void onClick(View v) {
		// Holo themes exist from API 11, so older devices get the light no-title theme; only the
		// clear-cache dialog uses this wrapper.
		ContextThemeWrapper themedContext = null;
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			themedContext = new ContextThemeWrapper(
					Setting.this,
					android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			themedContext = new ContextThemeWrapper(
					Setting.this,
					android.R.style.Theme_Light_NoTitleBar);
		}
		switch (v.getId()) {
		case R.id.rl_switch_cahe:
			// A total of zero skips the confirmation dialog and just reports that the cache is
			// already clear.
			if (0 == FileManager.getFileSize(reciteDir)
					+ FileManager.getFileSize(imgDir)
					+ FileManager.getFileSize(oralDir)) {
				Toast.makeText(this, "缓存已清除", Toast.LENGTH_SHORT).show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
				builder.setTitle("温馨提示：");
				builder.setMessage("是否清除本地缓存？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								FileManager.delete(imgDir);
								FileManager.delete(reciteDir);
								FileManager.delete(oralDir);

								Toast.makeText(Setting.this, "缓存已清除",
										Toast.LENGTH_SHORT).show();
								// Sizes are re-read after deletion instead of being set to zero,
								// so the label shows whatever FileManager still counts.
								tv.setText(FileManager.getFileSize(reciteDir)
										+ FileManager.getFileSize(imgDir)
										+ FileManager.getFileSize(oralDir)
										+ "M");
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("取消", null);
				builder.create().show();

			}
			break;
		case R.id.rl_switch_update:
			if (NetWorkUtil.networkCanUse(getApplicationContext())) {
				// showDialog is static and builds its dialogs on this static context, so it is set
				// before the update check can raise one.
				context = this;
				hu = new HttpUtils();
				// 配置超时时间
				hu.configTimeout(3000);
				updateIndex();

				// Handler's default constructor binds to the current thread's looper; onClick runs
				// on the UI thread, so messages 100 and 101 are handled there and may touch views.
				mHandler = new MyHandler();
			} else {
				Toast.makeText(getApplicationContext(), "网络链接失败..",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rl_switch_about:
			Intent intent = new Intent(this, about.class);
			startActivity(intent);
			break;
		case R.id.rl_switch_enter:
			Intent intentWap = new Intent(this, ShowWeb.class);
			intentWap.putExtra("url","http://www.lessonhub.example/wap/about");
			intentWap.putExtra("title","加入我们");
			startActivity(intentWap);
			break;
		case R.id.btn_logout:
			// The button label is re-read from LoginManager.userIsLogin after logout instead of
			// being set directly.
			LoginManager.logout(this);
			if (LoginManager.userIsLogin) {
				btn_logout.setText("退出登录");
			} else {
				btn_logout.setText("已退出");
			}
			break;
		}
	}

	private void updateIndex() {
		String param = "ver=" + TDevice.getVersionName();
		ReqInternet.doPost("https://napi.lessonhub.example/nce4update/index", param,
				new ReqInternet.InternetCallback() {
					@Override
					public void loaded(int flag, String url, Object returnObj) {
						// Only replies with flag above 1 are parsed; otherwise nothing follows and
						// the user sees no toast or dialog.
						if (flag > 1) {
							Map<String, Object> map = JsonUtil.updateIndex(
									returnObj, Setting.this);
							String status = (String) map.get("status");
							String apkurl = (String) map.get("apk");
							Message msg = mHandler.obtainMessage();
							Bundle b = new Bundle();
							b.putString("STATUS", status);
							b.putString("APK", apkurl);
							msg.setData(b);
							// Status and APK URL reach MyHandler case 100 in the bundle under the
							// keys STATUS and APK.
							msg.what = 100;
							msg.sendToTarget();
						}
					}
				});
	}

	/**
	 * Runs the UI side of the update flow: what 100 turns the status into a toast or dialog, and
	 * what 101 installs the downloaded file.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				Bundle b = msg.getData();
				String t = b.getString("STATUS");
				final String apkurl = b.getString("APK");
				// STATUS must be a decimal string, since Integer.parseInt throws
				// NumberFormatException for null or other text; values other than 0, 1 and 2 fall
				// through with no feedback.
				type = Integer.parseInt(t);
				if (type == 0) {
					Toast.makeText(Setting.this.getApplicationContext(), "当前已是最新版本",
							Toast.LENGTH_LONG).show();
				} else if (type == 1) {
					// Status 1 offers two buttons; the right one passes a null handler, so it only
					// closes the dialog.
					Setting.showDialog("版本更新", "检测到新的版本，是否现在更新？", "立即更新", "以后再说",
							new DialogHandler() {
								@Override
								public void click() {
									// The download starts only when the storage checks pass;
									// otherwise checkEnvironment has already shown the reason.
									if (checkEnvironment()) {
										downloadApk(apkurl);
									}
								}
							}, null);
				} else if (type == 2) {
					// Status 2 has a single button on a dialog built with setCancelable(false), so
					// the only way out starts the download checks.
					Setting.showDialog("版本更新", "检测到新的版本，点击确定更新到最新版本",
							"确定", null, new DialogHandler() {
								@Override
								public void click() {
									if (checkEnvironment()) {
										downloadApk(apkurl);
									}
								}
							}, null);
				}
				break;
			case 101:
				replaceLaunchApk(fullName);// 安装
				break;
			}
		}
	}

	/**
	 * Needs a present SD card and at least 20 from getUsableStorage, which counts whole mebibytes;
	 * an unmounted card reports -1 and so also fails the size test.
	 */
	private boolean checkEnvironment() {
		boolean canUse = false;
		if (!FileUtils.isSdcardExist()) {
			Toast.makeText(getApplicationContext(), "未检测到存储卡存在！", Toast.LENGTH_LONG)
					.show();
		} else if (getUsableStorage() < 20) {
			Toast.makeText(getApplicationContext(), "存储卡剩余的空间不足，请删掉部分文件保证有可用的安装空间!",
					Toast.LENGTH_LONG).show();
		} else {
			canUse = true;
		}
		return canUse;
	}

	/**
	 * Free bytes are available blocks times block size in long, then divided by 1024 twice with
	 * integer division; 5,000 blocks of 4,096 bytes give 20,480,000 bytes, which truncates to 19
	 * and fails the 20 check. Returns -1 when external storage is not mounted.
	 */
	private static long getUsableStorage() {
		long size = -1;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File pathFile = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(pathFile.getPath());
			long nAvailaBlock = statfs.getAvailableBlocks();
			long nBlocSize = statfs.getBlockSize();
			size = nAvailaBlock * nBlocSize / 1024 / 1024;
		}
		return size;
	}

	/**
	 * Static activity reference used by the static showDialog, by the download failure toast and
	 * by the finish after install; set on each update tap.
	 */
	private static Activity context;

	private interface DialogHandler {
		public void click();
	}

	/**
	 * With rightBtn null it shows one positive button; with both labels it shows positive and
	 * negative buttons; with leftBtn null and rightBtn set it shows nothing. Each button dismisses
	 * first and then runs its handler if one was given, and neither dialog can be cancelled with
	 * back.
	 */
	private static void showDialog(String title, String message,
			String leftBtn, String rightBtn, final DialogHandler lHandler,
			final DialogHandler rHandler) {
		if (rightBtn == null) {
			new AlertDialog.Builder(context)
					.setTitle(title)
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton(leftBtn,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									if (lHandler != null) {
										lHandler.click();
									}
								}
							}).create().show();
		} else if (leftBtn != null && rightBtn != null) {
			new AlertDialog.Builder(context)
					.setTitle(title)
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton(leftBtn,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									if (lHandler != null) {
										lHandler.click();
									}
								}
							})
					.setNegativeButton(rightBtn,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									if (rHandler != null) {
										rHandler.click();
									}
								}
							}).create().show();
		}
	}

	/**
	 * 进度条
	 */
	private ProgressDialog mProgressBar;
	private MyHandler mHandler;

	/**
	 * Shows a 0 to 100 progress dialog that cannot be cancelled and streams the APK into the
	 * external Download folder through hu.
	 */
	private void downloadApk(String apkUrl) {
		Log.e("", "downloadApkapkUrl:" + apkUrl);

		// Download文件夹，外部存储
		File ff = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/Download/LessonHub.apk");
		// The deleted file is the same path fullName is built from below only while fileName stays
		// LessonHub.apk.
		FileManager.delete(ff);
		path = Environment.getExternalStorageDirectory().getPath() + "/Download";
		FileUtils.createDirFile(path); // path不存在则创建
		fullName = path + "/" + fileName;
		FileUtils.createNewFile(fullName); // fullName不存在则创建
		// 进度条
		mProgressBar = new ProgressDialog(this);
		mProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressBar.setTitle("版本更新");
		mProgressBar.setIcon(R.drawable.logo_36);
		mProgressBar.setMessage("正在下载，请稍候...");
		mProgressBar.setCancelable(false);
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);
		mProgressBar.show();

		hu.download(apkUrl, fullName, true, false, new RequestCallBack<File>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// The percentage is computed in long before the cast; 512,000 of 2,048,000 bytes
				// gives 51,200,000 / 2,048,000 = 25.
				mProgressBar.setProgress((int) (current * 100 / total));
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				if (mProgressBar.isShowing()) {
					mProgressBar.dismiss();
				}
				System.out.println("success");
				// Installation is handed to MyHandler via message 101 instead of starting here,
				// and it reads the fullName set earlier in this same call.
				Message msg = mHandler.obtainMessage();
				msg.what = 101;
				msg.sendToTarget();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (mProgressBar.isShowing()) {
					mProgressBar.dismiss();
				}
				Toast.makeText(Setting.context, "下载失败，请到官网下载",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 安装
	 */
	private void replaceLaunchApk(String apkpath) {
		File f = new File(apkpath);
		if (f.exists()) {
			// A file whose package name or signatures differ from the running app is deleted and
			// reported as a failed download instead of being installed.
			if (!isSignedLikeThisApp(f)) {
				FileManager.delete(f);
				Toast.makeText(Setting.context, "下载失败，请到官网下载",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			// FLAG_ACTIVITY_NEW_TASK starts the installer in its own task; the settings activity
			// is then finished through the static context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(f),
					"application/vnd.android.package-archive");
			startActivity(intent);
			context.finish();
		}
	}

	/**
	 * Returns true only when the archive parses, has at least one signature and this app's package
	 * name, and its signature array equals the installed app's element by element in the same
	 * order; a failed lookup of the own package also gives false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return own.signatures != null
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
}
