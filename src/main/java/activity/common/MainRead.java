/*
 * Shows a grid of reading categories fetched from a server, opens a vote popup for grid entries
 * whose cate_id is "0", and checks for, downloads and installs app updates. onCreate binds views
 * through init, starts the update check only when the network is usable, then requests the
 * category list; parseInfo fills the counters and grid, and setOnclick wires the item taps. A vote
 * popup is built by setPopWindow and filled by requestPopDate, which sets optionList, isSelect and
 * adapter; the popup's option handler reuses them, and pushVote submits option_id. The update path
 * runs from updateIndex to MyHandler message 100, then a dialog, then downloadApk, then message
 * 101, then replaceLaunchApk, and hasSameSigner must pass before the installer opens.
 */
package activity.common;

import activity.read.MorningReadListDetails;
import activity.read1.ReadIndex;

import android.app.Activity;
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
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.FileUtils;
import cn.evvivel.Main;
import cn.evvivel.nce.R;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import core.adapter.MainReadAdapter;
import core.adapter.PopwindowAdapter;
import core.container.AllActivity;
import core.module.JsonUtil;
import core.module.MobStringId;
import core.module.NetWorkUtil;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.TDevice;
import core.widget.DefineGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import other.FileManager;

/**
 * 晨读
 */
public class MainRead extends AllActivity {
	private ScrollView activity_common_read_sv;
	private TextView a_common_read_play_tv;
	private TextView a_common_read_reply_tv;
	private DefineGridView a_common_read_gv;
	private ArrayList<Map<String, String>> list;
	private HttpUtils httpUtils;
	private MyHandler mHandler; 
	/**
	 * Static so the static showDialog can build its dialogs; assigned in onCreate only when the
	 * network check passes, and also used for the download and install toasts and for finish().
	 */
	private static Activity context;
	  //下载位置
    private String path = "";
    //下载文件名
    private String fileName = "ReaderApp.apk";
    //路径和文件名
    private String fullName = "";
    /**
     * Created anew by each downloadApk call; onLoading sets its progress as a percent from 0 to
     * 100.
     */
    private ProgressDialog mProgressBar;
    private ImageView activity_common_read_title_bg_iv;
	/**
	 * Last update status parsed in MyHandler; public and static, so other classes can read it.
	 */
	public static int type;
	PopupWindow popupWindow;
	PopwindowAdapter adapter;
	/**
	 * One entry per vote option, 1 for the chosen option and 0 for the rest; created in
	 * requestPopDate and rebuilt on each option tap before being handed to the adapter.
	 */
	private List isSelect;
	ArrayList<Map<String, String>> optionList;
	String title;
	private boolean isClickTouPiao;
	/**
	 * Option chosen in the open popup; pushVote reads it only when isSel is true.
	 */
	String option_id;
	private boolean isSel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_read);
		Main.allTab.put("MainRead", this);
		initTitle(0, false, "");
		setCommonStyle();
		// The spinner stays visible until parseInfo fills the grid or the request fails.
		progressBar.setVisibility(View.VISIBLE);
		init();// 初始化控件
		level=1;
		// Without network, neither the HTTP client nor mHandler is created, so no update check or
		// download runs; requestDate still runs so its failure branch can offer a retry.
		if (NetWorkUtil.networkCanUse(this)) {
			context = this;
			httpUtils = new HttpUtils();
			// The 3000 ms timeout applies to the download that downloadApk makes with this client.
			httpUtils.configTimeout(3000);
			updateIndex();
			mHandler = new MyHandler();
		}
		requestDate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Main.mainActivity = this;
		MobclickAgent.onEvent(this, MobStringId.mian_read_id);
		checkBind();
	}

	private void checkBind() {
	}

	/* 请求晨读的数据 */
	private void requestDate() {
		 String param = "";
		ReqInternet.doPost("https://api.reader-app.example/nce4talk/cate", param, new ReqInternet.InternetCallback() {

			@Override
			public void loaded(int flag, String url, Object returnObj) {
				ArrayList<Map<String, String>> list;
				// A flag above 1 is treated as a received response; 1 or less hides the spinner
				// and shows the retry label.
				if (flag > 1) {
					list = StringManager.getListMapByJson(returnObj);
					// Only a first entry with code "200" leads on to parseInfo; a null parse
					// result shows a network-error toast instead.
					if (list != null) {
						Map<String, String> map = list.get(0);
						if ("200".equals(map.get("code"))) { // 200:OK.
							parseInfo(map);
						}
					} else {
						Toast.makeText(MainRead.this, "网络连接失败，请检查您的网络连接。", Toast.LENGTH_SHORT).show();
					}
				} else {
					progressBar.setVisibility(View.GONE);
					loadFaild.setText("未加载成功，点击刷新");
					loadFaild.setVisibility(View.VISIBLE);
					// Tapping the failure label hides it, shows the spinner again and repeats the
					// whole request.
					loadFaild.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							progressBar.setVisibility(View.VISIBLE);
							loadFaild.setVisibility(View.GONE);
							requestDate();
						}
					});
				}

			}
		});
	}

	/* 解析晨读的数据 */
	private void parseInfo(Map<String, String> map) {
		// The "msg" field is itself JSON text; its first entry carries the counters and a nested
		// "list" JSON of grid items.
		ArrayList<Map<String, String>> msg = StringManager.getListMapByJson(map.get("msg"));// 获取总数据
		// When msg is empty, nothing is updated and the spinner stays visible.
		if (msg.size() != 0) {
			a_common_read_reply_tv.setText(msg.get(0).get("comment_count") + "回复");
			a_common_read_play_tv.setText(msg.get(0).get("play_count") + "次播放");
			// Kept in the field so the grid's click handler can look up each tapped position.
			list = StringManager.getListMapByJson(msg.get(0).get("list"));
			progressBar.setVisibility(View.GONE);
			setGridView(list);
			// The listener is attached only after the data arrives, so every tap maps to a
			// position in this list.
			setOnclick();
		}
	}

	private void setOnclick() {
		a_common_read_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String itemId = list.get(position).get("cate_id");
				// A cate_id of "0" marks a vote entry that carries a vote_id; any other value
				// opens the detail screen with that id and title.
				if ("0".equals(itemId)) {
					String vote_id = list.get(position).get("vote_id");
					setPopWindow(vote_id);
				} else {
					Intent intent = new Intent(MainRead.this, MorningReadListDetails.class);
					intent.putExtra("cate_id", itemId);
					intent.putExtra("title", list.get(position).get("title"));
					startActivity(intent);
				} 
			}
		});
	}

	/**
	 * 晨读投票的弹出框 
	 *@param id 晨读投票id
	 */
	private void setPopWindow(String id) {
		// This prevents a second popup from opening. The flag is cleared whenever the popup is
		// dismissed.
		if (!isClickTouPiao) {
			isClickTouPiao = true;
			View popView = getLayoutInflater().inflate(R.layout.activity_main_read_popwindow, null);
			popupWindow = new PopupWindow(popView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// Any dismissal, including an outside tap allowed by showPop, clears both flags so a
			// new popup can open and an old choice is not submitted.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					isClickTouPiao = false;
					isSel = false;
				}
			});
			ListView choice_lv = (ListView) popView.findViewById(R.id.choice_lv);
			TextView titleTv = (TextView) popView.findViewById(R.id.title);
			Button enter_bt = (Button) popView.findViewById(R.id.enter_bt);
			Button cancel_bt = (Button) popView.findViewById(R.id.cancel_bt);
			// The options load asynchronously, so the popup appears at once and its list stays
			// empty until the response arrives.
			requestPopDate(id,choice_lv,titleTv);// 请求投票数据
			showPop();
			choice_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Rebuilds the marks from scratch so exactly one option is 1; for example,
					// three options with the second one tapped gives [0, 1, 0].
					isSelect.clear();
					for (int i = 0; i < optionList.size(); i++) {
						isSelect.add(0);
					}
					option_id = optionList.get(position).get("option_id");
					isSel = true;
					isSelect.set(position,1);
					adapter.isSel(isSelect);
					adapter.notifyDataSetChanged();
				}
			});
			enter_bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pushVote();
				}
			});
			cancel_bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						isClickTouPiao = false;
						isSel = false;
					}
				}
			});
		}
	}

	/**
	 * 提交投票结果
	 */
	private void pushVote() {
		// Without a tapped option, only a toast is shown and the popup stays open.
		if (isSel) {
			String param = "option_id=" + option_id;
			ReqInternet.doPost("https://api.reader-app.example/nce4vote/submit" , param,new ReqInternet.InternetCallback() {

				@Override
				public void loaded(int flag, String url, Object returnObj) {
					// The popup closes before the result is checked, so it closes whether the vote
					// succeeded or failed.
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						isClickTouPiao = false;
						isSel = false;
					}
					// Success needs both a flag above 1 and a first entry with code "200"; every
					// other outcome falls through to the failure toast.
					if (flag > 1) {
						ArrayList<Map<String, String>> resList = StringManager.getListMapByJson(returnObj);
						if (resList.size() > 0 && "200".equals(resList.get(0).get("code"))) { // 200:OK.
							Toast.makeText(MainRead.this, "投票成功", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					Toast.makeText(MainRead.this, "投票失败", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			Toast.makeText(this, "您还没有选择", Toast.LENGTH_SHORT).show();
		}
	}

	private void showPop() {
		// The guard keeps a window that is already on screen from being shown twice.
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(activity_common_read_sv, Gravity.CENTER, 0, 0);
			popupWindow.setFocusable(true);// 取得焦点
			// Together with focus, this lets a tap outside close the popup, which fires the
			// dismiss listener.
			popupWindow.setOutsideTouchable(true);
			// 刷新状态
			popupWindow.update();
		}
	}

	/**
	 * 请求晨读投票的数据
	 * @param id 投票id
	 * @param choice_lv 选项列表
	 * @param titleTv 标题控件
	 */
	private void requestPopDate(String id, ListView choice_lv,TextView titleTv) {
		 String param = "vote_id="+id;
		ReqInternet.doPost("https://api.reader-app.example/nce4vote/vote", param,new ReqInternet.InternetCallback() {

			@Override
			public void loaded(int flag, String url, Object returnObj) {
				ArrayList<Map<String, String>> list;
				ArrayList<Map<String, String>> msgList;
				if (flag > 1) {
					list = StringManager.getListMapByJson(returnObj);
					if (list != null) {
						Map<String, String> map = list.get(0);
						if ("200".equals(map.get("code"))) { // 200:OK.
							// The "msg" JSON's first entry gives the title and an "options" JSON
							// array in which each option carries an option_id.
							msgList = StringManager.getListMapByJson(map.get("msg"));
							title = msgList.get(0).get("title");
							titleTv.setText(title);
							Log.i("t878878", title);
							optionList = StringManager.getListMapByJson(msgList.get(0).get("options"));
							adapter = new PopwindowAdapter(optionList, MainRead.this);
							// A fresh all-zero list of the same length as optionList, so no option
							// starts out selected.
							isSelect = new ArrayList<Integer>();
							for (int i = 0; i < optionList.size(); i++) {
								isSelect.add(0);
							}
							adapter.isSel(isSelect);
							choice_lv.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					Toast.makeText(MainRead.this, "网络连接失败，请检查您的网络连接。", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	private void setGridView(ArrayList<Map<String, String>> list) {
		// Each call creates a new adapter, which replaces any earlier one on the grid.
		MainReadAdapter adapter = new MainReadAdapter(list, this);
		a_common_read_gv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void init() {
		a_common_read_play_tv = (TextView) findViewById(R.id.a_common_read_play_tv);
		a_common_read_reply_tv = (TextView) findViewById(R.id.a_common_read_reply_tv);
		a_common_read_gv = (DefineGridView) findViewById(R.id.a_common_read_gv);
		activity_common_read_title_bg_iv = (ImageView) findViewById(R.id.activity_common_read_title_bg_iv);
		activity_common_read_sv = (ScrollView) findViewById(R.id.activity_common_read_sv);

		// Tapping the title image opens the ReadIndex screen.
		activity_common_read_title_bg_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainRead.this, ReadIndex.class);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Back is handed to Main.doExit instead of only finishing this activity.
		Main.doExit(this, true);
	}

	/** 更新检测 */
	private void updateIndex() {
		// Sends the current version name; the server's reply decides whether an update is offered.
		String param = "ver=" + TDevice.getVersionName();
		ReqInternet.doPost("https://api.reader-app.example/nce4update/index", param, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (flag > 1) {
					// An empty body is skipped; otherwise JsonUtil.updateIndex turns it into a map
					// with "status" and "apk" strings.
					if (returnObj.toString().length() > 0) {
						Map<String, Object> map = JsonUtil.updateIndex(returnObj, MainRead.this);
						if (map != null && map.size() > 0) {
							String status = (String) map.get("status");
							String apk = (String) map.get("apk");
							// The result is posted to MyHandler as message 100, so the dialog is
							// built in the handler.
							Message msg = mHandler.obtainMessage();
							Bundle bundle = new Bundle();
							bundle.putString("STATUS", status);
							bundle.putString("APK", apk);
							msg.setData(bundle);
							msg.what = 100;
							msg.sendToTarget();
						}
					}
				}
			}
		});
	}

	/**
	 * Handles message 100, which carries the update status and package URL from updateIndex, and
	 * message 101, which downloadApk sends when the download finishes.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				Bundle bundle = msg.getData();
				final String status = bundle.getString("STATUS");
				final String apkurl = bundle.getString("APK");

				// Integer.parseInt needs a numeric status string; a status of 0 or any value other
				// than 1 or 2 shows no dialog.
				type = Integer.parseInt(status);
				// 0: 已是最新版本；1: 可选更新；2: 强制更新
				if (type == 1) {
					showDialog("版本更新", "检测到新的版本，是否现在更新？", "立即更新", "以后再说", new DialogHandler() {
						@Override
						public void click() {
							if (checkEnvironment()) {
								downloadApk(apkurl);
							}
						}
					}, null);
				} else if (type == 2) {
					// With a null right label, showDialog builds a single-button dialog that
					// cannot be cancelled, so the forced update cannot be declined.
					showDialog("版本更新", "检测到新的版本，点击确定更新到最新版本", "确定", null, new DialogHandler() {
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
				// fullName was set by the downloadApk call that sent this message.
				replaceLaunchApk(fullName);
				break;
			default:
				break;
			}
		}
	}

	private boolean checkEnvironment() {
		boolean result = false;
		if (FileUtils.isSdcardExist()) {
			// Needs at least 20 MB free; getUsableStorage returns megabytes, or -1 when storage is
			// not mounted, which also fails this check.
			if (getUsableStorage() >= 20) {
				result = true;
			} else {
				result = false;
				Toast.makeText(this, "存储卡剩余的空间不足，请删掉部分文件保证有可用的安装空间!", 1).show();
			}
		} else {
			result = false;
			Toast.makeText(this, "未检测到存储卡存在！", 1).show();

		}
		return result;
	}

	private static long getUsableStorage() {
		long usableSize = -1;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File pathFile = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(pathFile.getPath());
			long nAvailaBlock = statfs.getAvailableBlocks();
			long nBlocSize = statfs.getBlockSize();
			// Free blocks times block size gives bytes, and dividing twice by 1024 gives
			// megabytes; for example, 10240 blocks of 4096 bytes is 41943040 bytes, or 40 MB.
			// Integer division rounds down.
			usableSize = nAvailaBlock * nBlocSize / 1024 / 1024;

		}
		return usableSize;
	}

	private interface DialogHandler {
		public void click();
	}

	private static void showDialog(String title, String message, String leftBtn, String rightBtn,
			final DialogHandler lHandler, final DialogHandler rHandler) {
		// A null right label gives one positive button; with both labels, a negative button runs
		// rHandler. A null leftBtn with a non-null rightBtn shows no dialog.
		if (rightBtn == null) {
			new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
					.setPositiveButton(leftBtn, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (lHandler != null)
								lHandler.click();
						}
					}).create().show();
		} else if (leftBtn != null && rightBtn != null) {
			new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
					.setPositiveButton(leftBtn, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (lHandler != null)
								lHandler.click();
						}
					}).setNegativeButton(rightBtn, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (rHandler != null)
								rHandler.click();
						}
					}).create().show();
		}
	}

	/**
	 * 下载新版本安装包
	 */
	private void downloadApk(String apkUrl) {
		Log.e("", "downloadApkapkUrl:" + apkUrl);
		// Any earlier package at this path is deleted first; then the folder and an empty target
		// file are created, and fullName points at that same file.
		File file=new File(Environment.getExternalStorageDirectory().getPath()+"/Download/ReaderApp.apk");
		FileManager.delete(file);
		path = Environment.getExternalStorageDirectory().getPath() + "/Download";
		FileUtils.createDirFile(path);
		fullName = path + "/" + fileName;
		FileUtils.createNewFile(fullName);

		// 首先, new 一个 ProgressDialog 实例
		mProgressBar = new ProgressDialog(this);
		mProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressBar.setTitle("版本更新");
		// 设置对话框显示的图标
		mProgressBar.setIcon(R.drawable.logo_36);
		mProgressBar.setMessage("正在下载，请稍候...");
		// 不能响应back键
		mProgressBar.setCancelable(false);
		// 设置 Progress Dialog 最大值
		mProgressBar.setMax(100);
		// 设置 Progress Dialog 当前进度
		mProgressBar.setProgress(0);
		// 对话框显示之后，就开始工作
		mProgressBar.show();
		// Passes resume on and rename off, so the file keeps the name in fullName that message 101
		// later installs from.
		httpUtils.download(apkUrl, fullName, true, false, new RequestCallBack<File>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// Converts bytes to a percent; for example, 2500000 of 10000000 gives 25.
				// Multiplying before dividing keeps the long division from truncating to 0, and a
				// total of 0 would throw.
				mProgressBar.setProgress((int) (100 * current / total));
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// 下载成功自动关闭进度条
				if (mProgressBar.isShowing()) {
					mProgressBar.dismiss();
				}

				System.out.println("success");
				// Installation is handed to MyHandler as message 101 instead of being run inside
				// this callback.
				Message msg = mHandler.obtainMessage();
				msg.what = 101;
				msg.sendToTarget();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// 异常时，直接关闭进度条
				if (mProgressBar.isShowing()) {
					mProgressBar.dismiss();
				}
				Toast.makeText(context, "下载失败，请到官网下载", 0).show();
			}
		});
	}

	/**
	 * 安装
	 * 
	 * @param apkpath 安装包路径
	 */
	private void replaceLaunchApk(String apkpath) {
		File file = new File(apkpath);
		// If the file is missing, nothing happens at all.
		if (file.exists()) {
			// A package that fails the name-and-signer check is deleted and reported as a failed
			// download instead of being installed.
			if (!hasSameSigner(file)) {
				FileManager.delete(file);
				Toast.makeText(context, "下载失败，请到官网下载", 0).show();
				return;
			}
			Intent intent = new Intent();
			// NEW_TASK starts the installer in its own task; this activity is then finished
			// through context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			startActivity(intent);
			context.finish();
		}
	}

	/**
	 * 安装包的包名和签名是否与当前应用一致
	 */
	private boolean hasSameSigner(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// An unreadable archive or any missing or empty signature list counts as a mismatch.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			// Arrays.equals compares the signatures element by element and in order, so both the
			// package name and the full signer list must match the installed app.
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// If the installed package is not found, it also counts as a mismatch.
			return false;
		}
	}
}
