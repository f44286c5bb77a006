package core.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.evvivel.nce.R;

import java.util.List;
import java.util.Map;

/**
 * 我的订单: one row per order with its number, state, title, time and price. status 0 waits for
 * payment (pay_type "0" online, otherwise bank transfer), 1 is complete, 2 is cancelled. The taps
 * are handled by MyOrder.
 */
public class MyOrderAdapter extends ListDataAdapter<Map<String, Object>> {

	public MyOrderAdapter(List<Map<String, Object>> listData, Context context) {
		super(context, listData, R.layout.adapter_my_order);
	}

	@Override
	protected void bindView(View convertView, Map<String, Object> map, int position) {
		TextView billId = (TextView) convertView.findViewById(R.id.adapter_my_order_id);
		TextView status = (TextView) convertView.findViewById(R.id.adapter_my_order_status);
		TextView title = (TextView) convertView.findViewById(R.id.adapter_my_order_title);
		TextView created = (TextView) convertView.findViewById(R.id.adapter_my_order_created);
		TextView price = (TextView) convertView.findViewById(R.id.adapter_my_order_price);
		billId.setText("订单号:" + map.get("bill_id"));
		title.setText((String) map.get("title"));
		created.setText("下单时间 : " + map.get("created"));
		price.setText("￥ " + map.get("price"));
		if ("1".equals(map.get("status"))) {
			status.setText("交易完成");
		} else if ("2".equals(map.get("status"))) {
			status.setText("交易取消");
		} else if ("0".equals(map.get("pay_type"))) {
			status.setText("等待付款");
		} else {
			status.setText("等待汇款");
		}
	}
}
