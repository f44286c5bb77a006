/*
 * Plays a downloaded video filling the window: it looks up the download record by VID, picks the
 * local file or the SID address, and hands it to a VideoHeadView.
 */
package activity.videoplayer;

import activity.collect.videoview.VideoHeadView;
import activity.videoplayer.entity.DownloadItem;
import activity.videoplayer.entity.VideoInfo;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;

import cn.evvivel.NCE;

import core.container.AllActivity;

/**
 * 播放已下载的视频：VID 有下载完成的记录时播放本地文件，否则播放 SID 给出的地址
 */
public class VideoPlayer3 extends AllActivity {

	private VideoHeadView video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		video = new VideoHeadView(this);
		video.setBackgroundColor(Color.BLACK);
		setContentView(video);

		String path = getIntent().getStringExtra("SID");
		String vid = getIntent().getStringExtra("VID");
		String title = "";
		DownloadItem item = NCE.db.findById(vid, DownloadItem.class);
		if (item != null) {
			title = item.title;
			// Only a DownloadItem with status 20 switches to the local file; otherwise SID plays
			// and only the title is taken.
			if (item.status == 20) {
				path = item.file;
			}
		} else {
			// 新的下载记在 VideoInfo 里
			for (VideoInfo info : NCE.db.findAll(VideoInfo.class)) {
				// Scans all VideoInfo rows; the last one whose vid matches supplies the title.
				if (info.vid != null && info.vid.equals(vid)) {
					title = info.title;
				}
			}
		}
		video.setVideo(path, title, null);
		video.setVideoChange();
	}

	@Override
	protected void onPause() {
		super.onPause();
		video.setVideoPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		video.onPause();
	}
}
