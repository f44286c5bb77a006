/*
 * Bean for a downloadable course video with id, title and url. VideoInfo.fromVideo turns its int
 * id into the string vid.
 */
package activity.videoplayer.entity;

/**
 * 可下载的课程视频（NCE.db 表），id 即视频 id
 */
public class NceThreeVideo {
	private int id;
	private String title;
	private String url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
