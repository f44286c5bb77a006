/*
 * Opens a ShareSDK one-key share dialog for a title, link, text and image, and reports the result
 * through a GetGold callback. The image comes from a web URL, or from a drawable resource that is
 * decoded once and cached as a file so it can be passed as a local path. One shared instance is
 * used, and each getShare call replaces the static activity used for SDK setup, toasts and
 * resources. So getShare must run before showShare. The listener sends 1 when sharing completes
 * and 0 on error or cancel.
 */
package activity.read.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import core.module.Tools;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import other.FileManager;

public class Share {

	private static Share share = null;
	/**
	 * Static and overwritten on every getShare call, so the most recently passed activity is the
	 * one used by all later calls.
	 */
	private static Activity mAct = null;
	/**
	 * Set on each showShare call and read only when the share listener fires, so a second
	 * showShare before the first finishes redirects the first result too.
	 */
	private GetGold getGold;

	public static Share getShare(Activity act) {
		if (share == null) {
			share = new Share();
		}
		mAct = act;
		return share;
	}

	public static String IMG_TYPE_WEB = "web";
	public static String IMG_TYPE_RES = "res";

	public void showShare(String title, String clickUrl, String content,
			String img, String types, GetGold getgold) {
		getGold = getgold;
		String imgUrl = "";
		String imgPath = "";

		// 没有图片时使用默认的资源图片
		if (img == null || img.length() == 0) {
			// Forcing the res type sends the fallback value through drawableToPath, which parses
			// it as an integer resource id.
			types = IMG_TYPE_RES;
			img = "2130837987";
		}

		if (types.equals(IMG_TYPE_WEB)) {
			imgUrl = img;
		} else if (types.equals(IMG_TYPE_RES)) {
			imgPath = drawableToPath(img);
		}
		// Only an empty string is replaced with a space; a null content is left as it is.
		if (content != null && content.length() < 1) {
			content = " ";
		}
		ShareSDK.initSDK(mAct);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setSilent(false);

		// title标题
		oks.setTitle(title);
		oks.setTitleUrl(clickUrl);
		// text是分享文本
		oks.setText(content + "  " + clickUrl);
		// 本地图片路径
		oks.setImagePath(imgPath);
		// 网络图片地址
		oks.setImageUrl(imgUrl);
		oks.setUrl(clickUrl);
		oks.setSiteUrl(clickUrl);
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform plf, int action, Throwable throwable) {
				throwable.printStackTrace();
				getGold.getGold(0);
			}

			@Override
			public void onComplete(Platform plf, int action,
					HashMap<String, Object> data) {
				Tools.showToast(mAct, "分享成功...");
				getGold.getGold(1);
			}

			@Override
			public void onCancel(Platform plf, int action) {
				getGold.getGold(0);
			}
		});
		// 启动分享GUI
		oks.show(mAct);
	}

	public String drawableToPath(String dbName) {
		// Cache path keyed by the resource id string. The first call decodes and writes the
		// bitmap, and later calls reuse the existing file. A dbName that is not an integer makes
		// parseInt throw NumberFormatException.
		String dbPath = FileManager.sdDownloadDir + "long/" + dbName;

		File file = new File(dbPath);
		if (!file.exists()) {
			Bitmap bmp = BitmapFactory.decodeResource(mAct.getResources(),
					Integer.parseInt(dbName));
			dbPath = saveDrawable(bmp, "long/" + dbName);
		} else {
			dbPath = file.getAbsolutePath();
		}
		return dbPath;
	}

	public String saveDrawable(Bitmap btm, String name) {
		InputStream ips = Tools.bitmap2InputStream(btm, 0);
		File file = FileManager.saveFileToCompletePath(
				FileManager.getSDDir() + name, ips, false);
		return file.getAbsolutePath();
	}

	public interface GetGold {
		public void getGold(int goldMinus);
	}
}
