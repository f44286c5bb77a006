/*
 * Binds each gold record map to a row: "title" and "created" go in unchanged, and the coin value
 * gets the 金币 suffix.
 */
package core.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.evvivel.nce.R;

import java.util.List;
import java.util.Map;

/**
 * 金币记录: one row per record with its "title", "created" time and "coin" change.
 */
public class MyGoldDetailListAdapter extends ListDataAdapter<Map<String, String>> {

	public MyGoldDetailListAdapter(Context context, List<Map<String, String>> data) {
		super(context, data, R.layout.adapter_mygold_detail);
	}

	@Override
	protected void bindView(View convertView, Map<String, String> map, int position) {
		TextView title = (TextView) convertView.findViewById(R.id.adapter_mygold_detail_title);
		TextView time = (TextView) convertView.findViewById(R.id.adapter_mygold_detail_time);
		TextView coin = (TextView) convertView.findViewById(R.id.adapter_mygold_detail_coin);
		title.setText(map.get("title"));
		time.setText(map.get("created"));
		// Concatenation turns a missing "coin" into "null金币"; a value "-20" shows as "-20金币", so
		// any sign comes from the text itself.
		coin.setText(map.get("coin") + "金币");
	}
}
