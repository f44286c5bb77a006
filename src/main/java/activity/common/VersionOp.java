/*
 * Checks for an app update and, when one is available, downloads and installs the new APK.
 * toUpdate stores the calling activity and starts a POST that sends the version name, push
 * registration id and auth code. A successful reply is passed as message 100 to MyHandler, which
 * shows a dialog chosen by the returned status. On confirmation, the storage check runs first and
 * then the APK downloads with a progress dialog. Message 101 then verifies the file's package name
 * and signatures and opens the system installer. The shared fields context, httpUtils and mHandler
 * are replaced on every toUpdate call.
 */
package activity.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import cn.evvivel.FileUtils;
import cn.evvivel.nce.R;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.message.UmengRegistrar;

import core.container.AllActivity;
import core.module.JsonUtil;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.TDevice;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import other.FileManager;

public class VersionOp {
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static VersionOp versionOp = null;
	/**
	 * The activity from the latest toUpdate call. It is used for toasts, dialogs, the package
	 * checks and finish().
	 */
	private AllActivity context; // 上下文对象
	private HttpUtils httpUtils;

	private String path = ""; // 下载目录
	private String fileName = "EnglishApp.apk"; // 下载apk
	/**
	 * Set by downloadApk and read again when message 101 arrives to locate the downloaded file.
	 */
	private String fullName = ""; // 下载目录+apk命名

	private MyHandler mHandler; // 消息处理器
	private AllActivity mAct; // 当前活动
	private ProgressDialog mProgressBar; // 下载进度条

	/**
	 * The last status parsed from the update reply: 0, 1 or 2.
	 */
	public static int type;
	static int newV = 0;

	public static VersionOp getInstance() {
		if (versionOp == null) {
			versionOp = new VersionOp();
		}
		return versionOp;
	}

	/**
	 * 自动检测更新
	 * 
	 * @param act
	 */
	public void autoUpdate(AllActivity act) {
		toUpdate(act, false);
	}

	/**
	 * Each call makes a new HttpUtils with a 3000 ms timeout, sends the update request and creates
	 * a new handler.
	 */
	private void toUpdate(AllActivity act, boolean b) {
		mAct = act;
		context = act;
		httpUtils = new HttpUtils();
		httpUtils.configTimeout(3000);
		updateIndex(act);
		mHandler = new MyHandler();

	}

	private void updateIndex(AllActivity act) {
		// Query string with ver, push_id and auth, where auth is the auth_code from
		// LoginManager.userInfo.
		String param = "ver=" + TDevice.getVersionName()
				+ "&push_id="
				+ UmengRegistrar.getRegistrationId(act)+"&auth="+(String)LoginManager.userInfo.get("auth_code");
		ReqInternet.doPost(
				"https://api.example/nce4update/index", param,
				new ReqInternet.InternetCallback() {
					
					@Override
					public void loaded(int flag, String url, Object returnObj) { //update/index
						// Only a successful, non-empty reply that parses to a non-empty map is
						// forwarded. STATUS and APK go to MyHandler in a Bundle under message 100.
						if(flag > 1 && returnObj.toString().length()>0) {
							Map<String, Object> map = JsonUtil.updateIndex(returnObj, context);
							if(map!=null && map.size()>0) {
								String status = (String)map.get("status");
								String apk = (String)map.get("apk");
								Message msg = mHandler.obtainMessage();
								Bundle b = new Bundle();
								b.putString("STATUS", status);
								b.putString("APK", apk);
								msg.setData(b);
								msg.what = 100;
								msg.sendToTarget();
							}
						}
						
						}
				});

	}

	/**
	 * 检测运行环境是否OK
	 * 
	 * @return
	 */
	private boolean checkEnvironment() {
		// Returns true only when external storage exists and has at least 20 MB free. Otherwise it
		// shows a toast explaining why.
		boolean flag = false;
		if (!FileUtils.isSdcardExist()) {
			Toast.makeText(context, "未检测到存储卡存在！", Toast.LENGTH_LONG)
					.show();
		} else {
			// getUsableStorage returns -1 when storage is not mounted, so that case also fails
			// this test.
			if (getUsableStorage() < 20) {
				Toast.makeText(context, "存储卡剩余的空间不足，请删掉部分文件保证有可用的安装空间!", Toast.LENGTH_LONG)
						.show();
			} else {
				flag = true;
			}
		}
		return flag;
	}

	private long getUsableStorage() {
		long storage = -1;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 取得sdcard文件路径
			File pathFile = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(pathFile.getPath());
			// 获取可供程序使用的Block的数量
			long nAvailaBlock = statfs.getAvailableBlocks();
			// 获取SDCard上每个block的SIZE
			long nBlocSize = statfs.getBlockSize();
			// 计算 SDCard 剩余大小MB
			storage = nAvailaBlock * nBlocSize / 1024 / 1024;
		}
		return storage;
	}

	private void showDialog(String title, String msg, String lBtn, String rBtn,
			final DialogHandler lHandler, final DialogHandler rHandler) {
		// A null rBtn gives a single positive button. Both labels non-null give two buttons. A
		// null lBtn with a non-null rBtn shows no dialog. The dialogs cannot be cancelled, so the
		// user must press a button. Each button dismisses the dialog before calling its handler,
		// if that handler is non-null.
		if (rBtn == null) {
			// 仅有确定按钮
			new AlertDialog.Builder(context)
					.setTitle(title)
					.setMessage(msg)
					.setCancelable(false)
					.setPositiveButton(lBtn,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									if (lHandler != null) {
										lHandler.click();
									}
								}
							}).create().show();
		} else {
			if (lBtn != null && rBtn != null) {
				// 2个按钮
				new AlertDialog.Builder(context)
						.setTitle(title)
						.setMessage(msg)
						.setCancelable(false)
						.setPositiveButton(lBtn,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										if (lHandler != null) {
											lHandler.click();
										}
									}
								})
						.setNegativeButton(rBtn,
								new DialogInterface.OnClickListener() {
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

	}

	/**
	 * 下载APK
	 * 
	 * @param apkUrl
	 *            ： apk下载路径
	 */
	private void downloadApk(String apkUrl) {
		Log.e("","downloadApkapkUrl:"+apkUrl);
		//先删除该文件
		File file = new File(Environment.getExternalStorageDirectory().getPath()+ "/Download/EnglishApp.apk");
		FileManager.delete(file);
		path = Environment.getExternalStorageDirectory().getPath()
				+ "/Download";
		FileUtils.createDirFile(path);
		fullName = path + "/" + fileName;
		FileUtils.createNewFile(fullName);
		
		mProgressBar = new ProgressDialog(context);
		mProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度条的样式
		mProgressBar.setTitle("版本更新");// 设置ProgressDialog 标题
		mProgressBar.setIcon(R.drawable.logo_36);// 设置ProgressDialog 标题图标
		mProgressBar.setMessage("正在下载，请稍候...");// 设置ProgressDialog 提示信息
		mProgressBar.setCancelable(false);
		mProgressBar.setMax(100); // 设置ProgressDialog 的进度条最大值
		mProgressBar.setProgress(0);
		mProgressBar.show();
		// Automatic renaming is off, so the file keeps the name in fullName that message 101
		// relies on.
		httpUtils.download(apkUrl, fullName, true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
				false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
				new RequestCallBack<File>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						// Progress is a whole percentage. Example: 2,500,000 of 10,000,000 bytes
						// gives 25.
						mProgressBar.setProgress((int) (current * 100 / total)); // 更新进度条
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						if (mProgressBar.isShowing())
							mProgressBar.dismiss();
						System.out.println("success");
						// Message 101 makes the handler verify and install the file at fullName.
						Message msg = mHandler.obtainMessage();
						msg.what = 101;
						msg.sendToTarget();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed download dismisses the progress dialog and shows a toast. The
						// download is not retried.
						if (mProgressBar.isShowing())
							mProgressBar.dismiss();
						Toast.makeText(context, "下载失败，请到官网下载", Toast.LENGTH_SHORT)
								.show();
					}
				});

	}

	/**
	 * 替换并启动APK
	 * 
	 * @param apkpath
	 */
	private void replaceLaunchApk(final String apkpath) {
		final File file = new File(apkpath);
		// If the file is missing, nothing happens.
		if (file.exists()) {
			// An APK whose package or signatures differ from the running app is deleted rather
			// than installed.
			if (!isSameSignedPackage(file)) {
				FileManager.delete(file);
				Toast.makeText(context, "下载失败，请到官网下载", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// ACTION_VIEW with the APK MIME type opens the system installer in a new task, and
			// then the current activity finishes.
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
			context.startActivity(intent);
			context.finish();
		}

	}

	/**
	 * 校验APK的包名和签名与当前应用一致
	 * 
	 * @param apk
	 */
	private boolean isSameSignedPackage(File apk) {
		// Returns true only when the archive parses, has signatures and carries this app's package
		// name, and the installed signatures are non-empty and equal to the archive's element by
		// element, in the same order. Any exception gives false.
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return installed.signatures != null && installed.signatures.length > 0
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Handles message 100, which carries the update check result, and message 101, which
			// means the download finished.
			switch (msg.what) {
			case 100: // 信息处理 更新信息
				Bundle b = msg.getData();
				final String t = b.getString("STATUS");
				final String apkurl = b.getString("APK");
				// 0表示无需更新 1表示可以以后再说 2表示只有确定按钮
				type = Integer.parseInt(t);
				// Status 0 shows nothing. Status 1 offers "update now" and "later", and "later"
				// has no handler, so it only dismisses. Status 2 shows only a confirm button. Both
				// dialogs download only after checkEnvironment passes.
				if (type == 0) {
				} else if (type == 1) {
					showDialog("版本更新", "检测到新的版本，是否现在更新？", "立即更新", "以后再说",
							new DialogHandler() {
								public void click() {
									if (checkEnvironment())
										downloadApk(apkurl);
								}
							}, null);
				} else if (type == 2) {
					showDialog("版本更新", "检测到新的版本，点击确定更新到最新版本", "确定", null,
							new DialogHandler() {
								public void click() {
									if (checkEnvironment())
										downloadApk(apkurl);
								}
							}, null);
				}
				break;
			case 101:
				replaceLaunchApk(fullName);
				break;
			}
		}
	}

	/**
	 * The action run by a dialog button after the dialog is dismissed.
	 */
	private interface DialogHandler {
		void click();
	}

}
