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
 * 金币记录: one row per record with its "title", "created" time and "coin" change.
 */
public class MyGoldDetailListAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> data;

	public MyGoldDetailListAdapter(Context context, List<Map<String, String>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_mygold_detail, null);
		}
		Map<String, String> map = data.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.adapter_mygold_detail_title);
		TextView time = (TextView) convertView.findViewById(R.id.adapter_mygold_detail_time);
		TextView coin = (TextView) convertView.findViewById(R.id.adapter_mygold_detail_coin);
		title.setText(map.get("title"));
		time.setText(map.get("created"));
		coin.setText(map.get("coin") + "金币");
		return convertView;
	}
}
