/*
 * Lists a section's lessons: SimpleAdapter fills the title, then getView sets the finished icon
 * and the divider visibility for each row.
 */
package activity.curriculum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import cn.evvivel.nce.R;

import java.util.List;
import java.util.Map;

/**
 * 学习内容中一节的课时列表：课时标题，已完成（is_finish 非 "0"）显示完成图标
 */
public class StudyContentItemAdapter extends SimpleAdapter {

	private List<Map<String, String>> list;

	public StudyContentItemAdapter(Context context, List<Map<String, String>> list) {
		super(context, list, R.layout.studycontent_item_adapter_item,
				new String[] { "title" }, new int[] { R.id.lesson_tv });
		// Kept so getView can read is_finish and the list size for the row it binds.
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ImageView study_ok = (ImageView) view.findViewById(R.id.study_ok);
		// Only the exact string "0" counts as unfinished; a missing is_finish or any other value
		// shows the finished icon.
		if ("0".equals(list.get(position).get("is_finish"))) {
			study_ok.setImageResource(R.drawable.study_contents_item_item_no);
		} else {
			study_ok.setImageResource(R.drawable.study_contents_item_item_yes);
		}
		// 最后一项不显示分隔线
		view.findViewById(R.id.child_line).setVisibility(
				position == list.size() - 1 ? View.INVISIBLE : View.VISIBLE);
		return view;
	}
}
