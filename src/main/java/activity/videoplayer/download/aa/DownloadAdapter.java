/*
 * Subclasses DownAdapter, handing only the download list and the context to its constructor.
 */
package activity.videoplayer.download.aa;

import activity.videoplayer.entity.DownloadItem;

import android.content.Context;

import java.util.List;

/**
 * 下载列表适配器：与 DownAdapter 显示相同的行（视频标题）；
 * type（完成/下载中）、宽度与编辑状态只随构造传入
 */
public class DownloadAdapter extends DownAdapter {

	public DownloadAdapter(List<DownloadItem> videoList, Context context,
			int type, int width, int delete, int bianji) {
		super(videoList, context);
	}
}
