/*
 * Device facts: the display's full pixel size and this app's version name, read through
 * NCE.context.
 */
package core.module;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import cn.evvivel.NCE;

/**
 * 设备信息
 */
public class TDevice {

	/** 屏幕真实尺寸(含系统栏): {宽, 高} in pixels */
	public static int[] getRealScreenSize(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		// getRealMetrics includes system bars, so the height can exceed the app's visible area.
		act.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** 本应用的版本名 */
	public static String getVersionName() {
		try {
			return NCE.context.getPackageManager().getPackageInfo(NCE.context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
