package core.adapter;

import activity.curriculum.MakeOutOrder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvivel.nce.R;

import java.util.List;

/**
 * 支付方式 (在线支付 / 银行汇款): the row at MakeOutOrder.listItem shows as selected. MakeOutOrder
 * changes listItem on a tap and redraws the list.
 */
public class MakeOutOrderAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public MakeOutOrderAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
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
		tv.setText(list.get(position));
		if (MakeOutOrder.listItem == position) {
			iv.setImageResource(R.drawable.user_reigiest_checked);
		} else {
			iv.setImageResource(R.drawable.user_reigiest_no_checked);
		}
		return convertView;
	}
}
