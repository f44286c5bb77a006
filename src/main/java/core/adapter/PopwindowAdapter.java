package core.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvivel.nce.R;

import java.util.List;
import java.util.Map;

/**
 * Options of a popup list (晨读投票): each row shows its "title"; isSel gives one flag per row, and
 * the row whose flag is 1 ("1") shows as selected.
 */
public class PopwindowAdapter extends ListDataAdapter<Map<String, String>> {

	private List isSelect;

	public PopwindowAdapter(List<Map<String, String>> list, Context context) {
		super(context, list, R.layout.adapter_choice_item);
	}

	public void isSel(List isSelect) {
		this.isSelect = isSelect;
	}

	@Override
	protected void bindView(View convertView, Map<String, String> item, int position) {
		ImageView iv = (ImageView) convertView.findViewById(R.id.choice_item_iv);
		TextView tv = (TextView) convertView.findViewById(R.id.choice_item_tv);
		tv.setText(item.get("title"));
		if ("1".equals(String.valueOf(isSelect.get(position)))) {
			iv.setImageResource(R.drawable.user_reigiest_checked);
		} else {
			iv.setImageResource(R.drawable.user_reigiest_no_checked);
		}
	}
}
