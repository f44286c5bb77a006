/*
 * Course bean for the downloaded-videos list. DownLoadFinishAdapter shows its title as a group
 * header.
 */
package activity.videoplayer.entity;

/**
 * 下载视频所属课程（NCE.db 表）：clazz_id 对应 VideoInfo 的 sid
 */
public class VideoName {
	private int id;
	private String clazz_id;
	private String title;

	public String getClazz_id() {
		return clazz_id;
	}

	public void setClazz_id(String clazz_id) {
		this.clazz_id = clazz_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
