package core.module;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.evvivel.Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 常用工具: sizes, toasts, keyboard, network images, phone and QQ group, bitmaps and dates.
 */
public class Tools {

	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** dimen资源的像素值 */
	public static int getDimen(Context context, int id) {
		return context.getResources().getDimensionPixelSize(id);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 屏幕尺寸 */
	public static DisplayMetrics getWindowPx(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/** 当前主界面, null before any tab has shown */
	public static Context getMainAct() {
		return Main.mainActivity;
	}

	/** 网络是否可用 */
	public static boolean getNetActiveState(Context context) {
		return NetWorkUtil.networkCanUse(context);
	}

	/** 显示(true)或隐藏软键盘 */
	public static void keyboardControl(boolean isShow, Activity act, EditText editText) {
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isShow) {
			editText.requestFocus();
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/** 拨打电话: isDirect opens the dialer at once, otherwise the user confirms first. */
	public static void Call(final String phone, final Activity act, boolean isDirect) {
		if (isDirect) {
			dial(phone, act);
			return;
		}
		new AlertDialog.Builder(act).setTitle("拨打电话").setMessage("是否拨打 " + phone + " ?")
				.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dial(phone, act);
					}
				}).setNegativeButton("取消", null).show();
	}

	private static void dial(String phone, Activity act) {
		try {
			act.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
		} catch (ActivityNotFoundException e) {
			showToast(act, "无法拨打电话");
		}
	}

	/** 加入QQ群: hands the group key to the QQ app. */
	public static void QQGroup(String key, Activity act) {
		Intent intent = new Intent();
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		try {
			act.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showToast(act, "未安装手机QQ或安装的版本不支持");
		}
	}

	/** The package has a task of its own (an activity started). */
	@SuppressWarnings("deprecation")
	public static boolean isRunningApp(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
		if (tasks != null) {
			for (ActivityManager.RunningTaskInfo task : tasks) {
				if (task.baseActivity != null && packageName.equals(task.baseActivity.getPackageName())) {
					return true;
				}
			}
		}
		return false;
	}

	/** 网络图片 */
	public static void setViewImage(final ImageView v, String url) {
		if (url != null && url.indexOf("http") == 0) {
			ReqInternet.loadImageFromUrl(url, new ReqInternet.InternetCallback() {
				@Override
				public void loaded(int flag, String url, Object returnObj) {
					if (flag > 1 && returnObj != null) {
						v.setImageBitmap((Bitmap) returnObj);
					}
				}
			}, "cache");
		}
	}

	/** 网络图片, stretched to the view */
	public static void setViewImageFitXY(ImageView v, String url) {
		v.setScaleType(ImageView.ScaleType.FIT_XY);
		setViewImage(v, url);
	}

	/**
	 * 列表中的网络图片: the view's tag holds the URL asked for last, so a recycled view shows only
	 * its own image and the same URL is not asked for twice.
	 */
	public static void setViewImageWithTag(final ImageView v, String url) {
		if (url != null && url.indexOf("http") == 0 && (v.getTag() == null || !v.getTag().equals(url))) {
			v.setScaleType(ImageView.ScaleType.CENTER_CROP);
			v.setTag(url);
			ReqInternet.loadImageFromUrl(url, new ReqInternet.InternetCallback() {
				@Override
				public void loaded(int flag, String url, Object returnObj) {
					if (flag > 1 && returnObj != null && url.equals(v.getTag())) {
						v.setImageBitmap((Bitmap) returnObj);
					}
				}
			}, "cache");
		}
	}

	/** 预加载图片到缓存 */
	public static void setSaveImage(String url) {
		if (url != null && url.indexOf("http") == 0) {
			ReqInternet.loadImageFromUrl(url, null, "cache");
		}
	}

	public static Bitmap inputStreamTobitmap(InputStream is) {
		if (is == null) {
			return null;
		}
		return BitmapFactory.decodeStream(is);
	}

	/** JPEG of the bitmap, made smaller until it fits maxKb (0: no limit); null for no bitmap. */
	public static InputStream bitmapToInputStream(Bitmap bitmap, int maxKb) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (maxKb > 0 && baos.size() > maxKb * 1024 && quality > 10) {
			quality -= 10;
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return new ByteArrayInputStream(baos.toByteArray());
	}

	/** PNG of the bitmap (lossless, keeps transparency); quality is ignored by PNG. */
	public static InputStream bitmap2InputStream(Bitmap bitmap, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	/**
	 * 读本地图片, sampled down to fit width x height; isExact then scales it to exactly that
	 * size. Null when the file can not be read.
	 */
	public static Bitmap imgPathToBitmap(String path, int width, int height, boolean isExact) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= width || opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap != null && isExact) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return bitmap;
	}

	/** 当前时间 moved by offset milliseconds, in the given format */
	public static String getCurrentTime(String format, long offset) {
		return new SimpleDateFormat(format).format(new Date(System.currentTimeMillis() + offset));
	}

	/** 某天(yyyy-M-d)是星期几: 1 Monday ... 7 Sunday */
	public static int dayForWeek(String date) {
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat("yyyy-M-d").parse(date));
		} catch (ParseException e) {
			return 0;
		}
		int day = c.get(Calendar.DAY_OF_WEEK) - 1;
		return day == 0 ? 7 : day;
	}

	/** 某月的天数 */
	public static int getDaysInMonth(int month, int year) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** 是否含有表情符号 */
	public static boolean containsEmoji(String text) {
		for (int i = 0; i < text.length();) {
			int cp = text.codePointAt(i);
			if (isEmoji(cp)) {
				return true;
			}
			i += Character.charCount(cp);
		}
		return false;
	}

	/** 是否表情符号 */
	public static boolean isEmoji(int cp) {
		return (cp >= 0x1F000 && cp <= 0x1FAFF) // 表情、国旗、扑克等
				|| (cp >= 0x2600 && cp <= 0x27BF) // 杂项符号、装饰符号
				|| (cp >= 0x2300 && cp <= 0x23FF)
				|| (cp >= 0x2B00 && cp <= 0x2BFF)
				|| (cp >= 0xE0020 && cp <= 0xE007F) // 标签
				|| cp == 0xFE0F || cp == 0x200D || cp == 0x20E3;
	}
}
