package cn.evvivel;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具: SD card state, folders and files made when missing.
 */
public class FileUtils {

	/** SD卡是否可用 */
	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 文件夹不存在则创建 */
	public static void createDirFile(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/** 文件不存在则创建 */
	public static void createNewFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
