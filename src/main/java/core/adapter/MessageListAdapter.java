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
 * 消息列表: one row per message with its time and content.
 */
public class MessageListAdapter extends BaseAdapter {

	private List<Map<String, Object>> listData;
	private Context context;

	public MessageListAdapter(List<Map<String, Object>> listData, Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_message_list, null);
		}
		Map<String, Object> map = listData.get(position);
		TextView time = (TextView) convertView.findViewById(R.id.adapter_message_list_time);
		TextView content = (TextView) convertView.findViewById(R.id.adapter_message_list_content);
		time.setText((String) map.get("time"));
		content.setText((String) map.get("content"));
		return convertView;
	}
}
