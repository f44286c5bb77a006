/*
 * Exercises FileManager's two stores. Shared preferences are read back by key or as a whole map.
 * Files live under the wytd folder of external storage and are checked for sizes and oldest-first
 * trimming.
 */
package other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.evvivel.nce.testhost.AppTestRunner;

/** Shared preferences and the SD-card folder of FileManager. */
@RunWith(AppTestRunner.class)
public class FileManagerTest {

	private static InputStream bytes(int n) {
		return new ByteArrayInputStream(new byte[n]);
	}

	@Test
	public void sharedRoundTripByKeyAndWholeFile() {
		Context context = RuntimeEnvironment.getApplication();
		Map<String, String> map = new HashMap<String, String>();
		map.put("auth_code", "a1");
		map.put("username", "ann");
		FileManager.saveShared(context, "common", map);
		assertEquals("a1", FileManager.loadShared(context, "common", "auth_code"));
		// A missing key reads as an empty string, and the empty key returns the whole map;
		// deleting with the empty key clears the file.
		assertEquals("", FileManager.loadShared(context, "common", "nothing"));
		assertEquals(map, FileManager.loadShared(context, "common", ""));
		FileManager.delShared(context, "common", "auth_code");
		assertEquals("", FileManager.loadShared(context, "common", "auth_code"));
		assertEquals("ann", FileManager.loadShared(context, "common", "username"));
		FileManager.delShared(context, "common", "");
		assertTrue(((Map<?, ?>) FileManager.loadShared(context, "common", "")).isEmpty());
	}

	@Test
	public void sdFilesLiveUnderWytdAndReadBack() throws Exception {
		String sd = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/";
		assertEquals(sd, FileManager.getSDDir());
		File saved = FileManager.saveSDFile("cache/abc", new ByteArrayInputStream(new byte[] { 1, 2, 3 }), false);
		assertEquals(new File(sd + "cache/abc"), saved);
		InputStream in = FileManager.loadSDFile("cache/abc");
		assertEquals(1, in.read());
		in.close();
		// A missing file loads as null rather than throwing.
		assertNull(FileManager.loadSDFile("temp/abc"));
		File oral = FileManager.getOralDir("MR_MP3/");
		assertTrue(oral.isDirectory());
		assertEquals(new File(sd + "MR_MP3"), oral);
		// Files written by full path into MR_MP3 are found by name through getMP3, which gives
		// null for an absent one.
		FileManager.saveFileToCompletePath(oral + "/x.mp3", bytes(5), false);
		assertEquals(new File(oral, "x.mp3"), FileManager.getMP3("x.mp3"));
		assertNull(FileManager.getMP3("y.mp3"));
	}

	@Test
	public void sizesAreBytesOrWholeMegabytesOfAFolder() {
		File dir = new File(FileManager.getSDDir() + "sizes");
		FileManager.saveFileToCompletePath(dir + "/a", bytes(1536 * 1024), false);
		FileManager.saveFileToCompletePath(dir + "/sub/b", bytes(1024 * 1024), false);
		assertEquals(1536 * 1024, FileManager.getFileSizeNotM(dir + "/a"));
		// 1.5 MB plus 1 MB in sub/ reports 2: nested folders count and the partial megabyte is
		// left out.
		assertEquals(2, FileManager.getFileSize(dir));
		FileManager.delete(dir);
		assertFalse(dir.exists());
		// A folder that no longer exists reports 0.
		assertEquals(0, FileManager.getFileSize(dir));
	}

	@Test
	public void delSDFileDropsOldestUntilUnderLimit() {
		String dir = FileManager.getSDDir() + "trim/";
		for (int i = 0; i < 3; i++) {
			File f = FileManager.saveFileToCompletePath(dir + i, bytes(1024 * 1024), false);
			// Distinct modified times, a second apart, fix the oldest-first order that files
			// written in one go might not have.
			f.setLastModified(1000000000000L + i * 1000L);
		}
		// With three 1 MB files and a limit of 1, files 0 and 1, the oldest, are deleted and the
		// newest stays.
		FileManager.delSDFile("trim/", 1);
		assertFalse(new File(dir + 0).exists());
		assertFalse(new File(dir + 1).exists());
		assertTrue(new File(dir + 2).exists());
	}
}
