/*
 * Binds VideoInfo rows to list items showing a title, size text, a progress bar and a pair of
 * buttons, and sends button presses to DownLoadService as intents. getView reuses row views
 * through ViewHolder and sets the size text and bar width from downloaded and size. When type is
 * TYPE_DOWNLOADING and delete is 2, it also picks which button and tag to show from status. It
 * then attaches fresh click listeners bound to that row's item. The two buttons swap visibility:
 * one sends action 2, and the other sends action 3, gated by a saved preference and the Wi-Fi
 * state.
 */
package activity.videoplayer.download.aa;

import activity.videoplayer.download.service.DownLoadService;
import activity.videoplayer.entity.VideoInfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 下载
 */
public class DownLoadingAdapter extends BaseAdapter {
	
	public static final int TYPE_FINISHED = 1;
	public static final int TYPE_DOWNLOADING = 2;
	private Button btn_fragment_download_delete;
	private TextView tv_main_title_TitleBtnRigh;
	
	/**
	 * Holds the caller's list itself; the constructor and resetData both assign the reference.
	 */
	private List<VideoInfo> videoList = new ArrayList();
	private Context context = null;
	private int type;
	/**
	 * Width used to scale the progress bar in getView.
	 */
	private int width;
	private int bianji;
	/**
	 * getView sets buttons and tag by status only when this is 2.
	 */
	private int delete;

	public DownLoadingAdapter(List<VideoInfo> videoList, Context context,
			int type, int width, int bianj, int i) {
		
		this.videoList = videoList;
		this.context = context;
		this.type = type;
		this.width = width;
		this.bianji = bianj;
		this.delete = i;
		this.fb = FinalBitmap.create(context);
	}
	/**
	 * Swaps in a new list and redraws without building a new adapter.
	 */
	public void resetData(List<VideoInfo> videoList) {
		this.videoList = videoList;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return videoList.size();
	}

	@Override
	public Object getItem(int position) {
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position itself as the id.
		return position;
	}
	
	/**
	 * Formats megabyte values with two decimals, e.g. 1572864 bytes gives 1.50.
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	int num = 0;
	
	FinalBitmap fb;
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflates and looks up child views only for a new row; a recycled row reuses the
		// ViewHolder stored in its tag, so every field shown must be set again on each call.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_downloading,
					null);
			holder = new ViewHolder();
			holder.adapter_downloading_titleTv = (TextView) convertView
					.findViewById(R.id.adapter_downloading_titleTv);
			holder.adapter_downloading_sizeTv = (TextView) convertView
					.findViewById(R.id.adapter_downloading_sizeTv);
			holder.iv_adapter_downloadfragment_progress_point = (ImageView) convertView
					.findViewById(R.id.iv_adapter_downloadfragment_progress_point);
			holder.btn_adapter_downloadfragment_continue = (ImageView) convertView
					.findViewById(R.id.btn_adapter_downloadfragment_continue);
			holder.btn_adapter_downloadfragment_stop = (ImageView) convertView
					.findViewById(R.id.btn_adapter_downloadfragment_stop);
			holder.adapter_downloading_tag= (TextView) convertView
					.findViewById(R.id.adapter_downloading_tag);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final VideoInfo item = videoList.get(position);
		
	
		// Status 20 marks a finished download: only the total size is shown, in megabytes, and a
		// non-positive size gives empty text.
		if (item.status == 20) {//全部下载完毕
			if (item.size > 0) {
				float size = item.size*1.0f/1024/1024;
				holder.adapter_downloading_sizeTv.setText(df.format(size)+"M");
			} else {
				holder.adapter_downloading_sizeTv.setText("");
			}

		} else {//未下完
			// The downloaded fraction, so a complete file gives 1.0 and half a file gives 0.5.
			float baifenbi = item.downloaded*1.0f/item.size;
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) holder.iv_adapter_downloadfragment_progress_point
					.getLayoutParams();
			// width / 3 is integer division. With width 720 the bar spans 240 * 2.5 = 600 px, and
			// half a file draws 600 * 0.5 = 300 px. A full file reaches 600 px.
			linearParams.width = (int) ((width / 3 * 2.5) * baifenbi);
			holder.iv_adapter_downloadfragment_progress_point
					.setLayoutParams(linearParams);
			// With downloaded 5242880 and size 10485760 the text reads 5.00M/10.00M; a
			// non-positive size shows the waiting-in-queue text instead.
			if (item.size > 0) {
				float downloadSize = item.downloaded*1.0f/1024/1024;
				float size = item.size*1.0f/1024/1024;
				holder.adapter_downloading_sizeTv.setText(df.format(downloadSize) + "M/" + df.format(size) + "M");
			} else {
				holder.adapter_downloading_sizeTv.setText("排队等候中...");
			}
		}
		// Button and tag state is set only for TYPE_DOWNLOADING lists with delete 2, and only for
		// statuses 0, 10 and 15; other statuses keep whatever a recycled row last showed.
		switch (type) {
		// 下载中的视频列表
		case TYPE_DOWNLOADING:

			switch (delete) {
			case 2:
			switch (item.status) {
			// Status 0 shows the continue button with the downloading tag; 10 and 15 show the stop
			// button with the pause tag.
			case 0:
				holder.btn_adapter_downloadfragment_continue
						.setVisibility(View.VISIBLE);
				holder.btn_adapter_downloadfragment_stop
						.setVisibility(View.GONE);
				holder.adapter_downloading_tag
						.setText("下载中");
				break;
			case 10:
			case 15:
				holder.btn_adapter_downloadfragment_continue
						.setVisibility(View.GONE);
				holder.btn_adapter_downloadfragment_stop
						.setVisibility(View.VISIBLE);
				holder.adapter_downloading_tag
						.setText("暂停");
				break;
			default:
				break;
			}
			break;
			}
		default:
			break;
		}

		holder.adapter_downloading_titleTv.setText(item.title);
		// Listeners are set on every call so that a recycled row's buttons act on the item now
		// bound to it, not the one it showed before.
		holder.btn_adapter_downloadfragment_continue
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Swaps to the stop button at once, before the service reacts, then sends
						// action 2.
						holder.btn_adapter_downloadfragment_continue
								.setVisibility(View.GONE);
						holder.btn_adapter_downloadfragment_stop
								.setVisibility(View.VISIBLE);
						Clickdowning(item);
					}
				});
		holder.btn_adapter_downloadfragment_stop
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The NOTWIFI_DOWNLOAD flag in the WIFITAG preferences, false if never
						// saved, chooses between warning and sending, or requiring Wi-Fi.
						SharedPreferences tag = context.getSharedPreferences("WIFITAG",Context.MODE_PRIVATE);
						boolean choseRemember = tag.getBoolean("NOTWIFI_DOWNLOAD", false);
						
						// With the flag set, a data-usage warning is shown but the request goes
						// out at once with action 3, without waiting for the dialog.
						if(choseRemember){
							AlertDialog.Builder builder = null;
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
								builder = new AlertDialog.Builder(new ContextThemeWrapper(context,android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
							} else {
								builder = new AlertDialog.Builder(new ContextThemeWrapper(context,android.R.style.Theme_Light_NoTitleBar));
							}
							builder.setTitle("温馨提示：");
							builder.setMessage("下载视频需要消耗数据流量，建议您在WiFi环境下下载");
							builder.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
										dialog.dismiss();
									}
								});
							builder.create().show();
							ClickcontinueBuffer(item);
							holder.btn_adapter_downloadfragment_continue
							.setVisibility(View.VISIBLE);
							holder.btn_adapter_downloadfragment_stop
							.setVisibility(View.GONE);
						}else if(!choseRemember){
							// With the flag clear, action 3 is sent only on Wi-Fi; otherwise a
							// toast suggests Wi-Fi and the buttons stay as they were.
							boolean wifiState = isWifi(context);
							if (wifiState) {
								ClickcontinueBuffer(item);
								holder.btn_adapter_downloadfragment_continue
				                .setVisibility(View.VISIBLE);
				                holder.btn_adapter_downloadfragment_stop
				                .setVisibility(View.GONE);
							} else {
								Toast.makeText(context, "建议您使用WiFi环境下载视频", Toast.LENGTH_SHORT).show();
								System.out.println("notWifi");
							}
						}
					}
				});
		return convertView;
	}
	/**
	 * 判断wifi是否开启
	 */

	private static boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}
	
	/**
	 * Caches a row's child views so recycled rows skip findViewById; getView fills the title,
	 * size, progress point, both buttons and the tag.
	 */
	public class ViewHolder {
		TextView adapter_downloading_titleTv;// 标题
		TextView adapter_downloading_sizeTv;// 文件大小
		ImageView btn_adapter_downloadfragment_stop;// 暂停按钮
		ImageView btn_adapter_downloadfragment_continue;// 暂停状态下的继续按钮
		ImageView iv_adapter_downloadfragment_progress_point;// 进度
		TextView adapter_downloading_zt;// 状态
		LinearLayout downloadingAllId;// 整体的ll
		LinearLayout adapter_download_ll;// 状态提示
		public TextView adapter_downloading_tag;//下载中
	}
	

	
	/**
	 * Sends the item's sid and vid with action 2 through the adapter's context; the continue
	 * button calls it.
	 */
	public void Clickdowning(VideoInfo item) {
		Intent intent = new Intent(context, DownLoadService.class);
		intent.putExtra("sid", item.sid);
		intent.putExtra("vid", item.vid);
		intent.putExtra("action", 2);
		context.startService(intent);
	}
	
	/**
	 * Action 3 variant, called by the stop button.
	 */
	public void ClickcontinueBuffer(VideoInfo item) {
		Intent intent = new Intent(context, DownLoadService.class);
		intent.putExtra("sid", item.sid);
		intent.putExtra("vid", item.vid);
		intent.putExtra("action", 3);
		context.startService(intent);
	}

}
