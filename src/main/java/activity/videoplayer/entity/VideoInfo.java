/*
 * Download task row. fromVideo builds a new task from a NceThreeVideo, stamping the creation time
 * and deriving the file paths. size and downloaded are left at 0 there. The getters expose the
 * fields for reading.
 */
package activity.videoplayer.entity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import cn.evvivel.NCE;

/**
 * 视频下载任务（NCE.db 表）：vid 视频 id，sid 所属课程 id。
 * status：0 下载中/等待，10 暂停，15 失败，20 下载完成
 */
public class VideoInfo {
	private int id;
	public String vid;
	public String sid;
	public String title;
	public String url;
	public String file;
	public String tmpFile;
	public String time;
	public int status;
	public float size;
	public float downloaded;
	public long created;

	/**
	 * 由可下载视频生成下载任务，文件存到 基础目录/video/课程id_视频id.mp4
	 */
	public static VideoInfo fromVideo(String sid, NceThreeVideo video, int status) {
		VideoInfo info = new VideoInfo();
		info.sid = sid;
		// vid is the int id as text, e.g. id 42 gives "42".
		info.vid = String.valueOf(video.getId());
		info.title = video.getTitle();
		info.url = video.getUrl();
		info.status = status;
		info.created = System.currentTimeMillis();
		// time is created formatted down to the minute in the device's default time zone.
		info.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(info.created));
		File dir = new File(NCE.getBaseDir(), "video");
		// The video folder is created before the path is built. Its result is not checked, and the
		// folder may already exist.
		dir.mkdirs();
		// Example: sid "7" and video id 42 give <base>/video/7_42.mp4, and tmpFile becomes
		// <base>/video/7_42.mp4.tmp.
		info.file = new File(dir, sid + "_" + info.vid + ".mp4").getPath();
		info.tmpFile = info.file + ".tmp";
		return info;
	}

	public int getId() {
		return id;
	}

	public String getVid() {
		return vid;
	}

	public String getSid() {
		return sid;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getFile() {
		return file;
	}

	public String getTmpFile() {
		return tmpFile;
	}

	public String getTime() {
		return time;
	}

	public int getStatus() {
		return status;
	}
}
