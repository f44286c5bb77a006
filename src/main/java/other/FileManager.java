package other;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件管理: shared preferences, and the app's folder on the SD card (/wytd/ on external storage,
 * the folder the callers' own paths name: MR_MP3/, lrc/, and the image folders cache/, temp/,
 * long/).
 */
public class FileManager {

	/** SD卡上的应用目录, ends with "/" */
	public static String sdDownloadDir = getSDDir();

	public static String getSDDir() {
		sdDownloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/";
		return sdDownloadDir;
	}

	/**
	 * 读取shared: an empty key gives the whole file as a Map<String, String>, any other key its
	 * String value, "" when it is not stored.
	 */
	public static Object loadShared(Context context, String fileName, String key) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		if (key == null || key.length() == 0) {
			Map<String, String> map = new HashMap<String, String>();
			for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
				map.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
			return map;
		}
		return sp.getString(key, "");
	}

	/** 保存shared: every entry of map is written, other keys of the file stay. */
	public static void saveShared(Context context, String fileName, Map<String, String> map) {
		SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}

	/** 删除shared: an empty key clears the whole file. */
	public static void delShared(Context context, String fileName, String key) {
		SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		if (key == null || key.length() == 0) {
			editor.clear();
		} else {
			editor.remove(key);
		}
		editor.commit();
	}

	/** 口语录音目录: the folder path under the SD dir, created if missing. */
	public static File getOralDir(String path) {
		File dir = new File(getSDDir() + path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** 缓存的mp3 (name with its extension) under MR_MP3/, null when not there. */
	public static File getMP3(String name) {
		File file = new File(getSDDir() + "MR_MP3/", name);
		return file.exists() ? file : null;
	}

	/** 读SD卡文件 (path under the SD dir), null when it does not exist. */
	public static InputStream loadSDFile(String name) {
		File file = new File(getSDDir() + name);
		if (!file.isFile()) {
			return null;
		}
		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			return null;
		}
	}

	/** 存SD卡文件 (path under the SD dir). */
	public static File saveSDFile(String name, InputStream is, boolean append) {
		return saveFileToCompletePath(getSDDir() + name, is, append);
	}

	/**
	 * 将流写入完整路径的文件, creating its folders; the stream is closed. append adds to an
	 * existing file. Null when there is no stream or the write fails.
	 */
	public static File saveFileToCompletePath(String path, InputStream is, boolean append) {
		if (is == null) {
			return null;
		}
		File file = new File(path);
		OutputStream os = null;
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			os = new FileOutputStream(file, append);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			return file;
		} catch (IOException e) {
			if (!append) {
				file.delete();
			}
			return null;
		} finally {
			try {
				is.close();
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/** Closes c if it is open; an error on closing is only printed. */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 删除文件或文件夹(含子文件) */
	public static void delete(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/**
	 * 清理SD目录下的文件夹: the oldest files go first until the folder holds at most maxM MB.
	 */
	public static void delSDFile(String dir, int maxM) {
		List<File> files = new ArrayList<File>();
		listFiles(new File(getSDDir() + dir), files);
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File l, File r) {
				return Long.compare(l.lastModified(), r.lastModified());
			}
		});
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		for (int i = 0; i < files.size() && total > maxM * 1024L * 1024L; i++) {
			total -= files.get(i).length();
			files.get(i).delete();
		}
	}

	private static void listFiles(File dir, List<File> out) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				listFiles(child, out);
			} else {
				out.add(child);
			}
		}
	}

	/** 文件或文件夹大小, in whole MB (rounded down); 0 when it does not exist. */
	public static long getFileSize(File file) {
		return getBytes(file) / (1024 * 1024);
	}

	/** 文件大小, in bytes. */
	public static long getFileSizeNotM(String path) {
		return getBytes(new File(path));
	}

	private static long getBytes(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getBytes(child);
			}
		}
		return size;
	}
}
