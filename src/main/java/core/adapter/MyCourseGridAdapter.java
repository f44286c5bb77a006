package core.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.evvivel.nce.R;

import java.util.List;
import java.util.Map;

/**
 * 课程单元宫格: one cell per unit with its "title"; the lock mark shows for "lock" "1". The taps
 * are handled by the grid's owner.
 */
public class MyCourseGridAdapter extends ListDataAdapter<Map<String, Object>> {

	public MyCourseGridAdapter(List<Map<String, Object>> listData, Context context) {
		super(context, listData, R.layout.adapter_mycourse_grid);
	}

	@Override
	protected void bindView(View convertView, Map<String, Object> map, int position) {
		TextView title = (TextView) convertView.findViewById(R.id.adapter_mycourse_grid_title);
		View lock = convertView.findViewById(R.id.adapter_mycourse_grid_lock);
		title.setText((String) map.get("title"));
		lock.setVisibility("1".equals(map.get("lock")) ? View.VISIBLE : View.GONE);
	}
}
