package core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evvivel.nce.R;

import java.util.List;
import java.util.Map;

/**
 * 我的订单: one row per order with its number, state, title, time and price. status 0 waits for
 * payment (pay_type "0" online, otherwise bank transfer), 1 is complete, 2 is cancelled. The taps
 * are handled by MyOrder.
 */
public class MyOrderAdapter extends BaseAdapter {

	private List<Map<String, Object>> listData;
	private Context context;

	public MyOrderAdapter(List<Map<String, Object>> listData, Context context) {
		this.listData = listData;
		this.context = context;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_my_order, null);
		}
		Map<String, Object> map = listData.get(position);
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
		return convertView;
	}
}
