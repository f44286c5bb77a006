package core.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.module.Tools;

import java.util.List;
import java.util.Map;

/**
 * 我的课程: one row per course with its "title", "image" and "info", in the same row layout as the
 * graduated courses. The taps are handled by MyCurricukum (by "type").
 */
public class MyCourseAdapter extends ListDataAdapter<Map<String, String>> {

	public MyCourseAdapter(List<Map<String, String>> listData, Context context) {
		super(context, listData, R.layout.adapter_my_course);
	}

	@Override
	protected void onNewView(View convertView) {
		convertView.findViewById(R.id.lesson_no_progress).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.study_progress).setVisibility(View.GONE);
	}

	@Override
	protected void bindView(View convertView, Map<String, String> map, int position) {
		ImageView img = (ImageView) convertView.findViewById(R.id.adapter_mycurriculum_img_id);
		TextView name = (TextView) convertView.findViewById(R.id.adapter_mycurriculum_name);
		TextView info = (TextView) convertView.findViewById(R.id.adapter_mycurriculum_videoNumber);
		name.setText(map.get("title"));
		info.setText(map.get("info"));
		Tools.setViewImageWithTag(img, map.get("image"));
	}
}
