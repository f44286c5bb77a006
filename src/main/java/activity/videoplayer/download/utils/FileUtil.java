package activity.videoplayer.download.utils;

import java.io.File;

/**
 * 文件删除工具
 */
public class FileUtil {

	/**
	 * 删除文件；目录则先删除其中所有内容
	 *
	 * @param deleteSelf 是否删除 file 本身（为 false 时只清空目录）
	 */
	public static void delete(File file, boolean deleteSelf) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child, true);
			}
		}
		if (deleteSelf) {
			file.delete();
		}
	}
}
