/*
 * Builds the finished-downloads view for a host AllActivity without being an Activity itself. The
 * host calls onCreate and then onCreateView to get the inflated layout, and init loads the status
 * 20 records into a DownAdapter. Tapping a row opens VideoPlayer3 for that video. A long press
 * asks for confirmation, then removes the record and its files and reloads the list.
 */
package activity.videoplayer.download.aa;

import activity.videoplayer.VideoPlayer3;
import activity.videoplayer.download.utils.FileUtil;
import activity.videoplayer.entity.DownloadItem;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.evvivel.NCE;
import cn.evvivel.nce.R;

import core.container.AllActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownLoadFinishedActivity{

	private ListView alist;
	private DownAdapter adapter;
	private List<DownloadItem> successlist;
	public static List<String> successdeletelist = new ArrayList<String>();

	private View view;

	@SuppressWarnings("unused")
	private int width;

	/**
	 * onCreate sets this flag and the first onCreateView clears it, so only the first onCreateView
	 * after onCreate calls init.
	 */
	private boolean isOne = false;

	private AllActivity mact;

	/**
	 * 构造
	 * 
	 * @param act
	 */
	public DownLoadFinishedActivity(AllActivity act) {
		this.mact = act;
	}

	public void onCreate() {
		isOne = true;
	}

	public View onCreateView() {
		this.view = LayoutInflater.from(mact).inflate(R.layout.download, null);
		if (isOne) {
			init();
			isOne = false;
		}
		return this.view;
	}

	public void init() {
		alist = (ListView) view.findViewById(R.id.alist);
		getCourseList();
		initListOnClick();
	}

	/**
	 * Queries the finished records again and replaces the adapter. It runs again after each
	 * delete, so positions in successlist keep matching the rows shown.
	 */
	private void getCourseList() {
		successlist = NCE.db.findAllByWhere(DownloadItem.class,
				"status=20", "created");
		adapter = new DownAdapter(successlist, mact);
		alist.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void initListOnClick() {

		ContextThemeWrapper themedContext;
		// The Holo dialog theme exists from Honeycomb (API 11) on; older systems use the light
		// no-title theme instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			themedContext = new ContextThemeWrapper(mact,
					android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			themedContext = new ContextThemeWrapper(mact,
					android.R.style.Theme_Light_NoTitleBar);
		}
		final ContextThemeWrapper wrapper = themedContext;
		alist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						wrapper);
				builder.setMessage("删除视频");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The record is looked up again by video id, so its stored tmpFile
								// and file paths drive the deletion. The row, the main file, the
								// temp file and the file with a .wytd suffix are all removed.
								// deleteById runs even when that lookup found nothing.
								if (successlist.size() != 0) {
									String vid = successlist.get(position)
											.getVideo_id();
									DownloadItem tmpItem = NCE.db.findById(vid,
											DownloadItem.class);
									if (tmpItem != null) {
										NCE.db.delete(tmpItem);
										FileUtil.delete(
												new File(tmpItem.tmpFile), true);
										FileUtil.delete(new File(tmpItem.file),
												true);
										FileUtil.delete(new File(tmpItem.file
												+ ".wytd"), true);
									}
									NCE.db.deleteById(DownloadItem.class, vid);
									getCourseList();
								}
							}
						});
				builder.setNegativeButton("取消", null);
				builder.create().show();
				return true;
			}
		});

		alist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mact, VideoPlayer3.class);
				// VideoPlayer3 receives the item's url under SID and its video_id under VID.
				intent.putExtra("SID", successlist.get(position).url);
				intent.putExtra("VID", successlist.get(position).video_id);
				mact.startActivity(intent);
			}
		});
	}

}
