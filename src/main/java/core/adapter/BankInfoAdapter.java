/*
 * Makes one row per bank name from the map's nameList, paired by index with accountList.
 * ListDataAdapter does the inflating and row reuse.
 */
package core.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.evvivel.nce.R;

import java.util.List;
import java.util.Map;

/**
 * 汇款银行列表: one row per bank, from the index-aligned "nameList" and "accountList" of
 * JsonUtil.bank.
 */
public class BankInfoAdapter extends ListDataAdapter<String> {

	private List<String> accountList;

	@SuppressWarnings("unchecked")
	public BankInfoAdapter(Map<String, Object> map, Context context) {
		super(context, (List<String>) map.get("nameList"), R.layout.adapter_text_row);
		this.accountList = (List<String>) map.get("accountList");
	}

	@Override
	protected void bindView(View convertView, String item, int position) {
		TextView name = (TextView) convertView.findViewById(R.id.text_row_title);
		TextView account = (TextView) convertView.findViewById(R.id.text_row_value);
		name.setText("开户银行 : " + item);
		// accountList must be at least as long as nameList, or this lookup throws
		// IndexOutOfBoundsException for the extra rows.
		account.setText("账号 : " + accountList.get(position));
	}
}
