package core.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.evvivel.nce.R;

import java.util.List;
import java.util.Map;

/**
 * 消息类别: one row per message type with its title, last message, time and unread count. The
 * unread badge shows for a count above 0, and on the official row (type "0") while a push is
 * pending (isNewMessage).
 */
public class MessageIndexAdapter extends ListDataAdapter<Map<String, Object>> {

	private boolean isNewMessage;

	public MessageIndexAdapter(List<Map<String, Object>> listData, Context context, boolean isNewMessage) {
		super(context, listData, R.layout.adapter_message_index);
		this.isNewMessage = isNewMessage;
	}

	@Override
	protected void bindView(View convertView, Map<String, Object> map, int position) {
		TextView title = (TextView) convertView.findViewById(R.id.adapter_message_index_title);
		TextView last = (TextView) convertView.findViewById(R.id.adapter_message_index_last);
		TextView time = (TextView) convertView.findViewById(R.id.adapter_message_index_time);
		TextView unread = (TextView) convertView.findViewById(R.id.adapter_message_index_unread);
		title.setText((String) map.get("title"));
		last.setText((String) map.get("last"));
		time.setText((String) map.get("time"));
		String count = (String) map.get("unread");
		if (!"".equals(count) && !"0".equals(count)) {
			unread.setText(count);
			unread.setVisibility(View.VISIBLE);
		} else if (isNewMessage && "0".equals(map.get("type"))) {
			unread.setText("");
			unread.setVisibility(View.VISIBLE);
		} else {
			unread.setVisibility(View.GONE);
		}
	}
}
