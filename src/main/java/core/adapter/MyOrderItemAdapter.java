package core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evvivel.nce.R;

import java.util.List;

/**
 * 订单详情的商品列表: the index-aligned item titles and prices of one order.
 */
public class MyOrderItemAdapter extends BaseAdapter {

	private List<String> listTitle;
	private List<String> listPrice;
	private Context context;

	public MyOrderItemAdapter(List<String> listTitle, List<String> listPrice, Context context) {
		this.listTitle = listTitle;
		this.listPrice = listPrice;
		this.context = context;
	}

	@Override
	public int getCount() {
		return listTitle.size();
	}

	@Override
	public Object getItem(int position) {
		return listTitle.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_text_row, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.text_row_title);
		TextView price = (TextView) convertView.findViewById(R.id.text_row_value);
		title.setText(listTitle.get(position));
		price.setText("￥ " + listPrice.get(position));
		return convertView;
	}
}
