/*
 * Backs an expandable list in which each group is a VideoName course and each child is a map read
 * by the keys title, file, vid and sid. The lists run in parallel: listItem.get(g) holds the
 * children shown under listGroup.get(g). The constructor puts the click listeners on the given
 * list view itself. A child tap opens VideoPlayer3 on the local file. A long press on a child asks
 * before removing the matching download rows and their files, then calls deleteIntef. Ids are
 * plain positions, which is why hasStableIds is false.
 */
package activity.videoplayer.download.adapter;

import activity.videoplayer.VideoPlayer3;
import activity.videoplayer.download.utils.FileUtil;
import activity.videoplayer.download.view.DownLoadFinish;
import activity.videoplayer.entity.VideoInfo;
import activity.videoplayer.entity.VideoName;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.evvivel.NCE;
import cn.evvivel.nce.R;

import core.container.AllActivity;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 已下载视频：按课程分组，点击视频播放本地文件，长按删除
 */
public class DownLoadFinishAdapter extends BaseExpandableListAdapter {

	private AllActivity mAct;
	private List<VideoName> listGroup;
	private List<List<Map<String, String>>> listItem;
	/**
	 * Called after a confirmed delete; deleting does not change listGroup or listItem here, so the
	 * owner has to rebuild them.
	 */
	private DownLoadFinish.DeleteIntef deleteIntef;

	public DownLoadFinishAdapter(AllActivity act, List<VideoName> listGroup,
			List<List<Map<String, String>>> listItem,
			ExpandableListView listView, DownLoadFinish.DeleteIntef deleteIntef) {
		this.mAct = act;
		this.listGroup = listGroup;
		this.listItem = listItem;
		this.deleteIntef = deleteIntef;

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Map<String, String> map = getChild(groupPosition, childPosition);
				// 播放已下载到本地的文件
				Intent intent = new Intent(mAct, VideoPlayer3.class);
				// The local file path goes under the extra "SID" and the video id under "VID".
				intent.putExtra("SID", map.get("file"));
				intent.putExtra("VID", map.get("vid"));
				mAct.startActivity(intent);
				return true;
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The long-click position counts group headers as rows. Example: if group 0 is
				// expanded with 2 children, flat position 2 is group 0's child 1 and position 3 is
				// group 1's header.
				long packed = ((ExpandableListView) parent).getExpandableListPosition(position);
				// Returning false on a group header leaves the press unhandled, so long-pressing a
				// course opens no dialog.
				if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					return false;
				}
				showDelete(getChild(ExpandableListView.getPackedPositionGroup(packed),
						ExpandableListView.getPackedPositionChild(packed)));
				return true;
			}
		});
	}

	private void showDelete(final Map<String, String> map) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
		builder.setMessage("删除视频");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each VideoInfo row is matched on both vid and sid, because one video id can be
				// stored under several courses (files are named sid_vid). Every matching row is
				// deleted.
				List<VideoInfo> all = NCE.db.findAll(VideoInfo.class);
				for (VideoInfo info : all) {
					if (info.vid.equals(map.get("vid")) && info.sid.equals(map.get("sid"))) {
						NCE.db.delete(info);
						// Both the finished file and its .tmp partial are removed. Passing true
						// deletes the path itself, after emptying it first if it is a directory.
						FileUtil.delete(new File(info.file), true);
						FileUtil.delete(new File(info.tmpFile), true);
					}
				}
				deleteIntef.onDelete();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	@Override
	public int getGroupCount() {
		return listGroup.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return listItem.get(groupPosition).size();
	}

	@Override
	public VideoName getGroup(int groupPosition) {
		return listGroup.get(groupPosition);
	}

	@Override
	public Map<String, String> getChild(int groupPosition, int childPosition) {
		return listItem.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Positions serve as ids and shift when lists change, which matches hasStableIds returning
		// false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A row is inflated only when there is no recycled view; otherwise the old view is reused
		// and only its text is replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(mAct).inflate(
					android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
		tv.setText(getGroup(groupPosition).getTitle());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mAct).inflate(
					R.layout.adapter_download, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.videoTitleTvId);
		// The child row shows the map's "title" value.
		tv.setText(getChild(groupPosition, childPosition).get("title"));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
