package core.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvivel.nce.R;

import java.util.List;

/**
 * 在线支付方式: row 0 is 支付宝 and row 1 is 微信支付, in the order OnlinePay fills the list. The
 * taps are handled by OnlinePay.
 */
public class CurOnlinePayAdapter extends ListDataAdapter<Object> {

	@SuppressWarnings("unchecked")
	public CurOnlinePayAdapter(Context context, List list) {
		super(context, list, R.layout.adapter_choice_item);
	}

	@Override
	protected void bindView(View convertView, Object item, int position) {
		ImageView iv = (ImageView) convertView.findViewById(R.id.choice_item_iv);
		TextView tv = (TextView) convertView.findViewById(R.id.choice_item_tv);
		tv.setText(String.valueOf(item));
		iv.setImageResource(position == 0 ? R.drawable.logo_alipay : R.drawable.pay_weixin_img);
	}
}
