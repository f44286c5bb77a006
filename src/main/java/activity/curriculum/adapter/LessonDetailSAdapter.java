/*
 * Lists a course's elements with the platform's one-line item layout, putting each map's title
 * into text1, with no click handling.
 */
package activity.curriculum.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * 课程包含的内容（elements），每格显示一项的 title
 */
public class LessonDetailSAdapter extends SimpleAdapter {

	public LessonDetailSAdapter(ArrayList<Map<String, String>> list, Context context) {
		super(context, list, android.R.layout.simple_list_item_1,
				new String[] { "title" }, new int[] { android.R.id.text1 });
	}
}
