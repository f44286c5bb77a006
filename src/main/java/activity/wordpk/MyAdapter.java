/*
 * List adapter for PK log rows. SimpleAdapter binds the mapped text columns, then getView sets the
 * win or loss icon, the label, the coin count and the avatar from each row's map, and wires two
 * taps. A row tap opens WordPKDetailsActivity with the row's log_id. The revenge button opens
 * StartPK with win, loss and pk_log_id.
 */
package activity.wordpk;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.module.Tools;
import core.widget.RoundedImageView;

import java.util.List;
import java.util.Map;

class MyAdapter extends SimpleAdapter {
	private Context mContext;
	private List<Map<String, String>> mData;

	public MyAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		mContext = context;
		// Keeps the caller's list itself, so rows added to it later show up after
		// notifyDataSetChanged; every value is read back as a String.
		mData = (List<Map<String, String>>) data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Map<String, String> map = mData.get(position);
		final String isWin = map.get("is_win");
		final String log_id = map.get("log_id");
		final String pk_log_id = map.get("pk_log_id");
		final String win = map.get("win");
		final String loss = map.get("loss");
		String ava = map.get("avatar");
		String coi = map.get("coin");
		ImageView successOrFail = (ImageView) view
				.findViewById(R.id.successOrFail);
		RoundedImageView avatar = (RoundedImageView) view
				.findViewById(R.id.avatar);
		TextView pkResult = (TextView) view.findViewById(R.id.pkResult);
		LinearLayout getCoin = (LinearLayout) view.findViewById(R.id.getCoin);
		RelativeLayout revenge = (RelativeLayout) view.findViewById(R.id.revenge);

		TextView coin = (TextView) view.findViewById(R.id.coin);
		coin.setText(coi);

		// Only the exact string "1" counts as a win; any other value, null included, shows the
		// loss layout with the revenge button.
		if ("1".equals(isWin)) {
			successOrFail.setImageResource(R.drawable.my_pk_log_success);
			pkResult.setText("挑战成功");
			getCoin.setVisibility(View.VISIBLE);
			revenge.setVisibility(View.INVISIBLE);
		} else {
			successOrFail.setImageResource(R.drawable.my_pk_log_fail);
			pkResult.setText("挑战失败");
			getCoin.setVisibility(View.INVISIBLE);
			revenge.setVisibility(View.VISIBLE);
		}
		Tools.setViewImageWithTag(avatar, ava);
		
		// Listeners are set again on every call, so a recycled view always carries the ids of the
		// row now shown at this position.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WordPKDetailsActivity.class);
				intent.putExtra("log_id", log_id);
				mContext.startActivity(intent);
			}
		});
		
		revenge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, StartPK.class);
				intent.putExtra("win", win);
				intent.putExtra("loss", loss);
				intent.putExtra("pk_log_id", pk_log_id);
				mContext.startActivity(intent);
			}
		});
		
		return view;
	}
}
