/*
 * Download record stored through NCE's FinalDb. Its fields are public and read directly; only
 * video_id has a getter.
 */
package activity.videoplayer.entity;

/**
 * 下载记录（NCE.db 表），id 即视频 id；status 20 为下载完成
 */
public class DownloadItem {
	private int id;
	public String video_id;
	public String title;
	public String url;
	public String file;
	public String tmpFile;
	public int status;
	public long created;

	public String getVideo_id() {
		return video_id;
	}
}
