/*
 * Shows a list of message maps: the superclass gets the list and row layout, and bindView copies
 * each map's "time" and "content" strings into the row's two text views.
 */
package core.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.evvivel.nce.R;

import java.util.List;
import java.util.Map;

/**
 * 消息列表: one row per message with its time and content.
 */
public class MessageListAdapter extends ListDataAdapter<Map<String, Object>> {

	public MessageListAdapter(List<Map<String, Object>> listData, Context context) {
		super(context, listData, R.layout.adapter_message_list);
	}

	@Override
	protected void bindView(View convertView, Map<String, Object> map, int position) {
		TextView time = (TextView) convertView.findViewById(R.id.adapter_message_list_time);
		TextView content = (TextView) convertView.findViewById(R.id.adapter_message_list_content);
		// Both values are cast to String, so another type under these keys throws
		// ClassCastException; a missing key gives null, which TextView shows as empty.
		time.setText((String) map.get("time"));
		content.setText((String) map.get("content"));
	}
}
