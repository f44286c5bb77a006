package core.adapter;

import activity.curriculum.MakeOutOrder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvivel.nce.R;

import java.util.List;

/**
 * 支付方式 (在线支付 / 银行汇款): the row at MakeOutOrder.listItem shows as selected. MakeOutOrder
 * changes listItem on a tap and redraws the list.
 */
public class MakeOutOrderAdapter extends ListDataAdapter<String> {

	public MakeOutOrderAdapter(Context context, List<String> list) {
		super(context, list, R.layout.adapter_choice_item);
	}

	@Override
	protected void bindView(View convertView, String item, int position) {
		ImageView iv = (ImageView) convertView.findViewById(R.id.choice_item_iv);
		TextView tv = (TextView) convertView.findViewById(R.id.choice_item_tv);
		tv.setText(item);
		if (MakeOutOrder.listItem == position) {
			iv.setImageResource(R.drawable.user_reigiest_checked);
		} else {
			iv.setImageResource(R.drawable.user_reigiest_no_checked);
		}
	}
}
