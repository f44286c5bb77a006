/*
 * Home screen activity that shows a rotating banner gallery, a morning-reading card and rows of
 * course images, all filled from one index request, and that can offer an app update. onCreate
 * builds the reading card and always calls requestData. When the network is usable, it also sets
 * the static context, creates an HttpUtils with a 3000 ms timeout, calls updateIndex and creates
 * mHandler. A code "200" index reply goes to parseInfo, which splits the nested msg into rotate,
 * talk and courses. The update path runs as message 100, then a dialog, downloadApk, message 101,
 * and finally replaceLaunchApk, which checks the archive's signature before handing it to the
 * installer.
 */
package activity.common;

import activity.my.MyCourseGridActivity;
import activity.my.MyFreeCourseGridActivity;
import activity.read.morningRead;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.FileUtils;
import cn.evvivel.Main;
import cn.evvivel.nce.R;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import core.container.AllActivity;
import core.container.ShowWeb;
import core.module.JsonUtil;
import core.module.NetWorkUtil;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.TDevice;
import core.module.Tools;
import core.widget.BounceScrollView;
import core.widget.GalleryViewPager;
import core.widget.ScrollViewListview;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import other.FileManager;

public class MainIndex extends AllActivity

{

	public static final int LOAD_OVER = 12;
	public static final int REQUEST_DATA = 13;
	/**
	 * Static so that showDialog can reach the activity. It is set only in onCreate when the
	 * network is usable and cleared in onDestroy only if it still points at that instance.
	 */
	private static Activity context;
	/**
	 * Holds the STATUS parsed in message 100: 1 offers an optional update and 2 shows a single
	 * confirm button. Any other value shows no dialog.
	 */
	public static int type;
	private ProgressDialog mProgressBar;
	private HttpUtils hu;
	private String path = "";
	private String fileName = "CourseApp.apk";
	/**
	 * Built by downloadApk before the download starts and read by message 101 when it installs, so
	 * those two steps share this path.
	 */
	private String fullName = "";
	private MyHandler mHandler;
	public Handler mainHandler = null;
	private TextView a_index_play_tv, a_index_reply_tv, a_index_slogan_tv;
	private ImageView a_index_read_iv;
	private GalleryViewPager mGallery;
	private List<Map<String, String>> listData;
	private BounceScrollView mScrollView;
	private RelativeLayout a_index_rl_read;
	/**
	 * Set to true only at the end of setGallery, once the gallery has been initialised with at
	 * least one slide.
	 */
	private boolean gallery_over = false;
	private ScrollViewListview mIndexLv;


	/**
	 * Created in onCreate, so it runs messages on that thread. Message 100 comes from updateIndex
	 * with STATUS and APK extras, and message 101 comes from a successful APK download.
	 */
	private class MyHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg)
		{

			super.handleMessage(msg);
			switch (msg.what)
			{
				case 100:
					Bundle b = msg.getData();
					String t = b.getString("STATUS");
					final String apkurl = b.getString("APK");
					// Integer.parseInt throws NumberFormatException if STATUS is null or not a
					// whole number.
					type = Integer.parseInt(t);
					// For example, STATUS "1" gives two buttons where only the left one downloads,
					// and "2" gives one button that downloads. Both dialogs are non-cancelable.
					if (type == 1)
					{
						// 有新版本，立即更新/以后再说
						showDialog("版本更新", "检测到新的版本，是否现在更新？", "立即更新", "以后再说", new DialogHandler()
						{

							@Override
							public void click()
							{

								// The download starts only if a storage card is present and at
								// least 20 MB is free; otherwise checkEnvironment shows a toast
								// and nothing else happens.
								if (checkEnvironment())
								{
									downloadApk(apkurl);
								}
							}
						} , null);
					}
					else if (type == 2)
					{
						// Passing null as the right button selects showDialog's single-button
						// branch, so confirming is the only way out of this dialog.
						showDialog("版本更新", "检测到新的版本，点击确定更新到最新版本", "确定", null, new DialogHandler()
						{

							@Override
							public void click()
							{

								if (checkEnvironment())
								{
									downloadApk(apkurl);
								}
							}

						} , null);
					}
					break;
				case 101:
					// Relies on fullName being set by the downloadApk call that produced this
					// message.
					replaceLaunchApk(fullName);
					break;
			}
		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_index);
		this.initTitle(0, false, "");
		this.setCommonStyle();
		// The spinner stays visible until the index request returns code 200 or fails.
		progressBar.setVisibility(View.VISIBLE);
		// 初始化各个变量
		init();
		level = 1;
		// Without a usable network, context, hu and mHandler are never created and no version
		// check runs; only the index request below goes out.
		if (NetWorkUtil.networkCanUse(this))
		{
			context = this;
			hu = new HttpUtils();
			// This 3000 ms timeout applies to requests made through hu, which here means the APK
			// download.
			hu.configTimeout(3000);
			updateIndex();
			mHandler = new MyHandler();
		}
		// Runs whether or not the network is usable; its failure branch shows a tap-to-retry
		// prompt.
		requestData();
	}

	private void init()
	{

		mScrollView = (BounceScrollView) findViewById(R.id.scalescrollview_index);
		// The content stays hidden until requestData gets a code 200 reply and parseInfo has run.
		mScrollView.setVisibility(View.GONE);
		a_index_reply_tv = (TextView) findViewById(R.id.a_index_reply_tv);
		a_index_play_tv = (TextView) findViewById(R.id.a_index_play_tv);
		a_index_slogan_tv = (TextView) findViewById(R.id.a_index_slogan_tv);
		a_index_read_iv = (ImageView) findViewById(R.id.a_index_read_iv);
		a_index_rl_read = (RelativeLayout) findViewById(R.id.a_index_rl_read);
		int width = Tools.getWindowPx(this).widthPixels;
		// For example, on a 1920 px tall screen the reading image gets 1920 / 3 + 40 = 680 px of
		// height at full screen width.
		int height = Tools.getWindowPx(this).heightPixels / 3 + 40;
		a_index_read_iv.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		// The whole reading card, not just the image, opens the morning reading screen.
		a_index_rl_read.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				Intent intent = new Intent(MainIndex.this, morningRead.class);
				startActivity(intent);
			}
		});
	}


	@Override
	protected void onResume()
	{

		super.onResume();
		// Republishes this instance as Main.mainActivity every time it comes back to the
		// foreground.
		Main.mainActivity = this;
	}

	@Override
	protected void onDestroy()
	{

		// The identity check stops an older instance, destroyed late, from clearing the context
		// set by a newer one.
		if (context == this)
		{
			context = null;
		}
		super.onDestroy();
	}

	private void requestData()
	{

		String param = "";
		// Sends an empty body; the reply is a list whose first map holds code and a JSON string
		// under msg.
		ReqInternet.doPost("https://api.lessonhub.example/nce4index/listandroid3", param, new ReqInternet.InternetCallback()
		{

			@Override
			public void loaded(int flag, String url, Object returnObj)
			{

				// As in the other callbacks here, a flag greater than 1 is treated as a successful
				// response.
				if (flag > 1)
				{
					List<Map<String, String>> list = StringManager.getListMapByJson(returnObj);
					if (list != null && list.size() > 0)
					{
						Map<String, String> map = list.get(0);
						String code = map.get("code");
						// Only code "200" hides the spinner and reveals the content; other codes
						// show a toast and leave the page as it is.
						if ("200".equals(code))
						{
							progressBar.setVisibility(View.GONE);
							parseInfo(map);
							mScrollView.setVisibility(View.VISIBLE);
						}
						else
						{
							Toast.makeText(MainIndex.this, "网络连接失败，请检查您的网络连接。", Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						Toast.makeText(MainIndex.this, "网络连接失败，请检查您的网络连接。", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					// On failure the spinner is swapped for a tap-to-retry text. Tapping it calls
					// requestData again, which sets up the same retry on a further failure.
					progressBar.setVisibility(View.GONE);
					loadFaild.setText("未加载成功，点击刷新");
					loadFaild.setVisibility(View.VISIBLE);
					loadFaild.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View arg0)
						{

							progressBar.setVisibility(View.VISIBLE);
							loadFaild.setVisibility(View.GONE);
							requestData();
						}
					});
				}
			}
		});
	}


	/**
	 * 解析信息
	 * 
	 * @param map
	 */
	protected void parseInfo(Map<String, String> map)
	{

		String msg = map.get("msg");
		// msg is itself a JSON string inside the reply, so it is parsed a second time and only its
		// first entry is used.
		List<Map<String, String>> msgList = StringManager.getListMapByJson(msg);
		// An empty msg returns before the gallery, reading card or courses are filled.
		if (msgList.size() == 0)
		{
			return;
		}
		Map<String, String> msgMap = msgList.get(0);
		String rotate = msgMap.get("rotate");
		// The three sections are filled in order: the banner from rotate, the reading card from
		// talk, and the course rows from courses.
		setGallery(StringManager.getListMapByJson(rotate));
		String talk = msgMap.get("talk");
		setTalk(StringManager.getListMapByJson(talk));
		String courses = msgMap.get("courses");
		loadLessons(courses);
	}

	private void setTalk(List<Map<String, String>> list)
	{

		// Only the first talk entry is shown; an empty list leaves the card's texts and image
		// unchanged.
		if (list.size() == 0)
		{
			return;
		}
		Map<String, String> map = list.get(0);
		// For example, people "150" is displayed as "150人参与".
		a_index_play_tv.setText(map.get("people") + "人参与");
		a_index_reply_tv.setText(map.get("comment") + "个回复");
		a_index_slogan_tv.setText(map.get("slogan"));
		String url = map.get("img");
		setReadImg(url);
	}

	private void setReadImg(String url)
	{

		ReqInternet.loadImageFromUrl(url, new ReqInternet.InternetCallback()
		{

			@Override
			public void loaded(int flag, String url, Object returnObj)
			{

				// A failed load leaves the reading image as it was.
				if (flag > 1)
				{
					a_index_read_iv.setImageBitmap((Bitmap) returnObj);
				}
			}
		} , "cache");
	}

	private void setGallery(final ArrayList<Map<String, String>> sliderList)
	{

		// One navigation dot per slide, kept in an array so that onChange can recolour them.
		final ImageView[] navImg = new ImageView[sliderList.size()];
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_gallery);
		// Clears dots left over from an earlier call before new ones are added.
		layout.removeAllViews();
		// 创建navi 点
		for (int i = 0; i < navImg.length; i++)
		{
			navImg[i] = new ImageView(this);
			navImg[i].setPadding(Tools.dp2px(this, 2.5f), 0, Tools.dp2px(this, 2.5f), 0);
			navImg[i].setBackgroundColor(Color.TRANSPARENT);
			navImg[i].setImageResource(R.drawable.index_point_bg);
			// Dots are added to the layout only when there is more than one slide, so a single
			// slide shows no indicator.
			if (navImg.length > 1)
			{
				layout.addView(navImg[i]);
				navImg[i].getLayoutParams().width = Tools.dp2px(this, 12.5f);
				navImg[i].getLayoutParams().height = Tools.dp2px(this, 7.5f);
			}
		}
		// An empty list returns here, after the dot row has been cleared, without touching the
		// gallery.
		if (navImg.length == 0)
		{
			return;
		}
		navImg[0].setImageResource(R.drawable.index_green_point);
		// 添加Gallery展示
		mGallery = (GalleryViewPager) findViewById(R.id.gallery);
		ArrayList<View> views = new ArrayList<View>();
		for (int i = 0; i < sliderList.size(); i++)
		{
			Map<String, String> map = sliderList.get(i);
			views.add(getGalleryView(map));
		}
		// Adds wrap-around padding: a copy of the last slide goes first and a copy of the first
		// goes last. For example, slides A, B, C become views C, A, B, C, A, five views in total.
		if (sliderList.size() > 1)
		{
			views.add(0, getGalleryView(sliderList.get(sliderList.size() - 1)));
			views.add(getGalleryView(sliderList.get(0)));
		}
		mGallery.init(views, 10000, new GalleryViewPager.Helper()
		{

			@Override
			public void onChange(int position)
			{

				// Highlights only the dot whose index equals position; every other dot gets the
				// plain background.
				for (int i = 0; i < navImg.length; i++)
				{
					if (i == position)
					{
						navImg[i].setImageResource(R.drawable.index_green_point);
					}
					else
					{
						navImg[i].setImageResource(R.drawable.index_point_bg);
					}
				}
			}

			@Override
			public void onClick(View view, int position)
			{

				// position indexes sliderList directly, so the title and url passed to ShowWeb
				// come from that entry.
				Intent intent = new Intent(MainIndex.this, ShowWeb.class);
				System.out.println("title-------->" + sliderList.get(position).get("title"));
				intent.putExtra("title", sliderList.get(position).get("title"));
				intent.putExtra("url", sliderList.get(position).get("url"));
				startActivity(intent);
			}
		});
		int width = Tools.getWindowPx(this).widthPixels;
		// The gallery spans the full screen width and a quarter of the screen height.
		int height = Tools.getWindowPx(this).heightPixels / 4;
		mGallery.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		gallery_over = true;
	}

	/**
	 * Returns the ImageView; its bitmap arrives later from the asynchronous load started in
	 * setGalleryView.
	 */
	private View getGalleryView(Map<String, String> map)
	{

		View view = new View(this);
		final ImageView img = new ImageView(this);
		String imgUrl = map.get("img");
		setGalleryView(view, img, imgUrl);
		view = img;
		return view;
	}

	private void setGalleryView(View view, final ImageView iv, String imgUrl)
	{
		// CENTER_CROP fills the slide and crops whatever does not fit.
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ReqInternet.loadImageFromUrl(imgUrl, new ReqInternet.InternetCallback()
		{

			@Override
			public void loaded(int flag, String url, Object returnObj)
			{

				// A failed or null result leaves the slide blank.
				if (flag > 1 && returnObj != null)
				{
					iv.setImageBitmap((Bitmap) returnObj);
				}
			}
		} , "temp");
	}

	/**
	 * 
	 * @param id
	 *        课程ID
	 * @param type
	 *        课程类型
	 * @param is_free_
	 *        是否为免费课程
	 */
	public void getInfo(String id, String type, final boolean is_free_)
	{

		// Only the course id is posted.
		String param = "id=" + id;
		ReqInternet.doPost("https://api.lessonhub.example/nce4course/info", param, new ReqInternet.InternetCallback()
		{

			@Override
			public void loaded(int flag, String url, Object returnObj)
			{

				if (flag > 1)
				{
					Map<String, String> mapList = JsonUtil.COURSEINFO(returnObj);
					// Only a code "200" reply opens a course screen; any other reply or a failed
					// request does nothing visible.
					if ("200".equals(mapList.get("code")))
					{
						System.out.println("走了");
						Intent it;
						// The free flag chosen in addViewWithC1 decides between the free and the
						// paid course grid.
						if (is_free_)
						{
							it = new Intent(MainIndex.this, MyFreeCourseGridActivity.class);
						}
						else
						{
							it = new Intent(MainIndex.this, MyCourseGridActivity.class);
						}
						// 将课程分类传递到下一个页面
						Bundle bundle = new Bundle();
						// COURSE_TYPE is always sent as 1.
						bundle.putInt("COURSE_TYPE", 1);
						// The cast needs the map returned by JsonUtil.COURSEINFO to implement
						// Serializable; otherwise it throws ClassCastException.
						it.putExtra("mapList", (Serializable) mapList);
						it.putExtras(bundle);
						startActivity(it);
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed()
	{

		// 重写返回键
		Main.doExit(this, true);
	}

	/**
	 * 更新检测函数
	 */

	private void updateIndex()
	{

		// Sends the installed version name; the reply decides whether an update dialog appears.
		String param = "ver=" + TDevice.getVersionName();
		ReqInternet.doPost("https://api.lessonhub.example/nce4update/index", param, new ReqInternet.InternetCallback()
		{

			@Override
			public void loaded(int flag, String url, Object returnObj)
			{

				if (flag > 1)
				{
					// An empty body, or a parsed map that is null or empty, produces no message
					// and no dialog.
					if (returnObj.toString().length() > 0)
					{
						Map<String, Object> map = JsonUtil.updateIndex(returnObj, MainIndex.this);
						if (map != null && map.size() > 0)
						{
							String status = (String) map.get("status");
							String apk = (String) map.get("apk");
							// The result is handed to mHandler, so the dialog is built in
							// handleMessage rather than in this callback.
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
			}
		});
	}

	private boolean checkEnvironment()
	{

		boolean b = false;
		if (!FileUtils.isSdcardExist())
		{
			Toast.makeText(this, "未检测到存储卡存在！", Toast.LENGTH_LONG).show();
			return b;
		}
		else
		{
			// getUsableStorage counts whole megabytes and returns -1 when storage is not mounted,
			// so both cases fail this 20 MB check.
			if (getUsableStorage() < 20L)
			{
				Toast.makeText(this, "存储卡剩余的空间不足，请删掉部分文件保证有可用的安装空间!", Toast.LENGTH_LONG).show();
				return b;
			}
			else
			{
				b = true;
				return b;
			}
		}
	}

	private static long getUsableStorage()
	{

		long l = -1L;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File pathFile = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(pathFile.getPath());
			long nAvailaBlock = statfs.getAvailableBlocks();
			long nBlocSize = statfs.getBlockSize();
			// Both factors are longs, so the product cannot overflow an int. For example, 5000
			// blocks of 4096 bytes is 20,480,000 bytes, which integer division turns into 19 MB,
			// below the 20 MB limit.
			l = nAvailaBlock * nBlocSize / 1024L / 1024L;
		}
		else
		{
			l = -1L;
		}
		return l;
	}

	/**
	 * Static, and builds on the static context, which is only assigned in onCreate when the
	 * network is usable and cleared at destroy; without it no dialog is shown.
	 */
	private static void showDialog(String title, String message, String leftBtn, String rightBtn, final DialogHandler lHandler,
		final DialogHandler rHandler)
	{

		if (context == null)
		{
			return;
		}
		// A null right button gives a single positive button. If the left button is null while the
		// right one is not, neither branch runs and no dialog appears.
		if (rightBtn == null)
		{
			new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(leftBtn,
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{

						// The dialog is dismissed before the handler runs, so the handler may open
						// new UI.
						dialog.dismiss();
						if (lHandler != null)
						{
							lHandler.click();
						}
					}
				}).create().show();
		}
		else
		{
			if (leftBtn != null && rightBtn != null)
			{
				new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(leftBtn,
					new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{

							dialog.dismiss();
							if (lHandler != null)
							{
								lHandler.click();
							}
						}
					}).setNegativeButton(rightBtn, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{

						dialog.dismiss();
						if (rHandler != null)
						{
							rHandler.click();
						}
					}
				}).create().show();
			}
		}
	}

	/**
	 * The callback each dialog button runs after the dialog is dismissed; a null handler makes
	 * that button only close the dialog.
	 */
	private static interface DialogHandler
	{

		public void click();
	}

	private void downloadApk(String apkUrl)
	{
		Log.e("", "downloadApkapkUrl:" + apkUrl);
		// 删除文件
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Download/CourseApp.apk");
		FileManager.delete(file);
		path = Environment.getExternalStorageDirectory().getPath() + "/Download";
		FileUtils.createDirFile(path);
		fullName = path + "/" + fileName;
		// The target directory and an empty file exist before the download begins, and fullName is
		// set for message 101.
		FileUtils.createNewFile(fullName);
		mProgressBar = new ProgressDialog(this);
		mProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 进度条风格
		mProgressBar.setTitle("版本更新"); // 标题
		mProgressBar.setIcon(R.drawable.logo_36);
		mProgressBar.setMessage("正在下载，请稍候..."); // 内容
		// Non-cancelable, so the back key cannot hide progress while the download runs.
		mProgressBar.setCancelable(false); // 设置进度条是否可以按退回键取消
		mProgressBar.setMax(100); // 最大进度
		mProgressBar.setProgress(0); // 初始进度
		mProgressBar.show(); // 显示
		// Downloads into fullName; the onSuccess callback below triggers the install step through
		// the handler.
		hu.download(apkUrl
		, fullName, true, false, new RequestCallBack<File>()
		{

			@Override
			public void onStart()
			{

				super.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading)
			{

				super.onLoading(total, current, isUploading);
				// Multiplies before dividing in long arithmetic; for example, 2,500,000 of
				// 10,000,000 bytes gives 25.
				mProgressBar.setProgress((int) (current * 100 / total)); // 更新进度
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo)
			{

				if (mProgressBar.isShowing())
					mProgressBar.dismiss();
				System.out.println("success");
				// 更新
				Message msg = mHandler.obtainMessage();
				msg.what = 101;
				msg.sendToTarget();
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{

				// 显示失败消息
				if (mProgressBar.isShowing())
					mProgressBar.dismiss();
				// On failure the dialog is closed and a toast is shown; the file stays at fullName
				// until the next downloadApk deletes it.
				Toast.makeText(MainIndex.this, "下载失败，请到官网下载", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void replaceLaunchApk(String apkpath)
	{

		File file = new File(apkpath);
		// A missing file does nothing, with no toast.
		if (file.exists())
		{
			// An archive failing the signature check is deleted and reported the same way as a
			// failed download.
			if (!hasOwnSignature(file))
			{
				FileManager.delete(file);
				Toast.makeText(this, "下载失败，请到官网下载", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			// The package installer is started with FLAG_ACTIVITY_NEW_TASK, and this screen then
			// finishes.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			startActivity(intent);
			finish();
		}
	}

	private boolean hasOwnSignature(File file)
	{
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
		// Returns false before comparing signatures when the archive cannot be parsed, has no
		// signatures, or has a different package name from this app.
		if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName))
		{
			return false;
		}
		try
		{
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals requires the same number of signatures in the same order, each equal
			// to its match in the installed app.
			return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	private void loadLessons(String string)
	{
		LinearLayout a_index_course_ll = (LinearLayout) findViewById(R.id.a_index_course_ll);
		ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(string);
		// Only the first courses entry is read. Its optional keys c1, c2 and c3 each append one
		// row, in that order, with the titles 新概念, 口语课 and 单词课.
		if(listMapByJson.size()>0){
			Map<String, String> map = listMapByJson.get(0);
			if(map.containsKey("c1")){
				addViewWithC1(a_index_course_ll, map.get("c1"), "新概念",1);
			}
			if(map.containsKey("c2")){
				addViewWithC1(a_index_course_ll, map.get("c2"), "口语课",2);
			}
			if(map.containsKey("c3")){
				addViewWithC1(a_index_course_ll, map.get("c3"), "单词课",3);
			}
		}
	}

	private void addViewWithC1(LinearLayout a_index_course_ll, String c1, String string, int i)
	{
		ArrayList<Map<String, String>> c1List = StringManager.getListMapByJson(c1);
		// An empty course list adds no row.
		if(c1List.size()==0){
			return;
		}
		View view = LayoutInflater.from(this).inflate(R.layout.mainhome_new_item, null);
		ImageView title_img = (ImageView) view.findViewById(R.id.title_img);
		// i picks the header icon; any value other than 1 to 3 keeps the layout's default.
		switch (i)
		{
			case 1:
				title_img.setImageResource(R.drawable.new_mainhome_xingainian);
				break;
			case 2:
				title_img.setImageResource(R.drawable.new_mainhome_spoken);
				break;
			case 3:
				title_img.setImageResource(R.drawable.new_mainhome_word);
				break;
		}
		TextView title_text = (TextView) view.findViewById(R.id.title_text);
		title_text.setText(string);
		final ImageView img_1 = (ImageView) view.findViewById(R.id.img_1);
		final ImageView img_2 = (ImageView) view.findViewById(R.id.img_2);
		// With one course, img_2 is INVISIBLE rather than GONE, so it keeps its space. With more
		// than two courses, neither branch runs and the row is added with only its header.
		if(c1List.size()==1){
			img_1.setVisibility(View.VISIBLE);
			img_2.setVisibility(View.INVISIBLE);
			Map<String, String> map = c1List.get(0);
			String is_free = map.get("is_free");
			final boolean is_free_;
			// Only the string "1" marks a course as free; null or any other value is treated as
			// paid.
			if ("1".equals(is_free))
			{
				is_free_ = true;
			}
			else
			{
				is_free_ = false;
			}
			final String id = map.get("id");
			setImageView(img_1,img_1,map.get("img"));
			img_1.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// A tap fetches course info and opens the free or paid grid; null is passed
					// for type.
					getInfo(id, null, is_free_);
				}
			});
		}else if(c1List.size()==2){
			img_1.setVisibility(View.VISIBLE);
			img_2.setVisibility(View.VISIBLE);
			Map<String, String> map = c1List.get(0);
			String is_free = map.get("is_free");
			final boolean is_free_;
			if ("1".equals(is_free))
			{
				is_free_ = true;
			}
			else
			{
				is_free_ = false;
			}
			final String id = map.get("id");
			setImageView(img_1,img_1,map.get("img"));
			img_1.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					getInfo(id, null, is_free_);
				}
			});
			// The second course gets its own id and free flag, so each image opens its own course.
			map = c1List.get(1);
			final String id2 = map.get("id");
			String is_free2 = map.get("is_free");
			final boolean is_free_2;
			if ("1".equals(is_free2))
			{
				is_free_2 = true;
			}
			else
			{
				is_free_2 = false;
			}
			setImageView(img_2,img_2,map.get("img"));
			img_2.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					getInfo(id2, null, is_free_2);
				}
			});
		}
		a_index_course_ll.addView(view);
	}
	private void setImageView(View view,final ImageView iv, String imgUrl)
	{
		// The placeholder background shows until the bitmap arrives, and FIT_XY stretches the
		// image to fill the view.
		iv.setBackgroundResource(R.drawable.new_mainhome_noimg);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		ReqInternet.loadImageFromUrl(imgUrl, new ReqInternet.InternetCallback()
		{

			@Override
			public void loaded(int flag, String url, Object returnObj)
			{

				if (flag > 1 && returnObj != null)
				{
					iv.setImageBitmap((Bitmap) returnObj);
				}
			}
		} , "temp");
	}

}
