/*
 * Lists finished courses. Each row shows the title and image and, depending on the integer "type"
 * field, an ended message with the graduation date and days left. Clicking a row opens
 * MycourseFinished with the course details for type 0, or LessonDetailPlanFinishSchool with the
 * course id for any other type.
 */
package activity.curriculum.adapter;

import activity.curriculum.LessonDetailPlanFinishSchool;
import activity.curriculum.MycourseFinished;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.module.Tools;

import java.util.List;
import java.util.Map;

public class MyCurriculumFinishedAdapter extends BaseAdapter {

	private List<Map<String, String>> listData;
	private Context context;

	public MyCurriculumFinishedAdapter(List<Map<String, String>> listData,
			Context context) {
		this.listData = listData;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Both branches give the list size.
		return listData.size() == 0 ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_my_course, null);
			viewHolder = new ViewHolder();
			viewHolder.adapter_mycurriculum_img_id = (ImageView) convertView
					.findViewById(R.id.adapter_mycurriculum_img_id);
			viewHolder.adapter_mycurriculum_name = (TextView) convertView
					.findViewById(R.id.adapter_mycurriculum_name);
			viewHolder.adapter_mycurriculum_videoNumber = (TextView) convertView
					.findViewById(R.id.adapter_mycurriculum_videoNumber);
			viewHolder.adapter_mycurriculum_spokenNumber = (TextView) convertView
					.findViewById(R.id.adapter_mycurriculum_spokenNumber);
			viewHolder.adapter_mycurriculum_count = (TextView) convertView
					.findViewById(R.id.adapter_mycurriculum_count);

			viewHolder.lesson_no_progress = (LinearLayout) convertView
					.findViewById(R.id.lesson_no_progress);
			viewHolder.study_progress = (LinearLayout) convertView
					.findViewById(R.id.study_progress);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Map<String, String> map = listData.get(position);
		// Both panels are hidden first so a recycled row does not keep the previous item's
		// visibility; only types 0 and 1 reveal lesson_no_progress.
		viewHolder.lesson_no_progress.setVisibility(View.GONE);
		viewHolder.study_progress.setVisibility(View.GONE);
		// "type" must be an integer string; a missing or non-numeric value makes parseInt throw.
		final int type = Integer.parseInt(map.get("type"));
		switch (type) {
		case 0: // 课程已经结课
			viewHolder.lesson_no_progress.setVisibility(View.VISIBLE);
			viewHolder.study_progress.setVisibility(View.GONE);
			viewHolder.adapter_mycurriculum_videoNumber.setVisibility(View.VISIBLE);
			viewHolder.adapter_mycurriculum_videoNumber.setText("课程已结束");

			// Type 0 always shows zero days left, whatever the data holds.
			viewHolder.adapter_mycurriculum_count.setText("毕业日期: "
					+ map.get("time") + "(剩余0天)");
			break;
		case 1: // 课程已经结课
			viewHolder.lesson_no_progress.setVisibility(View.VISIBLE);
			viewHolder.study_progress.setVisibility(View.GONE);
			viewHolder.adapter_mycurriculum_videoNumber.setVisibility(View.VISIBLE);
			viewHolder.adapter_mycurriculum_videoNumber.setText("课程已结束");
			// Type 1 takes the days from "left", so a "left" of "3" gives "(剩余3天)".
			viewHolder.adapter_mycurriculum_count.setText("毕业日期: "
					+ map.get("time") + "(剩余"+map.get("left")+"天)");
			break;
		// Other types leave both panels hidden and set neither the status text nor the date line.
		default:

			break;
		}
		viewHolder.adapter_mycurriculum_name.setText(map.get("title"));
		String url = map.get("image");
		Tools.setViewImageWithTag(viewHolder.adapter_mycurriculum_img_id, url);

		// The listener is set on every bind so it uses this row's map and type; every non-zero
		// type, not only 1, opens LessonDetailPlanFinishSchool and passes "course_id" under the
		// key "clazz_id".
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 0) {
					Intent intent = new Intent(context,
							MycourseFinished.class);
					intent.putExtra("title", map.get("title"));
					intent.putExtra("time", map.get("time"));
					intent.putExtra("info", map.get("info"));
					intent.putExtra("image", map.get("image"));
					intent.putExtra("qq", map.get("qq"));
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context,
							LessonDetailPlanFinishSchool.class);
					intent.putExtra("title", map.get("title"));
					intent.putExtra("clazz_id", map.get("course_id"));
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		private ImageView adapter_mycurriculum_img_id;
		private TextView adapter_mycurriculum_name;
		private TextView adapter_mycurriculum_videoNumber;
		private TextView adapter_mycurriculum_spokenNumber;
		private TextView adapter_mycurriculum_count;

		private LinearLayout lesson_no_progress, study_progress;

	}
}
