/*
 * Caches, plays and records audio for reading practice. Downloaded mp3s are stored under
 * wytd/MR_MP3 on external storage, named by the MD5 of their URL, so getMP3, downLoadMp3 and
 * MediaPlayer all find the same file. MediaPlayer plays from the cache or downloads first, then
 * reports to the Handler: what 2 on start, 1 on completion and 3 on failure. combineRecord encodes
 * a recorded PCM file to mp3 on a background thread and reports 32 on success or 31 on failure.
 * The remaining helpers turn a duration into a dp width, a score into a background index, and
 * play/loading flags into view animations.
 */
package core.module;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.evvivel.nce.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import other.FileManager;

public class ToolsMedia {

	/**
	 * 取本地已缓存的mp3文件，不存在时返回null
	 */
	public static File getMP3(String url) {
		// The cache file is the MD5 of the URL plus ".mp3", the same name downLoadMp3 and
		// MediaPlayer write.
		String urlmd5 = StringManager.toMD5(url, false);
		File parentPath = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/wytd/MR_MP3/");// mp3缓存目录
		// This tests the parent of MR_MP3, which is wytd, not MR_MP3 itself. If wytd exists but
		// MR_MP3 does not, file.exists is false and the method still returns null.
		if (!parentPath.getParentFile().exists()) {
			return null;// 还没创建目录，就说明还没有这样的文件存在
		}
		String mp3name = urlmd5 + ".mp3";
		try {
			File file = new File(parentPath, mp3name);
			if (file.exists()) {
				return file;
			}
			parentPath = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/wytd/MR_MP3/");
			long fileSize = FileManager.getFileSize(parentPath);
		} catch (Exception e) {
			parentPath = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/wytd/MR_MP3/");
			long fileSize = FileManager.getFileSize(parentPath);
			return null;
		}
		return null;

	}

	/**
	 * The download runs without notifying anyone; the file is saved only when the callback reports
	 * success.
	 */
	public static void downLoadMp3(final String mp3Url) {

		ReqInternet.getMp3InputStream(mp3Url, new ReqInternet.InternetCallback() {

			@Override
			public void loaded(int flag, String url, Object returnObj) {
				
							// A flag above 1 is treated as success, and returnObj is then an
							// InputStream.
							if (flag > 1) {
				 
								String mp3md5 = StringManager.toMD5(mp3Url, false);

								FileManager.saveFileToCompletePath(
										Environment.getExternalStorageDirectory()
												.getAbsolutePath()
												+ "/wytd/MR_MP3/" + mp3md5 + ".mp3",
												(InputStream) returnObj, false);
							}
			 
			}
		});

	}

	/**
	 * 根据时间判断空白区域大小 for 评测 右侧
	 * 
	 * @param time
	 * @return int 单位dp
	 */
	public static int setViewSizeToRight(String time) {
		// A non-numeric time throws NumberFormatException, and values above 120 are clamped to
		// 120. For example, "6" gives (6-2)*5=20, "45" gives (4+8)*4=48, and "200" gives
		// (12+8)*4=80.
		int timeLenth = Integer.parseInt(time);
		int dp = 0;
		if (timeLenth > 120) {
			timeLenth = 120;
		}
		if (2 >= timeLenth) {
			dp = 0;
		} else if (timeLenth > 2 && timeLenth <= 10) {
			dp = (timeLenth - 2) * 5;
		} else if (timeLenth > 10 && timeLenth <= 120) {
			// timeLenth / 10 is integer division, so Math.floor changes nothing.
			dp = ((int) Math.floor(timeLenth / 10) + 8) * 4;
		}
		return dp;
	}

	/**
	 * 根据时间判断空白区域大小 for 评测 左侧
	 * 
	 * @param time
	 */
	public static int setViewSizeToLift(String time) {
		// Same clamping and the same short-time formula as the right side, but the long-time
		// branch is not multiplied by 4. For example, "6" gives 20 and "45" gives 4+8=12.
		int timeLenth = Integer.parseInt(time);
		int dp = 0;
		if (timeLenth > 120) {
			timeLenth = 120;
		}
		if (2 >= timeLenth) {
			dp = 0;
		} else if (timeLenth > 2 && timeLenth <= 10) {
			dp = (timeLenth - 2) * 5;
		} else if (timeLenth > 10 && timeLenth <= 120) {
			dp = (int) Math.floor(timeLenth / 10) + 8;
		}
		return dp;
	}

	/**
	 * 根据分数得到对应背景 return int
	 */
	public static int getBgScore(String score) {
		// Scores 0–49 map to 0, 50–69 to 1, 70–84 to 2 and 85–100 to 3. Scores outside 0–100 keep
		// the initial 0.
		int bb = 0;
		int ii = Integer.parseInt(score);
		if (ii >= 0 && ii < 50) {
			bb = 0;
		} else if (ii >= 50 && ii < 70) {
			bb = 1;
		} else if (ii >= 70 && ii < 85) {
			bb = 2;
		} else if (ii >= 85 && ii <= 100) {
			bb = 3;
		}
		return bb;
	}

	/**
	 * 初始化animlist基础数据信息
	 * 
	 * @param size
	 */
	public static List<Map<String, String>> getAnimList(int size) {
		List<Map<String, String>> mAnimList = new ArrayList<Map<String, String>>();
		Map<String, String> map;
		// The bound i <= size yields size+1 entries; for example, size 3 builds 4 maps, each
		// starting with play and loading at "0".
		for (int i = 0; i <= size; i++) {
			map = new HashMap<String, String>();
			map.put("play", "0");
			map.put("loading", "0");
			mAnimList.add(map);
		}
		return mAnimList;
	}

	/**
	 * listOrRight 1=left;2=right
	 * 
	 */
	public static void setMediaAnim(Map<String, String> map, ImageView iv,
			int listOrRight) {
		// Both keys must be present and numeric, as the maps from getAnimList are.
		int loading = Integer.parseInt(map.get("loading"));// 是否加载并播放
		int play = Integer.parseInt(map.get("play")); // 0=加载动画；1=播放动画
		// A loading value other than 0 or 1, or a play value other than 0 or 1, leaves the
		// background unchanged. Any listOrRight other than 1 picks the "_b" right-side drawable.
		switch (loading) {
		case 0:// 未加载
			if (1 == listOrRight) {
				iv.setBackgroundResource(R.drawable.activity_read_sound_3);
			} else {
				iv.setBackgroundResource(R.drawable.activity_read_sound_3_b);
			}
			break;
		case 1:// 已加载
			switch (play) {
			case 0:
				iv.setBackgroundResource(R.drawable.read_load); // 加载动画
				// The cast needs the drawable to be an animation list, and the animation only runs
				// once start is called.
				AnimationDrawable anim = (AnimationDrawable) iv.getBackground();
				anim.start();
				break;
			case 1:
				if (1 == listOrRight) {
					iv.setBackgroundResource(R.drawable.read_sound_play_a); // 播放动画
				} else {
					iv.setBackgroundResource(R.drawable.read_sound_play_b);
				}
				AnimationDrawable anim2 = (AnimationDrawable) iv
						.getBackground();
				anim2.start();
				break;
			}
			break;
		}
	}

	public static void setRecordAnim(ImageButton iv) {
		iv.setBackgroundResource(R.drawable.read_record_anim); // 播放动画
		AnimationDrawable anim = (AnimationDrawable) iv.getBackground();
				anim.start();
				
	}

	/**
	 * Expects the file name already hashed and with its extension, as MediaPlayer passes md5 +
	 * ".mp3". On a cache miss, a folder size reported at 30 or more triggers
	 * FileManager.delSDFile("MR_MP3/", 10), and the method returns null.
	 */
	public static File getMP3Bymd5url(String urlmd5) {
		File parentPath = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/wytd/MR_MP3/");// mp3缓存目录
		if (!parentPath.getParentFile().exists()) {
			return null;// 还没创建目录，就说明还没有这样的文件存在
		}
		String mp3name = urlmd5;
		try {
			File file = new File(parentPath, mp3name);
			if (file.exists()) {
				return file;
			}
			long fileSize = FileManager.getFileSize(parentPath);
			if (fileSize >= 30) {
				// 文件夹大小已经到达限度，需要清除
				FileManager.delSDFile("MR_MP3/", 10);
			}
		} catch (Exception e) {
			parentPath = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/wytd/MR_MP3/");
			long fileSize = FileManager.getFileSize(parentPath);
			if (fileSize >= 30) {
				FileManager.delSDFile("MR_MP3/", 10);
			}
			return null;
		}
		return null;

	}

	/**
	 * 读课文点击播放调用
	 */
	public static void MediaPlayer(final String urlmd5, final int position,
			final Handler handler, final MediaPlayer mediaPlayer) {
		// Stops any current playback before the new clip is loaded.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		// Despite its name, urlmd5 holds the source URL here; it is hashed to find the cache file
		// and passed unhashed to the download.
		final String md5mp3 = StringManager.toMD5(urlmd5, false);

		File path = getMP3Bymd5url(md5mp3 + ".mp3");
		if (path != null) {
			// reset returns the player to idle so setDataSource is allowed after earlier use.
			mediaPlayer.reset();
			try {
				mediaPlayer.setDataSource(path.getAbsolutePath());// 设置音频文件的路径
				mediaPlayer.prepare();// mediaPlayer进入到准备状态
				// handleMessage is called directly on the current thread, not queued, whereas the
				// failure path queues its message with sendToTarget.
				Message message = new Message();
				message.what = 2;
				message.obj = position;
				handler.handleMessage(message);
				mediaPlayer.start();// 开始播放

				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								Message message = new Message();
								message.what = 1;
								message.obj = position;
								handler.handleMessage(message);
							}
						});// 播放完后跳转
			} catch (IOException e) {
				e.printStackTrace();
				// The cached file is deleted when prepare fails, so the next tap downloads it
				// again.
				path.delete();
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.obj = position;
				msg.sendToTarget();
			}
		} else {
			// 本地没有缓存，先下载再播放
			ReqInternet.getMp3InputStream(urlmd5, new ReqInternet.InternetCallback() {

				@Override
				public void loaded(int flag, String url, Object returnObj) {
					// Failure reports what 3. Success saves the stream to the same cache path,
					// then plays it exactly like the cached branch, except that a prepare failure
					// here does not delete the file.
					if (flag > 1) {
						File file = FileManager
								.saveFileToCompletePath(
										Environment
												.getExternalStorageDirectory()
												.getAbsolutePath()
												+ "/wytd/MR_MP3/"
												+ md5mp3
												+ ".mp3",
										(InputStream) returnObj, false);
						mediaPlayer.reset();
						try {
							mediaPlayer.setDataSource(file.getAbsolutePath());// 设置音频文件的路径
							mediaPlayer.prepare();// mediaPlayer进入到准备状态
							Message message = new Message();
							message.what = 2;
							message.obj = position;
							handler.handleMessage(message);
							mediaPlayer.start();// 开始播放

							mediaPlayer
									.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										public void onCompletion(MediaPlayer mp) {
											Message message = new Message();
											message.what = 1;
											message.obj = position;
											handler.handleMessage(message);
										}
									});// 播放完后跳转
						} catch (IOException e) {
							e.printStackTrace();
							Message msg = handler.obtainMessage();
							msg.what = 3;
							msg.obj = position;
							msg.sendToTarget();
						}
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 3;
						msg.obj = position;
						msg.sendToTarget();
					}
				}
			});
		}
	}

	public static File combineRecord(final String path,final LameUtil lameUtil,final Handler handler,final String language,final String category) {
		// The File is returned at once, but it is written only when the thread finishes and the
		// Handler receives 32. Callers must wait for that message before reading it.
		final File mp3 = new File(FileManager.getOralDir(path),
				"record_morningread.mp3");// 这就是合成的mp3音频文件
		Thread thread = new Thread() {
			@Override
			public void run() {
				OutputStream os = null;
				InputStream is = null;
				try {
					  
							
					File file = new File(FileManager.getOralDir(path),
							"record_morningread.pcm");
					// If the file already exists, createNewFile leaves it, but FileOutputStream
					// truncates it anyway.
					file.createNewFile();
					file.createNewFile();
					os = new FileOutputStream(file);
					byte[] buffer = new byte[2048];
					// Reads the recording named luyin/<language>_<category>_morningread.pcm under
					// the same oral directory.
					File wavFilename = new File(FileManager.getOralDir(path),
							"/luyin/" + language + "_"
									+ category + "_"
									+ "morningread.pcm");// 对应录音文件的名字
					// 将录音文件写入合并文件中
					is = new FileInputStream(wavFilename);
					int len;
					while ((len = is.read(buffer)) != -1) {
						os.write(buffer, 0, len);
					}
					is.close();
					// The source recording is deleted after copying. A second call without a new
					// recording then fails to open it and reports 31.
					wavFilename.delete();
					os.close();
					lameUtil.init(1, 16000, 256, 1, 2);
					int encode = lameUtil.encode(file.getAbsolutePath(),
							mp3.getAbsolutePath());
					// The intermediate PCM file is removed whatever the encode result.
					FileManager.delete(file);
					// A non-negative encode result counts as success (what 32); a negative one
					// sends 31 with a text obj.
					if (encode >= 0) {
						Message message = new Message();
						message.what = 32;
						handler.sendMessage(message);
					} else {
						Message message = new Message();
						message.what = 31;
						message.obj = "else fad";
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message message = new Message();
					message.obj = "cath里发的消息";
					message.what = 31;
					System.out.println("catch里合成音频文件失败");
					handler.sendMessage(message);
				} finally {
					FileManager.closeQuietly(is);
					FileManager.closeQuietly(os);
				}
			}
		};
		thread.start();
		return mp3;
	}

	/**
	 * Looks up the same way as getMP3 but under wytd/lrc with an ".lrc" extension; it never
	 * downloads or trims.
	 */
	public static File getLrc(String url) {
		String urlmd5 = StringManager.toMD5(url, false);
		File parentPath = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/wytd/lrc/");// lrc缓存目录
		if (!parentPath.getParentFile().exists()) {
			return null;// 还没创建目录，就说明还没有这样的文件存在
		}
		String mp3name = urlmd5 + ".lrc";
		try {
			File file = new File(parentPath, mp3name);
			if (file.exists()) {

				return file;
			}
			long fileSize = FileManager.getFileSize(parentPath);

		} catch (Exception e) {

			long fileSize = FileManager.getFileSize(parentPath);

			return null;
		}
		return null;
	}

}
