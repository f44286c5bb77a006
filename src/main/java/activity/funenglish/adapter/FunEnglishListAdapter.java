package activity.funenglish.adapter;

import activity.funenglish.ClazzTextActivity2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evvivel.nce.R;

import java.util.List;
import java.util.Map;

/**
 * 趣味英语课文列表: one row per recitation (recite_id, title). A tap opens the text with its
 * recording and lyrics.
 */
public class FunEnglishListAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> listData;

	public FunEnglishListAdapter(Context context, List<Map<String, String>> listData) {
		this.context = context;
		this.listData = listData;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.funenglish_list_item, null);
		}
		final Map<String, String> map = listData.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.funenglish_list_item_title);
		title.setText(map.get("title"));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ClazzTextActivity2.class);
				intent.putExtra("recite_id", map.get("recite_id"));
				intent.putExtra("title", map.get("title"));
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
