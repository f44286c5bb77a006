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
 * 汇款银行列表: one row per bank, from the index-aligned "nameList" and "accountList" of
 * JsonUtil.bank.
 */
public class BankInfoAdapter extends BaseAdapter {

	private List<String> nameList;
	private List<String> accountList;
	private Context context;

	@SuppressWarnings("unchecked")
	public BankInfoAdapter(Map<String, Object> map, Context context) {
		this.nameList = (List<String>) map.get("nameList");
		this.accountList = (List<String>) map.get("accountList");
		this.context = context;
	}

	@Override
	public int getCount() {
		return nameList.size();
	}

	@Override
	public Object getItem(int position) {
		return nameList.get(position);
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
		TextView name = (TextView) convertView.findViewById(R.id.text_row_title);
		TextView account = (TextView) convertView.findViewById(R.id.text_row_value);
		name.setText("开户银行 : " + nameList.get(position));
		account.setText("账号 : " + accountList.get(position));
		return convertView;
	}
}
