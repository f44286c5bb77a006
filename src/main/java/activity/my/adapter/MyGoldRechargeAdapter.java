/*
 * Turns a list of string maps, one per recharge option, into list rows, reading the keys
 * "isSelect", "first", "num", "price" and "discount" to set each row's selection, badge, colors
 * and text. Each row is inflated once, and its child views are cached in a holder stored as the
 * view's tag, so recycled rows skip the lookups.
 */
package activity.my.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evvivel.nce.R;

import java.util.List;
import java.util.Map;

public class MyGoldRechargeAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference; getCount and getView read it again on every call.
	 */
	private List<Map<String, String>> mData;

	public MyGoldRechargeAdapter(Context mContext, List<Map<String, String>> mData) {
		super();
		this.mContext = mContext;
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = View.inflate(mContext, R.layout.activity_my_mygoldrecharge_payitem, null);

			viewHold.itembg = (RelativeLayout) convertView.findViewById(R.id.itembg);
			viewHold.goldnum = (TextView) convertView.findViewById(R.id.goldnum);
			viewHold.only_one = (ImageView) convertView.findViewById(R.id.only_one);
			viewHold.price = (TextView) convertView.findViewById(R.id.price);
			viewHold.zhekou = (TextView) convertView.findViewById(R.id.zhekou);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}

		Map<String, String> data = mData.get(position);
		String isSelect = data.get("isSelect");
		// Only "1" selects; any other value, including a missing key, clears the selection, which
		// resets state left over from a recycled row.
		if ("1".equals(isSelect)) {
			viewHold.itembg.setSelected(true);
		} else {
			viewHold.itembg.setSelected(false);
		}
		String first = data.get("first");
		if ("1".equals(first)) {
			viewHold.only_one.setVisibility(View.VISIBLE);
			viewHold.price.setTextColor(Color.parseColor("#FF6C66"));
		} else {
			viewHold.only_one.setVisibility(View.GONE);
			viewHold.price.setTextColor(Color.parseColor("#909090"));
		}
		viewHold.goldnum.setText(data.get("num"));
		viewHold.price.setText("¥" + data.get("price"));
		String discount = data.get("discount");
		// A discount of "10" hides the label; any other value is shown as is, for example "8"
		// becomes "(8折)".
		if ("10".equals(discount)) {
			viewHold.zhekou.setVisibility(View.GONE);
		} else {
			viewHold.zhekou.setVisibility(View.VISIBLE);
			viewHold.zhekou.setText("(" + discount + "折)");
		}
		return convertView;
	}

	/**
	 * Filled once per inflated row and reused on every later bind of that view.
	 */
	private static class ViewHold {
		RelativeLayout itembg;
		TextView goldnum;
		ImageView only_one;
		TextView price;
		TextView zhekou;
	}

}
