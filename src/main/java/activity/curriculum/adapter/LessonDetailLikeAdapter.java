/*
 * Reuses NewLessonAdapter's course row for recommended courses and adds a tap that opens
 * LessonDetail for the course in that row.
 */
package activity.curriculum.adapter;

import activity.curriculum.LessonDetail;
import activity.curriculum.NewLessonAdapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Map;

/**
 * 猜你喜欢：推荐课程，与课程列表同样的行；点击进入该课程详情
 */
public class LessonDetailLikeAdapter extends NewLessonAdapter {

	private ArrayList<Map<String, String>> list;
	private Context context;

	public LessonDetailLikeAdapter(ArrayList<Map<String, String>> list, Context context) {
		super(list, context);
		this.list = list;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// list is the same list given to super, so position selects the map just bound; the
		// listener is replaced on every bind, so a recycled row opens the course it now shows.
		final Map<String, String> map = list.get(position);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LessonDetail.class);
				intent.putExtra("title", map.get("title"));
				// The row's course_id is passed under the extra name clazz_id.
				intent.putExtra("clazz_id", map.get("course_id"));
				context.startActivity(intent);
			}
		});
		return view;
	}
}
