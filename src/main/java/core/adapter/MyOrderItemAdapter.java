/*
 * Lists one order's items: the titles set the row count through the superclass, and each row's
 * price is read at the same position in a second list.
 */
package core.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.evvivel.nce.R;

import java.util.List;

/**
 * 订单详情的商品列表: the index-aligned item titles and prices of one order.
 */
public class MyOrderItemAdapter extends ListDataAdapter<String> {

	private List<String> listPrice;

	public MyOrderItemAdapter(List<String> listTitle, List<String> listPrice, Context context) {
		super(context, listTitle, R.layout.adapter_text_row);
		this.listPrice = listPrice;
	}

	@Override
	protected void bindView(View convertView, String item, int position) {
		TextView title = (TextView) convertView.findViewById(R.id.text_row_title);
		TextView price = (TextView) convertView.findViewById(R.id.text_row_value);
		title.setText(item);
		// listPrice must be at least as long as the title list, or get(position) throws; price
		// "30" shows as "￥ 30".
		price.setText("￥ " + listPrice.get(position));
	}
}
