package core.adapter;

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
 * 在线支付方式: row 0 is 支付宝 and row 1 is 微信支付, in the order OnlinePay fills the list. The
 * taps are handled by OnlinePay.
 */
public class CurOnlinePayAdapter extends BaseAdapter {

	private Context context;
	private List list;

	public CurOnlinePayAdapter(Context context, List list) {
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
		tv.setText(String.valueOf(list.get(position)));
		iv.setImageResource(position == 0 ? R.drawable.logo_alipay : R.drawable.pay_weixin_img);
		return convertView;
	}
}
