package core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.module.Tools;

import java.util.List;
import java.util.Map;

/**
 * 晨读分类宫格: one cell per category with its "image" and "title". The taps are handled by
 * MainRead (cate_id "0" opens the vote).
 */
public class MainReadAdapter extends BaseAdapter {

	private List<Map<String, String>> list;
	private Context context;

	public MainReadAdapter(List<Map<String, String>> list, Context context) {
		this.list = list;
		this.context = context;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_main_read, null);
		}
		Map<String, String> map = list.get(position);
		ImageView iv = (ImageView) convertView.findViewById(R.id.adapter_main_read_iv);
		TextView title = (TextView) convertView.findViewById(R.id.adapter_main_read_title);
		title.setText(map.get("title"));
		Tools.setViewImageWithTag(iv, map.get("image"));
		return convertView;
	}
}
