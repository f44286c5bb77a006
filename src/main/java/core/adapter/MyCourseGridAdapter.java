package core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evvivel.nce.R;

import java.util.List;
import java.util.Map;

/**
 * 课程单元宫格: one cell per unit with its "title"; the lock mark shows for "lock" "1". The taps
 * are handled by the grid's owner.
 */
public class MyCourseGridAdapter extends BaseAdapter {

	private List<Map<String, Object>> listData;
	private Context context;

	public MyCourseGridAdapter(List<Map<String, Object>> listData, Context context) {
		this.listData = listData;
		this.context = context;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_mycourse_grid, null);
		}
		Map<String, Object> map = listData.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.adapter_mycourse_grid_title);
		View lock = convertView.findViewById(R.id.adapter_mycourse_grid_lock);
		title.setText((String) map.get("title"));
		lock.setVisibility("1".equals(map.get("lock")) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
