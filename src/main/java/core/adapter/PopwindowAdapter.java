package core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvivel.nce.R;

import java.util.List;
import java.util.Map;

/**
 * Options of a popup list (晨读投票): each row shows its "title"; isSel gives one flag per row, and
 * the row whose flag is 1 ("1") shows as selected.
 */
public class PopwindowAdapter extends BaseAdapter {

	private List<Map<String, String>> list;
	private Context context;
	private List isSelect;

	public PopwindowAdapter(List<Map<String, String>> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public void isSel(List isSelect) {
		this.isSelect = isSelect;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_choice_item, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.choice_item_iv);
		TextView tv = (TextView) convertView.findViewById(R.id.choice_item_tv);
		tv.setText(list.get(position).get("title"));
		if ("1".equals(String.valueOf(isSelect.get(position)))) {
			iv.setImageResource(R.drawable.user_reigiest_checked);
		} else {
			iv.setImageResource(R.drawable.user_reigiest_no_checked);
		}
		return convertView;
	}
}
