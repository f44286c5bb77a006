/*
 * Lists the videos whose stored status is not 20 and reloads that list whenever a
 * "course_receiver_action" broadcast arrives. It also turns user actions into intents for
 * DownLoadService, which tells them apart by the integer extra "action": 1 from the delete dialog,
 * 2 from Clickdowning and 3 from ClickcontinueBuffer. onCreateView inflates the layout and
 * registers the receiver, init then binds the list and its listeners, and onDestroy unregisters
 * the receiver, so they must be called in that order. Each reload queries the database again and
 * replaces the adapter.
 */
package activity.videoplayer.download.aa;

import activity.videoplayer.download.service.DownLoadService;
import activity.videoplayer.entity.VideoInfo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.evvivel.NCE;
import cn.evvivel.nce.R;

import core.container.AllActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadingActivity {

	private ListView alist;
	private View view;
	public MyReceiver receiver;
	private DownLoadingAdapter adapter;
	private List<VideoInfo> notsuccesslist;
	/**
	 * Stays 0 until the first getCourseList sets it to TYPE_DOWNLOADING; MyReceiver reads it to
	 * decide whether to reload.
	 */
	private int buffertype;
	public static final int TYPE_DOWNLOADING = 2;
	public static Context context1;
	public static String DOWNLOADED = "downloaded";
	public static String FULLSIZE = "fullsize";
	
	private AllActivity mact;
	private boolean isOne = false;
	public DownLoadingActivity(AllActivity act){
		this.mact = act;
	}
	
	Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
	int num = 1;
	/**
	 * Must run before init, since init looks up the list inside the view built here; the receiver
	 * registered here stays live until onDestroy.
	 */
	public View onCreateView() {
		view = LayoutInflater.from(mact).inflate(R.layout.download, null);
		alist = (ListView) view.findViewById(R.id.alist);
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("course_receiver_action");
		mact.registerReceiver(receiver, filter);
		return view;
	}

	public void init(){
		
		alist = (ListView) view.findViewById(R.id.alist);
		getCourseList();
		this.initListOnClick();
	}
	// 加载未下载完成的视频列表
	private void getCourseList() {
		buffertype = TYPE_DOWNLOADING;
		// Rows with status 20 are left out and the rest come ordered by the "created" column; the
		// list is kept so the long-press dialog can find the pressed row by position.
		notsuccesslist = NCE.db.findAllByWhere(VideoInfo.class, "status!=20", "created");
		// A new adapter is built on each reload instead of refreshing the old one; the trailing 0
		// and 2 become its bianji and delete values, and delete 2 is what makes it set buttons by
		// status.
		adapter = new DownLoadingAdapter(notsuccesslist, mact, TYPE_DOWNLOADING, DownLoadVideo.width, 0, 2);
		alist.setAdapter(adapter);
}
	
	/**
	 * 注意在不需要接收广播时注销他
	 */
	public void onDestroy() {
		// Only valid after onCreateView has registered the receiver.
		mact.unregisterReceiver(receiver);
	}
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			long intExtra = intent.getLongExtra(DOWNLOADED, 0);
				long intExtra1 = intent.getLongExtra(FULLSIZE, 0);
					// Both extras default to 0, so a broadcast carrying neither passes the first
					// test. After init, buffertype is always TYPE_DOWNLOADING, so every broadcast
					// reloads; before that, only one whose values match reloads, e.g. 500 and 500
					// but not 300 and 500.
					if (intExtra == intExtra1 || buffertype == TYPE_DOWNLOADING) {
						getCourseList();
					}
		}

	}

	private void initListOnClick() {
		ContextThemeWrapper themedContext;
		// Holo dialog theme from API 11 (HONEYCOMB) on, the plain light theme below it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			themedContext = new ContextThemeWrapper(
					mact,
					android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			themedContext = new ContextThemeWrapper(mact,
					android.R.style.Theme_Light_NoTitleBar);
		}
		// 使用ListView类的setOnItemClickListener()方法时，就会触发OnItemClickListener监听器。这是一个接口，其中有一个onItemClick()方法需要覆写。
		final ContextThemeWrapper wrapper = themedContext;
		alist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
				builder.setMessage("删除视频");
				// The item is captured from notsuccesslist when the dialog opens and used on
				// confirm.
				final VideoInfo selected = notsuccesslist.get(arg2);
				builder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								String vid = selected.getVid();
								String sid = selected.getSid();
								// Re-reads the row by vid and sid, so the switch sees the status
								// as stored now rather than as it was when the list was loaded.
								List<VideoInfo> allByWhere1 = NCE.db.findAllByWhere(VideoInfo.class, "vid=\""+vid+"\" and sid=\""+sid+"\"");
								if (allByWhere1.size() > 0) {
									VideoInfo tmpItem=allByWhere1.get(0);
									if (tmpItem!=null) {
										// Only status 0 sends the service a request, with action 1
										// and the row's sid and vid; for any other status
										// confirming does nothing.
										switch (tmpItem.status) {
										case 0:
											Intent intent = new Intent(mact, DownLoadService.class);
											intent.putExtra("sid", tmpItem.getSid());
											intent.putExtra("vid", tmpItem.getVid());
											intent.putExtra("action", 1);
											mact.startService(intent);
											break;

										default:
											break;
										}
									} 
								}
							}
						});

				builder.setNegativeButton("取消", null);

				builder.create().show();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		alist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
										
				}
		});
	}

	/**
	 * Sends the item's sid and vid to DownLoadService with action code 2.
	 */
	public void Clickdowning(VideoInfo item) {
		Intent intent = new Intent(mact, DownLoadService.class);
		intent.putExtra("sid", item.sid);
		intent.putExtra("vid", item.vid);
		intent.putExtra("action", 2);
		mact.startService(intent);
	}
	
	/**
	 * Same as Clickdowning but with action code 3.
	 */
	public void ClickcontinueBuffer(VideoInfo item) {
		Intent intent = new Intent(mact, DownLoadService.class);
		intent.putExtra("sid", item.sid);
		intent.putExtra("vid", item.vid);
		intent.putExtra("action", 3);
		mact.startService(intent);
	}
}
