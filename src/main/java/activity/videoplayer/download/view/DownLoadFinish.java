/*
 * Shows finished video downloads as an expandable list grouped by course, reading VideoName groups
 * and VideoInfo items from NCE.db. onCreate arms a one-shot flag, and the first onCreateView after
 * it inflates the layout and runs init, which finds the list view and calls setCourseList.
 * setCourseList rebuilds the group and child lists and installs a fresh adapter. The adapter's
 * DeleteIntef callback calls setCourseList again, so the list reloads after a delete.
 * setCourseList needs init to have run first, since it uses download_lv.
 */
package activity.videoplayer.download.view;

import activity.videoplayer.download.adapter.DownLoadFinishAdapter;
import activity.videoplayer.entity.VideoInfo;
import activity.videoplayer.entity.VideoName;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import cn.evvivel.NCE;
import cn.evvivel.nce.R;

import core.container.AllActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadFinish {

	private List<VideoName> listGroup = new ArrayList<VideoName>();
	private List<VideoInfo> listChild = new ArrayList<VideoInfo>();
	/**
	 * Holds one child list per kept group, in the same order as listGroup, so index i in both
	 * lists refers to the same course.
	 */
	private List<List<Map<String, String>>> listItem;
	private DownLoadFinishAdapter adapter;

	private ExpandableListView download_lv;
	private View view;
	private boolean isOne = false; // 第一次进入
	private AllActivity mAct;

	public DownLoadFinish(AllActivity activity) {

		mAct = activity;

	}

	public void onCreate() {

		isOne = true;

	}

	public View onCreateView() {
		// The layout is inflated once, so a later call returns the same bound list.
		if (view == null) {
			view = LayoutInflater.from(mAct).inflate(R.layout.download_finish, null);
		}

		// init runs only on the first onCreateView after onCreate sets isOne.
		if (isOne) {
			init();
			isOne = false;
		}

		return view;
	}

	public void init() {
		download_lv = (ExpandableListView) view.findViewById(R.id.download_lv);
        setCourseList();
	}

	/**
	 * 设置列表
	 */
	public void setCourseList() {
		listItem = new ArrayList<List<Map<String, String>>>();
		listGroup = NCE.db.findAll(VideoName.class);
		listChild = NCE.db.findAll(VideoInfo.class);

		// With no downloads at all every group is dropped, so the adapter gets two empty lists.
		if (listChild.size() == 0) {
			listGroup.clear();
		}

		for (int i = 0; i < listGroup.size(); i++) {
			String id = listGroup.get(i).getClazz_id();
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();

			for (int j = 0; j < listChild.size(); j++) {
				// 20: 下载完成
				if (id != null && id.equals(listChild.get(j).getSid())
						&& 20 == listChild.get(j)
								.getStatus()) {
					Map map = new HashMap();
					map.put("title", listChild.get(j).getTitle());
					map.put("time", listChild.get(j).getTime());
					map.put("url", listChild.get(j).getUrl());
					map.put("file", listChild.get(j).getFile());
					map.put("vid", listChild.get(j).getVid());
					map.put("sid", listChild.get(j).getSid());
					map.put("tmpfile", listChild.get(j).getTmpFile());
					map.put("status", listChild.get(j).getStatus());
					list.add(map);
				}
			}
			// 如果该课程下没有子内容
			if (list.size() == 0) {
				// The group is removed and i is stepped back so that the next group, which shifts
				// into slot i, is not skipped; this keeps listGroup aligned with listItem.
				listGroup.remove(i);
				i--;
			} else {
				listItem.add(list);
			}

		}

		if (listItem.size() == 0) {
			listGroup.clear();
		}

		adapter = new DownLoadFinishAdapter(mAct, listGroup, listItem,
				download_lv, new DeleteIntef() {
					@Override
					public void onDelete() {
						setCourseList();
					}
				});
		download_lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	public interface DeleteIntef {

		void onDelete();

	}
}
