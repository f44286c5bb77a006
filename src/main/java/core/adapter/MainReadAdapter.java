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
 * 晨读分类宫格: one cell per category with its "image" and "title". The taps are handled by
 * MainRead (cate_id "0" opens the vote).
 */
public class MainReadAdapter extends ListDataAdapter<Map<String, String>> {

	public MainReadAdapter(List<Map<String, String>> list, Context context) {
		super(context, list, R.layout.adapter_main_read);
	}

	@Override
	protected void bindView(View convertView, Map<String, String> map, int position) {
		ImageView iv = (ImageView) convertView.findViewById(R.id.adapter_main_read_iv);
		TextView title = (TextView) convertView.findViewById(R.id.adapter_main_read_title);
		title.setText(map.get("title"));
		Tools.setViewImageWithTag(iv, map.get("image"));
	}
}
