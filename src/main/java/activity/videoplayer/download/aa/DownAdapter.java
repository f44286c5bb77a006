/*
 * Binds a list of DownloadItem records to list rows and shows only each item's title in an
 * adapter_download row. Rows are recycled through a ViewHolder stored as the view's tag. resetData
 * swaps the backing list and asks the list view to redraw.
 */
package activity.videoplayer.download.aa;

import activity.videoplayer.entity.DownloadItem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.evvivel.nce.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 视频列表适配器
 */
public class DownAdapter extends BaseAdapter {
	
	@SuppressWarnings("unused")
	private int bianji;
	@SuppressWarnings("unused")
	private Button btn_fragment_download_delete;
	@SuppressWarnings("unused")
	private int delete;
	@SuppressWarnings("unused")
	private TextView tv_main_title_TitleBtnRigh;
	public static final int TYPE_FINISHED = 1;
	public static final int TYPE_DOWNLOADING = 2;
	@SuppressWarnings("unused")
	private int width;
	/**
	 * The constructor and resetData assign the caller's list directly, so the adapter reads that
	 * same list. Changes made to it appear only after notifyDataSetChanged.
	 */
	private List<DownloadItem> videoList = new ArrayList<DownloadItem>();

	DecimalFormat df = new DecimalFormat("0.00");//格式化小数，不足的补0 
	private Context context;
	FinalBitmap fb;

	@SuppressWarnings("unused")
	private int type;

	public DownAdapter(List<DownloadItem> videoList, Context context) {
		this.videoList = videoList;
		this.context = context;
		
		fb = FinalBitmap.create(context);
	}

	public void resetData(List<DownloadItem> videoList) {
		this.videoList = videoList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return videoList.size();
	}

	@Override
	public Object getItem(int pos) {
		return videoList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup group) {
		ViewHolder viewHolder;
		// A null convertView means there is no recycled row. A new row is inflated and its title
		// view is cached in a holder. Otherwise the cached holder is reused and findViewById is
		// skipped.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_download,
					null);
			viewHolder = new ViewHolder();
			viewHolder.videoTitleTvId = (TextView) convertView
					.findViewById(R.id.videoTitleTvId);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DownloadItem item = videoList.get(pos);
		viewHolder.videoTitleTvId.setText(item.title);

		return convertView;
	}

	private class ViewHolder {
		  TextView videoTitleTvId;
	}

}
