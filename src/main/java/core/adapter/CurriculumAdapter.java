/*
 * Binds one course map per row into new_adapter_curriculum, using ListDataAdapter's
 * inflate-once-then-bind cycle. bindView decides which kind of row it is from the keys present in
 * each map.
 */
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
 * Course rows in the course-list row layout. Course lists (VideoLesson, FreeLesson) fill title, image,
 * info and price; 我的直播课 fills title, img, created and type ("1" live, otherwise replay). The
 * taps are handled by the list's owner.
 */
public class CurriculumAdapter extends ListDataAdapter<Map<String, String>> {

	public CurriculumAdapter(List<Map<String, String>> listData, Context context) {
		super(context, listData, R.layout.new_adapter_curriculum);
	}

	/**
	 * Runs once per inflated row. bindView never makes these views visible again, so they stay
	 * hidden on reused rows too.
	 */
	@Override
	protected void onNewView(View convertView) {
		convertView.findViewById(R.id.video_lesson).setVisibility(View.GONE);
		convertView.findViewById(R.id.live_lesson).setVisibility(View.GONE);
		convertView.findViewById(R.id.teacher_icon).setVisibility(View.GONE);
		convertView.findViewById(R.id.origin_price).setVisibility(View.GONE);
	}

	@Override
	protected void bindView(View convertView, Map<String, String> map, int position) {
		TextView name = (TextView) convertView.findViewById(R.id.adapter_curriculum_name);
		TextView info = (TextView) convertView.findViewById(R.id.adapter_curriculum_price);
		TextView price = (TextView) convertView.findViewById(R.id.lesson_price);
		TextView style = (TextView) convertView.findViewById(R.id.lesson_style);
		ImageView img = (ImageView) convertView.findViewById(R.id.curriculum_img_id);

		name.setText(map.get("title"));
		// "image" wins whenever the key exists, even with a null value; only maps without it use
		// "img".
		Tools.setViewImageWithTag(img, map.containsKey("image") ? map.get("image") : map.get("img"));
		String strPrice = map.get("price");
		// A missing or empty price hides the view, and a real price shows it again, because rows
		// are reused. Example: a row first bound with no price and then with "99" shows ￥99.
		if (strPrice == null || "".equals(strPrice)) {
			price.setVisibility(View.GONE);
		} else {
			price.setText("￥" + strPrice);
			price.setVisibility(View.VISIBLE);
		}
		// The mere presence of "type" picks the live-course layout: the info view then shows
		// "created" instead of "info".
		if (map.containsKey("type")) {
			// 直播课: 1 是直播，其他是回放
			style.setText("1".equals(map.get("type")) ? "视频直播" : "视频回放");
			info.setText(map.get("created"));
		} else {
			// Clearing the label keeps a recycled live row's 视频直播/视频回放 text from staying on a
			// plain course row.
			style.setText("");
			info.setText(map.get("info"));
		}
	}
}
