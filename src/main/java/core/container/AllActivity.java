/*
 * Base activity that the app's screens extend, supplying a title bar, shared overlays,
 * push-message state and photo cropping. A subclass calls initActivity, which installs a custom
 * title or no title and sets the content view, and then setCommonStyle stacks a dim shadow, a
 * hidden retry button and an animated loading panel onto the RelativeLayout with id
 * activityLayout. onCreate registers a receiver for the "UFO" broadcast. That receiver stores
 * PUSH_VISIBLE in the PUSH_TAG preferences and posts PUSH_TAG to pushHandler, which swaps the
 * message icon; onResume rereads the flag. Gallery and camera results go through the system crop
 * intent, whose output path is queued in listAllChoosedUrl and later shown on UserSet's avatar
 * view.
 */
package core.container;

import activity.message.MessageIndexActivity;
import activity.my.Setting;
import activity.my.UserLogin;
import activity.my.UserSet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import core.module.LoadManager;
import core.module.LoginManager;
import core.module.StringManager;
import core.module.Tools;
import core.view.BarChooseImg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import other.FileManager;

public class AllActivity extends Activity {
	public String title;
	public Button loadMore = null;
	public Button loadFaild = null;
	/**
	 * Screen depth: finish plays the back slide only when this is above 1, and LoginActivity
	 * compares it with Main.colse_level.
	 */
	public int level = 0;
	public ProgressDialog progressDialog = null;
	public RelativeLayout progressBar = null;
	public View shadowView = null;
	public LoadManager loadManager;
	protected Context mContext;
	public static final int REQUEST_OK = 2;
	public static final int RESULT_LOCAL_PHOTO = 1;// 相册
	public static final int RESULT_TAKE_PHOTO = 3;// 相机
	public static final int RESULT_CUT_IMG = 4;// 裁剪
	public Map<View, int[]> recycleViews;
	/**
	 * Static, so it is shared by every screen: each cutPhotoZoom call appends its crop output
	 * path, and setPicToView decodes the newest entry when the crop result carries no bitmap.
	 */
	public static ArrayList<String> listAllChoosedUrl = new ArrayList<String>();
	public RelativeLayout rl;

	// 定义一个标题
	ImageView common_titleBar_ico;
	TextView common_titlebar_tv;
	ImageView common_title_setting;
	public ImageView common_title_message;

	/**
	 * Built in onCreate; MyBroadcastReceiver posts PUSH_TAG here so the icon change runs on the
	 * main thread.
	 */
	public Handler pushHandler = null;

	private ImageView progressImg;
	private Animation anim;
	private Handler handler;
	private Timer timer;
	private TimerTask loadingTimerTask;
	private LayoutInflater mInflater;

	/**
	 * Call from a subclass onCreate after super.onCreate, because requestWindowFeature must come
	 * before setContentView. A titleViewId above zero installs that layout as the title bar and
	 * wires its back controls; zero or less removes the title entirely. The content layout must
	 * contain R.id.activityLayout, since setCommonStyle adds its overlays there.
	 */
	public void initActivity(String str_title, int level_param, int menuId,
			int titleViewId, int viewId) {
		this.title = str_title;
		this.level = level_param;
		if (titleViewId > 0) {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

			setContentView(viewId);

			// Keeps the screen on only for screens that use a custom title.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,titleViewId);

			// title
			TextView titleV = (TextView) findViewById(R.id.title);
			// The cap is the screen width in pixels minus 85 dp as converted by Tools.dp2px, so
			// the text cannot reach the rest of the bar.
			titleV.setMaxWidth(Tools.getWindowPx(this).widthPixels
					- Tools.dp2px(this, 85));
			titleV.setText(str_title);

			// 返回按钮
			View btn_back = findViewById(R.id.ll_back);
			ImageView img_back = (ImageView) findViewById(R.id.leftImgBtn);
			// 设置标题属性
			img_back.setClickable(true);
			// One listener serves the back image, its container, the title text and the logo, so
			// tapping any of them calls onBackPressed.
			OnClickListener backClick = getBackBtnAction();
			img_back.setOnClickListener(backClick);
			img_back.setVisibility(View.VISIBLE);

			// 标题
			ImageView img_loge = (ImageView) findViewById(R.id.common_titleBar_ico);
			btn_back.setClickable(true);
			img_back.setClickable(true);
			titleV.setClickable(true);
			img_loge.setClickable(true);
			btn_back.setOnClickListener(backClick);
			img_back.setOnClickListener(backClick);
			titleV.setOnClickListener(backClick);
			img_loge.setOnClickListener(backClick);
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(viewId);
		}
		setCommonStyle();
	}

	// 以下初始化加载对象
	public void setCommonStyle() {
		loadManager = new LoadManager(this);
		recycleViews = new HashMap<View, int[]>();
		rl = (RelativeLayout) findViewById(R.id.activityLayout);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				1);
		params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		shadowView = new View(this);
		// ARGB colour: black with alpha 0x33, about 20% opacity, dims the screen when the view is
		// made visible.
		shadowView.setBackgroundColor(Color.parseColor("#33000000"));
		shadowView.setLayoutParams(params);
		shadowView.setVisibility(View.GONE);
		rl.addView(shadowView);

		// Public and hidden; no click listener is set on it here.
		loadFaild = new Button(this);
		params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadFaild.setBackgroundResource(R.drawable.bg_round_shadow);
		loadFaild.setClickable(true);
		loadFaild.setGravity(Gravity.CENTER);
		loadFaild.setText("网络连接失败，点击重试");
		loadFaild.setTextColor(Color.parseColor("#eeeeee"));
		loadFaild.setVisibility(View.GONE);
		loadFaild.setPadding(30, 15, 30, 15);
		loadFaild.setLayoutParams(params);
		rl.addView(loadFaild);

		LayoutInflater layoutinflater = getLayoutInflater();

		// Inflated with no parent, which is why layout params are set explicitly before addView
		// below.
		progressBar = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.wytd_main_loading, null);
		final TextView progressText = (TextView) progressBar
				.findViewById(R.id.tv_load);
		handler = new Handler();
		timer = new Timer();
		// n counts dots and cycles 2, 3, 0, 1. The text gets n dots and is padded with spaces to
		// three characters, so the label width stays steady. For example, n=2 gives ".." plus one
		// space, and n=0 gives three spaces.
		loadingTimerTask = new TimerTask() {
			int n = 2;

			public void run() {
				// TimerTask runs on the Timer's own thread, so the label update is posted to the
				// handler created here on the main thread.
				handler.post(new Runnable() {
					public void run() {
						String text = getResources().getString(
								R.string.tx_loading);
						int i = 0;
						for (i = 0; i < n; i++)
							text += ".";
						for (i = n; i < 3; i++)
							text += " ";
						progressText.setText(text);
						n = (n + 1) % 4;
					}
				});
			}
		};
		// Starts at once and repeats every 800 ms even while the panel is hidden, until onDestroy
		// cancels it.
		timer.schedule(loadingTimerTask, 0, 800);
		// This is the same wrap-content, centred params object that loadFaild received, so the
		// loading panel sits in the middle of the layout.
		progressBar.setLayoutParams(params);
		rl.addView(progressBar);
	}

	/**
	 * Subclasses can override this to change what all four title-bar back views do.
	 */
	protected OnClickListener getBackBtnAction() {
		return new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		};
	}

	public void initLoad() {
	}

	/**
	 * Decodes the image at uri, turns it into a stream with Tools.bitmapToInputStream and saves it
	 * under "long/" with StringManager.toMD5's result as the name. It returns the saved path, or
	 * "" when reading or writing throws.
	 */
	private String uriToUrl(Uri uri) {
		ContentResolver cr = getContentResolver();
		String url = "";
		try {
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
			// 压缩图片
			InputStream is = Tools.bitmapToInputStream(bitmap, 0);

			// Recycled once the stream exists, which frees the pixel memory before the file write.
			bitmap.recycle();
			bitmap = null;

			String randomStr = StringManager.toMD5("", false);

			File file;
			file = FileManager.saveSDFile("long/" + randomStr, is, false);
			url = file.getPath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return url;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery picks and camera shots both lead to the crop intent, and the crop result updates
		// the avatar. The camera case checks resultCode instead of data because its image is at
		// BarChooseImg.path.
		switch (requestCode) {
		case RESULT_LOCAL_PHOTO:
			if (data != null) {
				cutPhotoZoom(data.getData(), this);
			}
			break;
		case RESULT_TAKE_PHOTO:
			Uri mPath = Uri.parse(BarChooseImg.path);
			if (resultCode == RESULT_OK) {
				cutPhotoZoom(mPath, this);
			}
			break;
		case RESULT_CUT_IMG:
			if (data != null) {
				setPicToView(data);
			}
			break;
		}
	}

	/**
	 * 裁剪后的图片
	 */
	private void setPicToView(Intent picdata) {
		// The cropped image comes from the result extras, or else from the crop output file.
		Bundle extras = picdata.getExtras();
		Bitmap photo = extras != null ? (Bitmap) extras.getParcelable("data") : null;
		// cutPhotoZoom requests return-data false and a file output, so this fallback decodes the
		// most recently queued crop path.
		if (photo == null && !listAllChoosedUrl.isEmpty()) {
			photo = BitmapFactory.decodeFile(listAllChoosedUrl.get(listAllChoosedUrl.size() - 1));
		}
		// The static avatar view in UserSet may be null when that screen is not built, and then
		// the photo is not shown.
		if (photo != null && UserSet.activity_my_userset_UserImg_iv != null) {
			UserSet.activity_my_userset_UserImg_iv.setImageBitmap(photo);
		}
	}

	/*
	 * 剪切图片
	 */
	@SuppressWarnings("deprecation")
	public static void cutPhotoZoom(Uri uri, Activity act) {

		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.setDataAndType(uri, "image/*");
		// 设置裁剪
		cropIntent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		cropIntent.putExtra("outputX", 100);
		cropIntent.putExtra("outputY", 100);
		cropIntent.putExtra("scale", true);
		cropIntent.putExtra("return-data", false);
		File cutFile = new File(Environment.getExternalStorageDirectory()
				.getPath(),
				"/wytd/cut/"
						+ Calendar.getInstance().getTimeInMillis()
						+ ".jpg");
		File temp = new File(Environment.getExternalStorageDirectory()
				.getPath(), "/wytd/cut/");
		// Creates the whole directory chain so the crop activity has somewhere to write.
		if (!temp.exists()) {
			temp.mkdirs();
		}
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cutFile));
		cropIntent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		// Queued before the crop starts, so the path is added whether or not the crop completes.
		listAllChoosedUrl.add(cutFile + "");

		act.startActivityForResult(cropIntent, RESULT_CUT_IMG);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void finish() {
		super.finish();
		// Screens at level 0 or 1 close with the default animation.
		if (level > 1) {
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right); // 返回的到上一层
		}
	}

	// 检验登陆/注册的属性的变量显示信息
	public boolean isEqual(boolean judge, String edit_text, int size, String what) {
		Boolean needSend = false;
		if (judge == true) {
			if (edit_text.length() == size) {
				Toast.makeText(this, what, Toast.LENGTH_SHORT).show();
			} else {
				needSend = true;
			}
		} else {
			if (edit_text.length() != size) {
				Toast.makeText(this, what, Toast.LENGTH_SHORT).show();
			} else {
				needSend = true;
			}
		}
		return needSend;
	}

	/**
	 * The inflater is created lazily from getThemeContext and then cached, so overriding
	 * getThemeContext sets the theme used for inflation. Views are inflated without a parent, so
	 * the root's layout attributes from XML are not applied.
	 */
	public View inflate(int resource) {
		if (mInflater == null) {
			mInflater = LayoutInflater.from(getThemeContext());
		}
		View view = mInflater.inflate(resource, null);
		return view;
	}

	public Context getThemeContext() {
		return this;
	}

	/**
	 * Returns the dimension converted to whole pixels.
	 */
	public int getDimen(int rid) {
		return (int) getThemeContext().getResources().getDimensionPixelSize(
				rid);
	}

	/**
	 * The layout must contain all four common_title ids. sPage 0 sets the logo image and 4 shows
	 * the settings button; other values change neither. The message icon reset here is replaced by
	 * onResume according to the stored push flag.
	 */
	public void initTitle(int sPage, boolean titlevisible, String title) {
		common_titleBar_ico = (ImageView) findViewById(R.id.common_titleBar_ico);
		common_titlebar_tv = (TextView) findViewById(R.id.common_titlebar_tv);
		common_title_message = (ImageView) findViewById(R.id.common_title_message);
		common_title_message.setImageDrawable(getResources().getDrawable(
				R.drawable.common_title_no_message));
		common_title_setting = (ImageView) findViewById(R.id.common_title_setting);
		OnClickListener messageClick = getMessageBtnAction();
		common_title_message.setOnClickListener(messageClick);
		OnClickListener settingClick = getSettingBtnAction();
		common_title_setting.setOnClickListener(settingClick);
		if (titlevisible) {
			common_titlebar_tv.setVisibility(View.VISIBLE);
			common_titlebar_tv.setText(title);
		} else {
			common_titlebar_tv.setVisibility(View.GONE);
		}
		switch (sPage) {
		case 0:
			common_titleBar_ico.setImageResource(R.drawable.activity_index_logo);
			break;
		case 4:
			common_title_setting.setVisibility(View.VISIBLE);
			break;
		}
	}

	protected OnClickListener getMessageBtnAction() {
		return new OnClickListener() {
			public void onClick(View v) {
				// An empty userInfo map counts as logged out, so the button opens the login screen
				// instead of messages.
				if (LoginManager.userInfo.size() > 0) {
					Intent it = new Intent(getApplicationContext(),
							MessageIndexActivity.class);
					startActivity(it);
				} else {
					Intent it = new Intent(getApplicationContext(),
							UserLogin.class);
					startActivity(it);
				}
			}
		};
	}

	protected OnClickListener getSettingBtnAction() {
		return new OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(getApplicationContext(), Setting.class);
				startActivity(it);
			}
		};
	}

	/**
	 * Used as the handler message code; the preferences file is separately named by the string
	 * "PUSH_TAG".
	 */
	public static final int PUSH_TAG = 0x0111;

	private MyBroadcastReceiver myBroadcastReceiver;
	public boolean isNewMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitlePush();
		pushHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case PUSH_TAG:
					// Failures are ignored, for example when initTitle was never called and the
					// message view is null.
					try {
						common_title_message.setImageDrawable(getResources()
								.getDrawable(R.drawable.newmessage));
					} catch (Exception e) {
					}
					break;
				}
				return false;
			}
		});
	}

	public void initTitlePush() {
		myBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("UFO");
		registerReceiver(myBroadcastReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each instance registers its own receiver in onCreate, so each must unregister it here.
		unregisterReceiver(myBroadcastReceiver);
		// Drops dot updates already posted, then stops the timer from scheduling more.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		if (timer != null)
			timer.cancel();
		if (loadingTimerTask != null)
			loadingTimerTask.cancel();

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		TestinAgent.onResume(this);
		// An empty userInfo map triggers an automatic login attempt each time a screen resumes.
		if (LoginManager.userInfo.size() == 0) {
			LoginManager.loginByAuto(this);
		}
		// 消息显示
		try {
			// Mode 0 is MODE_PRIVATE; the flag is written by MyBroadcastReceiver, so screens
			// resumed after a broadcast also show the new-message icon.
			SharedPreferences preference = getSharedPreferences("PUSH_TAG", 0);
			boolean choseRemember = preference.getBoolean("PUSH_VISIBLE",
					false);
			if (choseRemember) {
				common_title_message.setImageDrawable(getResources()
						.getDrawable(R.drawable.newmessage));
				isNewMessage = choseRemember;
			} else {
				common_title_message.setImageDrawable(getResources()
						.getDrawable(R.drawable.common_title_no_message));
				isNewMessage = choseRemember;
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		TestinAgent.onStop(this);
	}

	/**
	 * An inner class, so it reaches this activity's preferences and pushHandler. Every live
	 * AllActivity has its own receiver, so all of them react to one broadcast.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent arg1) {
			System.out.println("走了2");
			if (arg1.getAction().equals("UFO")) {
				try {
					SharedPreferences preference = getSharedPreferences(
							"PUSH_TAG", 0);
					Editor editor = preference.edit();
					editor.putBoolean("PUSH_VISIBLE", true);
					// commit writes synchronously, so the flag is stored before the icon update is
					// posted.
					editor.commit();
					System.out.println("走了1");
					pushHandler.sendEmptyMessage(PUSH_TAG);
				} catch (Exception e) {
				}
			}
		}
	}

}
