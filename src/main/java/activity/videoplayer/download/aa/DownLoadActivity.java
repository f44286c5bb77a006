/*
 * Shows the download records in one list, with two toggle buttons. The finished tab lists rows
 * whose status is 20, and the downloading tab lists rows whose status is not 20; both are ordered
 * by created. Every switch goes through showList, which queries the database again, builds a new
 * DownloadAdapter and records the tab in buffertype. onResume and the broadcast receiver rebuild
 * whichever tab buffertype holds, so the list refreshes on return to the screen and on progress
 * broadcasts. The screen opens on the downloading tab.
 */
package activity.videoplayer.download.aa;

import activity.videoplayer.entity.DownloadItem;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.evvivel.NCE;
import cn.evvivel.nce.R;

import java.util.ArrayList;
import java.util.List;

public class DownLoadActivity extends Activity implements
		View.OnClickListener {
	private List<DownloadItem> successlist;
	private List<DownloadItem> notsuccesslist;
	private ListView lv_fragment_download_sccess_listview;
	private Button btn_fragment_download_sccess_buffer;
	private Button btn_fragment_download_not_sccess_buffer;
	private DownloadAdapter adapter;
	private MyReceiver receiver;
	/**
	 * Holds the last tab passed to showList, either TYPE_FINISHED or TYPE_DOWNLOADING. onResume
	 * and MyReceiver rebuild this tab.
	 */
	private int buffertype;
	private int width;

	public static String VID = "vid";
	public static String DOWNLOADED = "downloaded";
	public static String FULLSIZE = "fullsize";
	public static final int TYPE_FINISHED = 1;
	public static final int TYPE_DOWNLOADING = 2;
	public Button btn_fragment_download_delete;
	public static String id = null;
	public static List<String> deletelist = new ArrayList<String>();
	public static List<String> successdeletelist = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_download);
		initView();
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("course_receiver_action");
		// Listens for course_receiver_action until onDestroy unregisters it. The register and
		// unregister calls must stay paired, because unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		registerReceiver(receiver, filter);
		buffertype = 2;
		// The two queries split the table on status 20. A null result from either query is
		// replaced by an empty list.
		notsuccesslist = NCE.db.findAllByWhere(DownloadItem.class,
				"status!=20", "created");
		successlist = NCE.db.findAllByWhere(DownloadItem.class, "status=20",
				"created");
		if(notsuccesslist==null){
			notsuccesslist = new ArrayList<DownloadItem>();
		}
		if(successlist==null){
			successlist = new ArrayList<DownloadItem>();
		}
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Screen width in pixels, passed to each DownloadAdapter that showList builds.
		width = metric.widthPixels;
		NotSccessBuffer();
	}

	private void initView() {
		btn_fragment_download_not_sccess_buffer = (Button) findViewById(R.id.btn_fragment_download_not_sccess_buffer);
		btn_fragment_download_not_sccess_buffer.setOnClickListener(this);
		btn_fragment_download_sccess_buffer = (Button) findViewById(R.id.btn_fragment_download_sccess_buffer);
		btn_fragment_download_sccess_buffer.setOnClickListener(this);
		lv_fragment_download_sccess_listview = (ListView) findViewById(R.id.lv_fragment_download_sccess_listview);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		if(notsuccesslist!=null){
			notsuccesslist = null;
		}
		if(successlist!=null){
			successlist = null;
		}
	}

	@Override
	public void onResume() {
		// Rebuilds the tab shown last; showList queries the database again rather than relying on
		// the lists.
		showList(buffertype, false);
		super.onResume();
	}

	@Override
	public void onPause() {
		// Both lists are released while paused; showList fills the one it needs again on resume.
		notsuccesslist = null;
		successlist = null;
		super.onPause();
	}

	/**
	 * 已经下载出来页面
	 */
	public void SccessBuffer() {
		// Teal text and the select background mark this button as active, with grey text and the
		// noselect background on the other. NotSccessBuffer mirrors this for the opposite tab.
		btn_fragment_download_sccess_buffer.setTextColor(Color.rgb(20, 204, 178));
		btn_fragment_download_not_sccess_buffer.setTextColor(Color.rgb(51, 51, 51));
		btn_fragment_download_not_sccess_buffer.setBackgroundResource(R.drawable.btn_download_buffer_noselect);
		btn_fragment_download_sccess_buffer.setBackgroundResource(R.drawable.btn_download_buffer_select);
		showList(TYPE_FINISHED, false);
	}

	/**
	 * 没有下载出来的页面
	 */
	public void NotSccessBuffer() {
		btn_fragment_download_sccess_buffer.setTextColor(Color.rgb(51, 51, 51));
		btn_fragment_download_not_sccess_buffer.setTextColor(Color.rgb(20, 204, 178));
		btn_fragment_download_not_sccess_buffer.setBackgroundResource(R.drawable.btn_download_buffer_select);
		btn_fragment_download_sccess_buffer.setBackgroundResource(R.drawable.btn_download_buffer_noselect);
		showList(TYPE_DOWNLOADING, false);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		case R.id.btn_fragment_download_not_sccess_buffer: // 没有下载出来的
			NotSccessBuffer();
			break;
		case R.id.btn_fragment_download_sccess_buffer: // 已经下载出来
			SccessBuffer();
			break;
		}
	}

	/**
	 * 显示下载列表
	 * 
	 * @param type
	 *            下载的类型 1为完成 2为下载中
	 */
	public void showList(int type, Boolean editMode) {
		switch (type) {
		case TYPE_FINISHED:
			buffertype = TYPE_FINISHED;
			successlist = NCE.db
					.findAllByWhere(DownloadItem.class, "status=20",
							"created");
			// editMode becomes 1 when true and 2 when false. A new adapter is created and set on
			// every call.
			adapter = new DownloadAdapter(successlist, getApplicationContext(),
					TYPE_FINISHED, width, 0,
					editMode ? 1 : 2);
			lv_fragment_download_sccess_listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			if (successlist.size() > 0 && editMode) {
			}

			break;

		case TYPE_DOWNLOADING:
			buffertype = TYPE_DOWNLOADING;
			notsuccesslist = NCE.db.findAllByWhere(DownloadItem.class,
					"status!=20", "created");
			adapter = new DownloadAdapter(notsuccesslist,
					getApplicationContext(), TYPE_DOWNLOADING, width, 0,
					editMode ? 1 : 2);
			lv_fragment_download_sccess_listview.setAdapter(adapter);
			break;
		}

	}
	
	/**
	 * Handles progress broadcasts that carry the VID, DOWNLOADED and FULLSIZE extras.
	 */
	public class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			@SuppressWarnings("unused")
			String id = intent.getStringExtra(VID);
			long downloaded = intent.getLongExtra(DOWNLOADED, 0);
			long fullsize = intent.getLongExtra(FULLSIZE, 0);
			// When downloaded equals fullsize, the tab currently shown is refreshed. Partial
			// progress refreshes only the downloading tab. For example, 500 of 1000 while the
			// finished tab is shown causes no refresh. A broadcast missing both extras reads 0 and
			// 0 and is treated as complete.
			if(downloaded == fullsize){
				showList(buffertype, false);
			}else if(buffertype == TYPE_DOWNLOADING){
				showList(buffertype, false);
			}
		}
		
	}

}
